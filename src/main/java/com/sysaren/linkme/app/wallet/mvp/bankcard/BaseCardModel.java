/*
 * Base model for operations on a stored card that take the trade password. queryPayAccount puts
 * the password in a JSON payload, DES3-encodes it and signs session, payload, timestamp and nonce.
 * It delivers one response or an error through an RxJava Observable. Subclasses override
 * queryPayAccount or submitPayAccount with their own request and inherit the other method
 * unchanged.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.bisnet.PAResponse;
import com.sysaren.linkme.lib.biswallet.req.VerifyOldPwdRequest;
import com.sysaren.linkme.lib.biswallet.resp.VerifyOldPwdRespone;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * T bounds the response type that submitPayAccount declares and must extend PAResponse.
 */
public class BaseCardModel<T extends PAResponse> implements PayAccountContract.Model {

    public BaseCardModel() {
    }

    @Override
    public Observable<VerifyOldPwdRespone> queryPayAccount(final String password, final String cashaccountId) {
        return Observable.create(new Observable.OnSubscribe<VerifyOldPwdRespone>() {
            @Override
            public void call(Subscriber<? super VerifyOldPwdRespone> subscriber) {
                VerifyOldPwdRequest request = new VerifyOldPwdRequest(new IRequestCallBack<VerifyOldPwdRespone>() {
                    @Override
                    public void onResponse(BaseStatus status, VerifyOldPwdRespone verifyOldPwdRespone) {
                        // Replies after unsubscribe are ignored.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(verifyOldPwdRespone);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // Long.toString yields the same decimal millisecond string that the other calls
                // build with String.valueOf.
                request.timestamp = Long.toString(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                request.nonce = RandomDigitsUtil.randomDigits(8);
                VerifyOldPwdRequest.Data data = new VerifyOldPwdRequest.Data();
                // The password travels only inside the encrypted payload, never as a plain request
                // field.
                data.password = password;
                data.source = "LINK_ME";
                String str = new Gson().toJson(data);
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, str);
                // Signed in the order session, payload, timestamp, nonce; every one of these is
                // assigned above, so this line must stay after them and before exec.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.LINKME,
                                ILibSecureContract.SingleType.SHA256,
                                new String[]{request.jsessionid,
                                        request.encrpytData,
                                        request.timestamp,
                                        request.nonce});
                request.exec();
            }
        });
    }

    @Override
    public Observable<T> submitPayAccount(String tradePassword, String cashAccountid) {
        return null;
    }

}
