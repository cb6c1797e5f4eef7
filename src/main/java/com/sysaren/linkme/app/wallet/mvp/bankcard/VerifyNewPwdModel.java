/*
 * Submits an old and new trade password pair for ModifyPswContract as one deferred, signed
 * request. Subscribing sets timestamp, session id and nonce on a new VerifyNewPwdRequest and
 * serializes both passwords, with the LINK_ME source, to JSON via Gson. It encodes that JSON with
 * des3Encode under the LINKME key type, signs it via getSignature with SingleType.SHA256, executes
 * it, and maps the callback onto the subscriber.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.ModifyPswContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.VerifyNewPwdRequest;
import com.sysaren.linkme.lib.biswallet.resp.VerifyNewPwdResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class VerifyNewPwdModel implements ModifyPswContract.Model {
    /**
     * 输入新密码
     */
    @Override
    public Observable<VerifyNewPwdResponse> verifyNewPassword(final String oldPassword, final String newPassword) {
        return Observable.create(new Observable.OnSubscribe<VerifyNewPwdResponse>() {
            @Override
            public void call(final Subscriber<? super VerifyNewPwdResponse> subscriber) {
                final VerifyNewPwdRequest verifyNewPwdRequest = new VerifyNewPwdRequest(new IRequestCallBack<VerifyNewPwdResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, VerifyNewPwdResponse verifyNewPwdResponse) {
                        // A response after unsubscribe emits nothing. Otherwise success gives one
                        // onNext then onCompleted, and failure gives one onError carrying the
                        // status's throwable.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(verifyNewPwdResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                // These three fields are set first because getSignature reads them from the
                // request along with the ciphertext.
                verifyNewPwdRequest.timestamp = Long.toString(System.currentTimeMillis());
                verifyNewPwdRequest.jsessionid = WalletHelper.getSessionId();
                verifyNewPwdRequest.nonce = RandomDigitsUtil.randomDigits(8);
                VerifyNewPwdRequest.Data data = new VerifyNewPwdRequest.Data();
                data.oldPwd = oldPassword;
                data.source = "LINK_ME";
                data.newPwd = newPassword;
                Gson gson = new Gson();
                String src = gson.toJson(data);
                verifyNewPwdRequest.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, src);
                // The signed order is session id, ciphertext, timestamp, nonce. Each subscription
                // recomputes the timestamp, nonce and signature, even when the passwords are the
                // same.
                verifyNewPwdRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, verifyNewPwdRequest.jsessionid, verifyNewPwdRequest.encrpytData, verifyNewPwdRequest.timestamp, verifyNewPwdRequest.nonce);
                verifyNewPwdRequest.exec();

            }
        });
    }
}
