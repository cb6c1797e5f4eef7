/*
 * Looks up a bank by card number and requests the account-opening SMS code, each as an RxJava 1
 * Observable that runs one signed request per subscription. fetchBankInfo sends the card number as
 * a plain signed field. submitOpenAccountSms encrypts a JSON payload and signs the ciphertext.
 * Both hand the result to their subscriber the same way: one onNext followed by onCompleted on
 * success, or onError with the status's throwable otherwise.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.OpenAccountSmsContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BankInfoRequest;
import com.sysaren.linkme.lib.biswallet.req.SmsOpenAccRequest;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * Has no fields; the session id comes from WalletHelper and the keys from the shared
 * ILibSecureContract instance at the time of each call.
 */
public class BankInfoApi implements OpenAccountSmsContract.Model {

    @Override
    public Observable<BankInfoResponse> fetchBankInfo(final String cardNo) {
        return Observable.create(new Observable.OnSubscribe<BankInfoResponse>() {
            @Override
            public void call(Subscriber<? super BankInfoResponse> subscriber) {
                BankInfoRequest request = new BankInfoRequest(new IRequestCallBack<BankInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, BankInfoResponse bankInfoResponse) {
                        // Drops a reply that arrives after the subscriber has unsubscribed.
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(bankInfoResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                request.jsessionid = WalletHelper.getSessionId();
                // Spaces are removed before sending and signing, so "1234 5678 9012" becomes
                // "123456789012". A null cardNo throws NullPointerException here.
                request.bankAcco = cardNo.replaceAll(" ", "");
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signature covers bankAcco, timestamp and nonce in that order. jsessionid is
                // sent but is not among the signed strings.
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        new String[]{request.bankAcco, request.timestamp, request.nonce}
                );
                request.exec();
            }
        });
    }

    /**
     * Builds the same AccountInfo payload as AccountOpenApi.fetchSmsOpenAccount, but from separate
     * strings, so the caller chooses each value; identityType and source stay fixed.
     */
    @Override
    public Observable<SmsOPenAccResponse> submitOpenAccountSms(final String bankSerial, final String bankAcco,
                                                               final String customerAppellation, final String identityNo, final String mobile) {
        return Observable.create(new Observable.OnSubscribe<SmsOPenAccResponse>() {
            @Override
            public void call(Subscriber<? super SmsOPenAccResponse> subscriber) {
                // The payload is filled before the request exists; the order does not matter here
                // because nothing in the payload depends on the request object.
                SmsOpenAccRequest.AccountInfo accountInfo = new SmsOpenAccRequest.AccountInfo();
                accountInfo.bankSerial = bankSerial;
                accountInfo.bankAcco = bankAcco;
                accountInfo.customerAppellation = customerAppellation;
                accountInfo.identityNo = identityNo;
                accountInfo.identityType = "0";
                accountInfo.mobile = mobile;
                accountInfo.source = "LINK_ME";
                SmsOpenAccRequest request = new SmsOpenAccRequest(new IRequestCallBack<SmsOPenAccResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, SmsOPenAccResponse actionResponse) {
                        if (subscriber.isUnsubscribed()) return;
                        if (actionStatus.isSuccessful()) {
                            subscriber.onNext(actionResponse);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(actionStatus.getThrowable());
                        }
                    }
                });
                Gson gson = new Gson();
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                // Encrypt first, then sign: the signature over jsessionid, encrpytData, timestamp
                // and nonce covers the ciphertext.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance().
                        des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(accountInfo).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                String[] signStrings = {request.jsessionid, request.encrpytData,
                        request.timestamp, request.nonce};
                request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                        ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                        signStrings
                );
                request.exec();
            }
        });
    }
}
