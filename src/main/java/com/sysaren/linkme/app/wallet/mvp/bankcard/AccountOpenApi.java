/*
 * Wraps four wallet server calls for opening a fund account and adding a bank card as RxJava 1
 * Observables. Each method follows the same path on subscription. It builds a request with a
 * result callback and fills a payload object. It turns that payload into JSON with Gson and passes
 * it through des3Encode with the LINKME key, then stamps a session id, timestamp and nonce, signs
 * them with SHA256 and executes the request. The callback turns the returned BaseStatus into
 * onNext plus onCompleted, or into onError. Account opening reads from AccountAndPayInfo; adding a
 * card reads from BankInfo alone.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.bean.AccountAndPayInfo;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.biswallet.req.AddCardRequest;
import com.sysaren.linkme.lib.biswallet.req.OpenAccountRequest;
import com.sysaren.linkme.lib.biswallet.req.SmsAddCardRequest;
import com.sysaren.linkme.lib.biswallet.req.SmsOpenAccRequest;
import com.sysaren.linkme.lib.biswallet.resp.AddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.OpenAccountResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsAddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * Holds no fields. Every value it sends comes from the arguments, WalletHelper's session id and
 * the shared ILibSecureContract instance, so one instance can serve repeated subscriptions.
 */
public class AccountOpenApi implements CardSmsContract.Model {
    /**
     * Nothing is sent until something subscribes, because Observable.create defers the body. Each
     * new subscriber builds, signs and executes a fresh request with its own timestamp and nonce.
     */
    @Override
    public Observable<SmsOPenAccResponse> fetchSmsOpenAccount(final AccountAndPayInfo accountAndPayInfo) {
        return Observable.create(new Observable.OnSubscribe<SmsOPenAccResponse>() {
            @Override
            public void call(final Subscriber<? super SmsOPenAccResponse> subscriber) {
                SmsOpenAccRequest request = new SmsOpenAccRequest(new IRequestCallBack<SmsOPenAccResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, SmsOPenAccResponse actionResponse) {
                        // The reply may arrive after the subscriber has unsubscribed; returning
                        // here keeps events from reaching a subscriber that no longer wants them.
                        if (subscriber.isUnsubscribed()) return;

                        // Success emits exactly one response and then completes, so callers get a
                        // single result. Failure ends the stream with the status's throwable and
                        // emits no item.
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(actionResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                // A null accountAndPayInfo makes these reads throw NullPointerException inside
                // call, before any request is sent.
                BankInfo bankInfo = accountAndPayInfo.bankInfo;
                SmsOpenAccRequest.AccountInfo accountInfo = new SmsOpenAccRequest.AccountInfo();
                accountInfo.bankAcco = bankInfo.bankAcco;
                accountInfo.bankSerial = bankInfo.bankSerial;
                accountInfo.customerAppellation = bankInfo.bankname;
                accountInfo.identityNo = bankInfo.identityNo;
                // identityType is a fixed code, and source is fixed to LINK_ME in every payload
                // built in this file.
                accountInfo.identityType = "0";
                accountInfo.mobile = accountAndPayInfo.handset;
                accountInfo.source = "LINK_ME";
                // Only the trimmed JSON of accountInfo is encrypted. The session id, timestamp,
                // nonce and signature travel as separate request fields.
                Gson gson = new Gson();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                // Encryption must finish before signing, because the signature covers the
                // encrypted text rather than the plain JSON.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(accountInfo).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                // The signed strings are jsessionid, encrpytData, timestamp and nonce, in that
                // order. All four fields must already be set here; moving any assignment below
                // this line would sign a null value.
                String[] signStrings = {request.jsessionid, request.encrpytData,
                        request.timestamp, request.nonce};
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        signStrings);
                // exec sends the request; its outcome comes back only through the callback built
                // above.
                request.exec();
            }
        });
    }

    /**
     * Same flow as fetchSmsOpenAccount, but the payload comes from a BankInfo alone and carries
     * the card's own mobile instead of a separate handset value.
     */
    @Override
    public Observable<SmsAddCardResponse> fetchSmsAddCard(final BankInfo bankInfo) {
        return Observable.create(new Observable.OnSubscribe<SmsAddCardResponse>() {
            @Override
            public void call(Subscriber<? super SmsAddCardResponse> subscriber) {
                SmsAddCardRequest request = new SmsAddCardRequest(new IRequestCallBack<SmsAddCardResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, SmsAddCardResponse actionResponse) {
                        if (subscriber.isUnsubscribed()) return;

                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(actionResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                SmsAddCardRequest.EncrpytData encrpytData = new SmsAddCardRequest.EncrpytData();
                encrpytData.bankAcco = bankInfo.bankAcco;
                encrpytData.bankSerial = bankInfo.bankSerial;
                encrpytData.mobile = bankInfo.mobile;
                encrpytData.customerAppellation = bankInfo.bankname;
                encrpytData.source = "LINK_ME";

                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(encrpytData).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                // The signature order matches the account-opening SMS call: session id,
                // ciphertext, timestamp, nonce.
                String[] signStrings = {request.jsessionid, request.encrpytData,
                        request.timestamp, request.nonce};
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        signStrings);
                request.exec();
            }
        });
    }

    /**
     * Sends the verifyCode argument together with infoId, tradePassword, handset and orderNo from
     * accountAndPayInfo, all inside the encrypted payload.
     */
    @Override
    public Observable<OpenAccountResponse> fetchOpenAccount(final String verifyCode, final AccountAndPayInfo accountAndPayInfo) {
        return Observable.create(new Observable.OnSubscribe<OpenAccountResponse>() {
            @Override
            public void call(Subscriber<? super OpenAccountResponse> subscriber) {
                OpenAccountRequest request = new OpenAccountRequest(new IRequestCallBack<OpenAccountResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, OpenAccountResponse openAccountResponse) {
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(openAccountResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                OpenAccountRequest.EncrpytData encrpytData = new OpenAccountRequest.EncrpytData();
                encrpytData.infoId = accountAndPayInfo.infoId;
                encrpytData.tradePassword = accountAndPayInfo.tradePassword;
                encrpytData.handset = accountAndPayInfo.handset;
                encrpytData.verifyCode = verifyCode;
                encrpytData.orderNo = accountAndPayInfo.orderNo;
                encrpytData.source = "LINK_ME";
                // Here the timestamp is set after encryption rather than before. This is harmless
                // because the payload does not contain it, and it is still set before the
                // signature is computed.
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(encrpytData).trim());
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.nonce = RandomDigitsUtil.randomDigits(8);

                // Same four-field signature order as the SMS calls, built inline.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        new String[]{request.jsessionid, request.encrpytData, request.timestamp, request.nonce});
                request.exec();
            }
        });
    }

    /**
     * Unlike fetchSmsAddCard, this sends the verifyCode argument and bankInfo.ticket, and puts the
     * bank name under the field bankname rather than customerAppellation.
     */
    @Override
    public Observable<AddCardResponse> fetchAddCard(final String verifyCode, final BankInfo bankInfo) {
        return Observable.create(new Observable.OnSubscribe<AddCardResponse>() {
            @Override
            public void call(final Subscriber<? super AddCardResponse> subscriber) {
                AddCardRequest request = new AddCardRequest(new IRequestCallBack<AddCardResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, AddCardResponse addCardResponse) {
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(addCardResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                AddCardRequest.EncrpytData encrpytData = new AddCardRequest.EncrpytData();
                encrpytData.bankAcco = bankInfo.bankAcco;
                encrpytData.bankSerial = bankInfo.bankSerial;
                encrpytData.mobile = bankInfo.mobile;
                encrpytData.bankname = bankInfo.bankname;
                encrpytData.source = "LINK_ME";
                // ticket is read from bankInfo, so the caller must have stored it there before
                // subscribing. With Gson's default settings a null ticket is left out of the JSON.
                encrpytData.ticket = bankInfo.ticket;
                encrpytData.verifyCode = verifyCode;
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(encrpytData).trim());
                // The nonce is drawn inside call, so every subscription signs with a new one.
                request.nonce = RandomDigitsUtil.randomDigits(8);

                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        new String[]{request.jsessionid, request.encrpytData, request.timestamp, request.nonce});
                request.exec();
            }
        });
    }
}
