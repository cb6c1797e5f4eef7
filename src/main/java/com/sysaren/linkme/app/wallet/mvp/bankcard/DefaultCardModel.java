/*
 * Overrides BaseCardModel.submitPayAccount to send a DefaultCardRequest for one cash account. It
 * DES3-encodes a JSON payload of source tag, account id and trade password, and signs it over
 * session, payload, nonce and timestamp. One subscription sends one request. The caller receives
 * the response followed by completion, or an error. queryPayAccount is inherited and still sends
 * VerifyOldPwdRequest.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.DefaultCardRequest;
import com.sysaren.linkme.lib.biswallet.resp.DefaultCardResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class DefaultCardModel extends BaseCardModel {

    @Override
    public Observable<DefaultCardResponse> submitPayAccount(final String password, final String cashaccountId) {
        // Nothing is sent until subscription, and each subscription issues a fresh request with
        // its own nonce and timestamp.
        return Observable.create(new Observable.OnSubscribe<DefaultCardResponse>() {
            @Override
            public void call(Subscriber<? super DefaultCardResponse> subscriber) {
                DefaultCardRequest request = new DefaultCardRequest(new IRequestCallBack<DefaultCardResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, DefaultCardResponse defaultCardResponse) {
                        // Replies after unsubscribe are dropped.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(defaultCardResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // The account id and trade password go only inside this payload, which is encoded
                // before signing.
                DefaultCardRequest.EncrpyData data = new DefaultCardRequest.EncrpyData();
                data.source = "LINK_ME";
                data.cashaccountId = cashaccountId;
                data.tradePassword = password;
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(data));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signed order is session, payload, nonce, timestamp; every field must be set
                // before this line.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.LINKME,
                                ILibSecureContract.SingleType.SHA256,
                                new String[]{request.jsessionid,
                                        request.encrpytData,
                                        request.nonce,
                                        request.timestamp});
                request.exec();
            }
        });
    }

}
