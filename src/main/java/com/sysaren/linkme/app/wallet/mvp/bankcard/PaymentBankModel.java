/*
 * Loads the bind-card page data by wrapping one network call in an RxJava Observable. On each
 * subscription it builds a BindBankRequest whose callback forwards the reply to the subscriber. It
 * fills the payload, encrypts it, adds a nonce, a timestamp and a signature, and then executes the
 * request.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.PaymentContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BindBankRequest;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class PaymentBankModel implements PaymentContract.Model {

    /**
     * 获取绑卡页面数据
     */
    @Override
    public Observable<BindBankResponse> fetchBindBank() {
        // Nothing is sent until something subscribes, and each subscription builds and sends its
        // own request, so two subscribers cause two calls.
        return Observable.create(new Observable.OnSubscribe<BindBankResponse>() {
            @Override
            public void call(final Subscriber<? super BindBankResponse> subscriber) {

                final BindBankRequest request = new BindBankRequest(new IRequestCallBack<BindBankResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, BindBankResponse bindBankResponse) {
                        // A reply that arrives after the subscriber has unsubscribed is dropped
                        // without any emission.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(bindBankResponse);
                                subscriber.onCompleted();
                            } else {
                                // A failed status passes its throwable to onError, and onCompleted
                                // is not called on that path.
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                Gson g = new Gson();

                BindBankRequest.EncrpytData param = new BindBankRequest.EncrpytData();

                param.source = "LINK_ME";

                request.jsessionid = WalletHelper.getSessionId();

                // The payload is serialized to JSON with Gson and then encoded with des3Encode
                // under the LINKME key type. The encoded string, not the raw JSON, is both sent
                // and signed.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(
                        ILibSecureContract.Des3KeyType.LINKME,
                        g.toJson(param));
                // The nonce is eight random digits, and the timestamp is the current epoch time in
                // milliseconds written as a decimal string.
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signature is computed last, over jsessionid, encrpytData, nonce and
                // timestamp in that order, so all four must already be set here.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        request.jsessionid, request.encrpytData, request.nonce, request.timestamp);
                // exec sends the request, and only the callback above feeds results back to the
                // subscriber.
                request.exec();
            }
        });
    }
}
