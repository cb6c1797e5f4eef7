/*
 * Backs the forgot-password SMS flow for ForgetPswSmsContract with two deferred network calls:
 * requesting the SMS code, optionally with a safe code, and checking the account holder's name and
 * ID number. Both build their request only when subscribed and attach the WalletHelper session id.
 * Both encode a Gson JSON payload with des3Encode under the LINKME key type, sign it through
 * getSignature with SingleType.SHA256 over session id, ciphertext, nonce and timestamp, and
 * execute it. Callbacks become one onNext plus onCompleted, or one onError, unless the subscriber
 * has already unsubscribed.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSmsContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.ModifyMoblieVerifyRequest;
import com.sysaren.linkme.lib.biswallet.req.SendSMSForgetRequest;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * 忘记密码数据层接口实现
 */

public class SmsModel implements ForgetPswSmsContract.Model {

    /**
     * 获取忘记密码验证码
     */
    @Override
    public Observable<SendSMSForgetResponse> fetchSmsForget(final String safeCode) {
        return Observable.create(new Observable.OnSubscribe<SendSMSForgetResponse>() {
            @Override
            public void call(final Subscriber<? super SendSMSForgetResponse> subscriber) {

                final SendSMSForgetRequest request = new SendSMSForgetRequest(new IRequestCallBack<SendSMSForgetResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, SendSMSForgetResponse sendSMSForgetResponse) {
                        // Nothing is emitted if the subscriber has already unsubscribed, although
                        // the request itself has still been executed.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(sendSMSForgetResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                SendSMSForgetRequest.Data data = new SendSMSForgetRequest.Data();

                data.source = "LINK_ME";
                // safeCode is copied only when it is neither null nor empty. With no code, the
                // field stays as the Data constructor left it.
                if (!TextUtils.isEmpty(safeCode)) data.safeCode = safeCode;

                Gson gson = new Gson();

                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                // The payload is trimmed JSON encoded with des3Encode under the LINKME key type,
                // and it becomes encrpytData, which the signature below covers.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(data).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                // All four signed fields are assigned above. This method passes nonce before
                // timestamp, while verifyMobile passes timestamp before nonce. Since the order
                // feeds the signature, reordering either call changes what is signed.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, request.jsessionid, request.encrpytData, request.nonce, request.timestamp);
                request.exec();
            }
        });
    }


    /**
     * 展业账户真实账号验证
     */
    @Override
    public Observable<ModifyMoblieVerifyResponse> verifyMobile(final String sName, final String sIdNumber) {
        return Observable.create(new Observable.OnSubscribe<ModifyMoblieVerifyResponse>() {

            @Override
            public void call(final Subscriber<? super ModifyMoblieVerifyResponse> subscriber) {

                final ModifyMoblieVerifyRequest request = new ModifyMoblieVerifyRequest(new IRequestCallBack<ModifyMoblieVerifyResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, ModifyMoblieVerifyResponse modifyMoblieVerifyResponse) {
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(modifyMoblieVerifyResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                ModifyMoblieVerifyRequest.Data data = new ModifyMoblieVerifyRequest.Data();
                // The name and ID number are not checked here; whatever the caller gives is
                // serialized into the encoded payload.
                data.custName = sName;

                data.identityno = sIdNumber;
                data.source = "LINK_ME";
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(data).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                // The timestamp is assigned after encoding but still before getSignature reads it.
                // Moving it below that call would sign the field's earlier value.
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256, request.jsessionid, request.encrpytData, request.timestamp, request.nonce);
                request.exec();
            }
        });
    }
}
