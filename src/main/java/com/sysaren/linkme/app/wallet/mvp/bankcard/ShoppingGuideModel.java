/*
 * Wraps the ShoppingGuideRequest call as a deferred Observable for ShoppingGuideContract. Each
 * subscription builds the request with only the WalletHelper session id and executes it. The
 * callback is forwarded as onNext plus onCompleted on success, or as onError otherwise.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.ShoppingGuideContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.ShoppingGuideRequest;
import com.sysaren.linkme.lib.biswallet.resp.ShoppingGuideResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class ShoppingGuideModel implements ShoppingGuideContract.Model {
    /**
     * 查询用户是否展业
     */
    @Override
    public Observable<ShoppingGuideResponse> fetchShoppingGuide() {
        return Observable.create(new Observable.OnSubscribe<ShoppingGuideResponse>() {
            @Override
            public void call(final Subscriber<? super ShoppingGuideResponse> subscriber) {

                final ShoppingGuideRequest request = new ShoppingGuideRequest(new IRequestCallBack<ShoppingGuideResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, ShoppingGuideResponse shoppingGuideResponse) {
                        // The unsubscription check comes first, so a response arriving after the
                        // subscriber has gone produces no event at all.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(shoppingGuideResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                // The session id is the only input; no encoded body or signature is built for this
                // query.
                request.jsessionid = WalletHelper.getSessionId();
                request.exec();
            }
        });
    }
}
