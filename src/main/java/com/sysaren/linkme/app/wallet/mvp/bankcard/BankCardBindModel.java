/*
 * Wraps three wallet backend calls as RxJava Observables for the card-change contract: the
 * bound-card list, a card-change SMS for one cash account, and the bound card's user name. No
 * Observable does any work until it is subscribed. Each subscription builds a new request and sets
 * the session id from WalletHelper. For the first two calls it also sets a DES3-encoded JSON
 * payload, a nonce, a timestamp and a SHA256 signature, then calls exec. The request callback
 * either forwards one result and completes, or forwards status.getThrowable() as an error.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.mvp.contract.CardChangeContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.BindBankRequest;
import com.sysaren.linkme.lib.biswallet.req.CardChangeSmsRequest;
import com.sysaren.linkme.lib.biswallet.req.CardUserNameResquest;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

/**
 * Has no fields, so one instance can serve any number of subscriptions, and each subscription
 * sends its own request.
 */
public class BankCardBindModel implements CardChangeContract.Model {

    public BankCardBindModel() {
    }

    @Override
    public Observable<BindBankResponse> fetchBindBank() {
        // Observable.create defers the request until subscription, so subscribing twice sends two
        // requests and never subscribing sends none.
        return Observable.create(new Observable.OnSubscribe<BindBankResponse>() {
            @Override
            public void call(Subscriber<? super BindBankResponse> subscriber) {
                BindBankRequest request = new BindBankRequest(new IRequestCallBack<BindBankResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, BindBankResponse data) {
                        // A reply that arrives after the subscriber has unsubscribed is dropped,
                        // so neither onNext nor onError reaches it.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                // Emits exactly one item and then completes, so callers get a
                                // single response rather than a stream.
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                // Failure is delivered as onError carrying the status throwable,
                                // not as an item.
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                Gson gson = new Gson();
                BindBankRequest.EncrpytData encrpytData = new BindBankRequest.EncrpytData();
                // Source is the only payload field, so the encoded body is just this tag
                // serialized by Gson.
                encrpytData.source = "LINK_ME";
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(encrpytData));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // The signature covers jsessionid, encrpytData, nonce and timestamp in that order.
                // All four must be assigned before this line, because signing earlier would read
                // null fields.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.LINKME,
                                ILibSecureContract.SingleType.SHA256,
                                new String[]{request.jsessionid,
                                        request.encrpytData,
                                        request.nonce,
                                        request.timestamp});
                // exec starts the call; the result comes back through the callback passed to the
                // constructor, not as a return value.
                request.exec();
            }
        });
    }

    /**
     * 获取换卡短信
     */
    @Override
    public Observable<CardChangeSmsResponse> fetchCardChangeSms(final BindBankResponse.DataBean dataBean) {
        return Observable.create(new Observable.OnSubscribe<CardChangeSmsResponse>() {
            @Override
            public void call(Subscriber<? super CardChangeSmsResponse> subscriber) {
                CardChangeSmsRequest request = new CardChangeSmsRequest(new IRequestCallBack<CardChangeSmsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CardChangeSmsResponse cardChangeSmsResponse) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(cardChangeSmsResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                CardChangeSmsRequest.EncrpytData eData = new CardChangeSmsRequest.EncrpytData();
                eData.source = "LINK_ME";
                // The account id is read from a BindBankResponse.DataBean, the card entry type of
                // the bind-bank response; a null dataBean throws NullPointerException here inside
                // call.
                eData.cashaccountId = dataBean.cashAccountid;
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(eData));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Uses the same field order as fetchBindBank: session, payload, nonce, timestamp.
                request.signature = ILibSecureContract.Factory.getSingleInstance()
                        .getSignature(ILibSecureContract.SingleKeyType.LINKME,
                                ILibSecureContract.SingleType.SHA256,
                                new String[]{request.jsessionid,
                                        request.encrpytData,
                                        request.nonce,
                                        request.timestamp});
                request.exec();
            }
        });
    }

    /**
     * 获取绑定卡用户名
     */
    @Override
    public Observable<CardUserNameResponse> fetchCardUserName() {
        return Observable.create(new Observable.OnSubscribe<CardUserNameResponse>() {
            @Override
            public void call(Subscriber<? super CardUserNameResponse> subscriber) {
                CardUserNameResquest resquest = new CardUserNameResquest(new IRequestCallBack<CardUserNameResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CardUserNameResponse data) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // This call is unsigned: only the session id is set, with no payload, nonce,
                // timestamp or signature.
                resquest.jsessionid = WalletHelper.getSessionId();
                resquest.exec();
            }
        });
    }

}
