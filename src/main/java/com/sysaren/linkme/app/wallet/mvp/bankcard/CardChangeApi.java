/*
 * Changes the bank card behind a cash account in two signed requests, exposed as RxJava 1
 * Observables. fetchCardChangeSms asks for an SMS code for the account given by cashaccountId.
 * submitCardChange sends the new and old account ids with an SMS code, a token and a password.
 * Both encrypt a Gson JSON payload with des3Encode under the LINKME key and sign the session id,
 * ciphertext, nonce and timestamp. Both report the result through the same callback: one item then
 * completion, or an error.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsChangeContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.CardChangeRequest;
import com.sysaren.linkme.lib.biswallet.req.CardChangeSmsRequest;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * Has no fields; every request is built from the arguments and the current session id when a
 * subscriber arrives.
 */
public class CardChangeApi implements CardSmsChangeContract.Model {
    @Override
    public Observable<CardChangeSmsResponse> fetchCardChangeSms(final String cashaccountId) {
        return Observable.create(new Observable.OnSubscribe<CardChangeSmsResponse>() {
            @Override
            public void call(final Subscriber<? super CardChangeSmsResponse> subscriber) {
                CardChangeSmsRequest request = new CardChangeSmsRequest(new IRequestCallBack<CardChangeSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, CardChangeSmsResponse actionResponse) {
                        // Ignores a reply that arrives after unsubscription.
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(actionResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                CardChangeSmsRequest.EncrpytData encrpytData = new CardChangeSmsRequest.EncrpytData();
                encrpytData.source = "LINK_ME";
                encrpytData.cashaccountId = cashaccountId;
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                // Unlike the other payloads in these files, this JSON is not trimmed. Gson's
                // default output has no surrounding whitespace, so the encrypted text is the same.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(encrpytData));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signed order here is jsessionid, encrpytData, nonce, timestamp, with the
                // nonce before the timestamp, unlike the account and card calls. Changing the
                // order changes the signature.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        new String[]{request.jsessionid, request.encrpytData, request.nonce, request.timestamp}
                );
                request.exec();
            }
        });
    }

    /**
     * The id parameters map to payload fields whose names use a lowercase "id": cashaccountIdNew
     * goes to cashaccountidNew and cashaccountIdOld to cashaccountidOld. Passing the two ids in
     * swapped positions would swap old and new.
     */
    @Override
    public Observable<CardChangeResponse> submitCardChange(final String cashaccountIdNew, final String smsCode, final String token, final String password, final String cashaccountIdOld) {
        return Observable.create(new Observable.OnSubscribe<CardChangeResponse>() {
            @Override
            public void call(Subscriber<? super CardChangeResponse> subscriber) {
                CardChangeRequest request = new CardChangeRequest(new IRequestCallBack<CardChangeResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, CardChangeResponse actionResponse) {
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(actionResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                CardChangeRequest.EncrpytData encrpytData = new CardChangeRequest.EncrpytData();
                encrpytData.source = "LINK_ME";
                encrpytData.cashaccountidNew = cashaccountIdNew;
                encrpytData.smsCode = smsCode;
                encrpytData.token = token;
                // The password travels only inside the encrypted payload, never as a plain request
                // field.
                encrpytData.password = password;
                encrpytData.cashaccountidOld = cashaccountIdOld;
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(encrpytData));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Same nonce-before-timestamp signing order as fetchCardChangeSms.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        new String[]{request.jsessionid, request.encrpytData, request.nonce, request.timestamp}
                );
                request.exec();
            }
        });
    }
}
