/*
 * Provides the bound-card list for the card-list contract as an RxJava Observable. Each
 * subscription sends one BindBankRequest whose payload is the source tag, DES3-encoded. The
 * request carries a SHA256 signature over session id, payload, nonce and timestamp. The callback
 * either emits the response and completes, or errors with the status throwable. The request is
 * built the same way as in BankCardBindModel.fetchBindBank.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.BindBankListContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BindBankRequest;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class BindBankModel implements BindBankListContract.Model {

    public BindBankModel() {
    }

    @Override
    public Observable<BindBankResponse> fetchBindBankList() {
        // Deferred: nothing is sent until subscription, and each subscription sends its own
        // request.
        return Observable.create(new Observable.OnSubscribe<BindBankResponse>() {
            @Override
            public void call(Subscriber<? super BindBankResponse> subscriber) {
                BindBankRequest request = new BindBankRequest(new IRequestCallBack<BindBankResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, BindBankResponse bindBankResponse) {
                        // Dropped if the subscriber has already unsubscribed, so no callback
                        // reaches a released subscriber.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(bindBankResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                Gson gson = new Gson();
                BindBankRequest.EncrpytData encrpytData = new BindBankRequest.EncrpytData();
                // Source is the only payload field, so the encoded payload carries no card or
                // account data.
                encrpytData.source = "LINK_ME";
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(encrpytData));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Nonce comes before timestamp in this signed array, the same order as the
                // card-change calls and unlike the password and SMS calls.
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
