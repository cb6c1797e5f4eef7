/*
 * Backs the add-bank-card flow with three backend calls exposed as RxJava Observables: the bound
 * card's user name, bank details for an entered card number, and the SMS for adding a card. Each
 * Observable sends its request only when subscribed. It reports one onNext followed by
 * onCompleted, or one onError. The three calls are protected differently. The user-name lookup
 * sends only the session id, and the bank lookup signs the cleaned card number with a timestamp
 * and nonce. The SMS request DES3-encodes its fields into JSON and signs that payload together
 * with the session.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.AddBankCardContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.req.AddBankCardSmsRequest;
import com.sysaren.linkme.lib.biswallet.req.BankInfoRequest;
import com.sysaren.linkme.lib.biswallet.req.CardUserNameResquest;
import com.sysaren.linkme.lib.biswallet.resp.AddBankCardSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class BankCardQueryModel implements AddBankCardContract.Model {

    public BankCardQueryModel() {
    }

    /**
     * 获取绑定卡用户名
     */
    @Override
    public Observable<CardUserNameResponse> fetchCardUserName() {
        return Observable.create(new Observable.OnSubscribe<CardUserNameResponse>() {
            @Override
            public void call(Subscriber<? super CardUserNameResponse> subscriber) {
                // Has the same unsigned shape as the other user-name lookup: only the session id
                // is set before exec.
                CardUserNameResquest resquest = new CardUserNameResquest(new IRequestCallBack<CardUserNameResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CardUserNameResponse cardUserNameResponse) {
                        // Replies that arrive after unsubscribe are ignored silently.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(cardUserNameResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                resquest.jsessionid = WalletHelper.getSessionId();
                resquest.exec();
            }
        });
    }

    /**
     * 获取绑定卡信息
     *
     * @param bankAccount 银行卡号
     */
    @Override
    public Observable<BankInfoResponse> fetchBankInfo(final String bankAccount) {
        return Observable.create(new Observable.OnSubscribe<BankInfoResponse>() {
            @Override
            public void call(Subscriber<? super BankInfoResponse> subscriber) {
                BankInfoRequest request = new BankInfoRequest(new IRequestCallBack<BankInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, BankInfoResponse bankInfoResponse) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(bankInfoResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                request.jsessionid = WalletHelper.getSessionId();
                // Spaces are stripped, so a formatted number such as "6222 0200 1234" is sent as
                // "622202001234"; a null bankAccount throws NullPointerException here.
                request.bankAcco = bankAccount.replaceAll(" ", "");
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signature covers bankAcco, timestamp and nonce in that order, with no
                // session id. The card number is sent as a plain field rather than inside a DES3
                // payload.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.LINKME,
                                ILibSecureContract.SingleType.SHA256,
                                new String[]{request.bankAcco,
                                        request.timestamp,
                                        request.nonce});
                request.exec();
            }
        });
    }

    /**
     * 获取绑定卡短信
     *
     * @param bankAccount 银行卡号
     * @param mobile      手机号
     */
    @Override
    public Observable<AddBankCardSmsResponse> addBankCardSms(final String bankAccount, final String bankSerial,
                                                             final String mobile, final String customerAppellation) {
        return Observable.create(new Observable.OnSubscribe<AddBankCardSmsResponse>() {
            @Override
            public void call(Subscriber<? super AddBankCardSmsResponse> subscriber) {
                // The payload is filled before the request exists. The card number, mobile and
                // name pass through StringUtil.reductionNumber, while bankSerial is used as given.
                AddBankCardSmsRequest.EncrpytData eData = new AddBankCardSmsRequest.EncrpytData();
                eData.bankAcco = StringUtil.reductionNumber(bankAccount);
                eData.bankSerial = bankSerial;
                eData.mobile = StringUtil.reductionNumber(mobile);
                eData.customerAppellation = StringUtil.reductionNumber(customerAppellation);
                eData.source = "LINK_ME";
                AddBankCardSmsRequest request = new AddBankCardSmsRequest(new IRequestCallBack<AddBankCardSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, AddBankCardSmsResponse addBankCardSmsResponse) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(addBankCardSmsResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // The timestamp is set first here; field order does not matter as long as every
                // signed field is assigned before the signature line.
                request.timestamp = String.valueOf(System.currentTimeMillis());
                request.jsessionid = WalletHelper.getSessionId();
                // Gson output is trimmed before encoding, and the signature below is computed over
                // this encoded string. Any change in serialization therefore also changes the
                // signature.
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, new Gson().toJson(eData).trim());
                request.nonce = RandomDigitsUtil.randomDigits(8);
                // The signed order here is session, payload, timestamp, nonce. The card-change
                // calls put nonce before timestamp, so keep each call's own order when editing.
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

}
