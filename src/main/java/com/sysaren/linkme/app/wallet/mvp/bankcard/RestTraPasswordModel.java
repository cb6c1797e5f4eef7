/*
 * Resets the trade password for ForgetPswSetNewContract through one deferred, signed network call.
 * On subscription it stamps the request with time, session id and nonce, then packs the new
 * password, SMS code and token into Gson JSON. It encodes that JSON with des3Encode under the
 * LINKME key type, signs it via getSignature with SingleType.SHA256, executes it, and turns the
 * callback into an RxJava success or error event.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSetNewContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.RestTraPasswordRequest;
import com.sysaren.linkme.lib.biswallet.resp.RestTraPasswordRespone;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class RestTraPasswordModel implements ForgetPswSetNewContract.Model {
    /**
     * 重置交易密码
     */
    @Override
    public Observable<RestTraPasswordRespone> resetTradePassword(final String newPassword, final String smsCode, final String token) {
        return Observable.create(new Observable.OnSubscribe<RestTraPasswordRespone>() {
            @Override
            public void call(final Subscriber<? super RestTraPasswordRespone> subscriber) {
                final RestTraPasswordRequest restTraPasswordRequest = new RestTraPasswordRequest(new IRequestCallBack<RestTraPasswordRespone>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, RestTraPasswordRespone restTraPasswordRespone) {
                        // Once the subscriber has unsubscribed, the response is ignored. Otherwise
                        // success yields one onNext then onCompleted, and failure yields a single
                        // onError with the status's throwable.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(restTraPasswordRespone);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                Gson gson = new Gson();

                // Timestamp, session id and nonce are set first because the signature below reads
                // them directly from the request.
                restTraPasswordRequest.timestamp = Long.toString(System.currentTimeMillis());
                restTraPasswordRequest.jsessionid = WalletHelper.getSessionId();
                restTraPasswordRequest.nonce = RandomDigitsUtil.randomDigits(8);
                RestTraPasswordRequest.Data data = new RestTraPasswordRequest.Data();

                data.newPassword = newPassword;
                data.source = "LINK_ME";
                data.smscode = smsCode;
                data.token = token;
                String src = gson.toJson(data);
                // The ciphertext has to exist before signing, since encrpytData is one of the
                // signed inputs.
                restTraPasswordRequest.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, src);
                // The signed order is session id, ciphertext, timestamp, nonce. Changing any of
                // these fields or their order after this line would leave the signature out of
                // step with the request.
                restTraPasswordRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, restTraPasswordRequest.jsessionid, restTraPasswordRequest.encrpytData, restTraPasswordRequest.timestamp, restTraPasswordRequest.nonce);
                restTraPasswordRequest.exec();
            }
        });
    }

}
