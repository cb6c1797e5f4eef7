/*
 * Exposes the user's deduction-quota query as an Observable for DeductionContract. Subscribing
 * builds a QueryUserDeductionRequest carrying only the WalletHelper session id and executes it.
 * The callback is relayed as one onNext plus onCompleted on success, or as onError on failure.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.sysaren.linkme.app.wallet.mvp.contract.DeductionContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.QueryUserDeductionRequest;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;

public class QueryDeductionModel implements DeductionContract.Model {
    /**
     * 查询用户代扣额度
     */
    @Override
    public Observable<QueryUserDeductionResponse> fetchDeduction() {
        return Observable.create(new Observable.OnSubscribe<QueryUserDeductionResponse>() {
            @Override
            public void call(final Subscriber<? super QueryUserDeductionResponse> subscriber) {

                final QueryUserDeductionRequest request = new QueryUserDeductionRequest(new IRequestCallBack<QueryUserDeductionResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, QueryUserDeductionResponse queryUserDeductionResponse) {
                        // Results are discarded once the subscriber has unsubscribed, so no event
                        // fires. Each subscription issues a separate request.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(queryUserDeductionResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                // No payload, nonce or signature is attached; the session id is the request's only
                // input.
                request.jsessionid = WalletHelper.getSessionId();
                request.exec();
            }
        });
    }
}
