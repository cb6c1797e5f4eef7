/*
 * Sends a trade password in a VerifyOldPwdRequest through BaseCardModel's submitPayAccount hook,
 * as one deferred, signed request. Subscribing sets timestamp, session id and nonce and puts the
 * password with the LINK_ME source into Gson JSON. It encodes that JSON with des3Encode under the
 * LINKME key type, signs it via getSignature with SingleType.SHA256, executes it, and relays the
 * callback to the subscriber.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.VerifyOldPwdRequest;
import com.sysaren.linkme.lib.biswallet.resp.VerifyOldPwdRespone;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * 修改密码数据层接口实现
 */

public class VerifyOldPwdModel extends BaseCardModel {

    /**
     * The declared return type is the raw Observable, but the Observable created here emits
     * VerifyOldPwdRespone values.
     */
    @Override
    public Observable submitPayAccount(final String tradePass, final String cashAccountId) {
        return Observable.create(new Observable.OnSubscribe<VerifyOldPwdRespone>() {

            @Override
            public void call(final Subscriber<? super VerifyOldPwdRespone> subscriber) {

                final VerifyOldPwdRequest request = new VerifyOldPwdRequest(new IRequestCallBack<VerifyOldPwdRespone>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, VerifyOldPwdRespone linkMeVerifyOldPwdRespone) {
                        // After unsubscribe the response is dropped without any event. Otherwise
                        // the subscriber gets one onNext with onCompleted, or one onError with the
                        // status's throwable.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(linkMeVerifyOldPwdRespone);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                request.timestamp = Long.toString(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                request.nonce = RandomDigitsUtil.randomDigits(8);
                VerifyOldPwdRequest.Data data = new VerifyOldPwdRequest.Data();
                // The payload carries the password and the fixed LINK_ME source.
                data.password = tradePass;
                data.source = "LINK_ME";
                Gson gson = new Gson();
                String src = gson.toJson(data);
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, src);
                // getSignature covers session id, ciphertext, timestamp and nonce in that order.
                // All four must be set before this call, and left unchanged after it, for the
                // signature to match them.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, request.jsessionid, request.encrpytData, request.timestamp, request.nonce);
                request.exec();
            }
        });
    }
}
