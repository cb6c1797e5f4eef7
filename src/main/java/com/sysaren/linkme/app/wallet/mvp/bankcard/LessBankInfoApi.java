/*
 * Looks up bank details for a card number, optionally with an amount, as an RxJava 1 Observable
 * that runs one signed request per subscription. The card number is sent unencrypted after its
 * spaces are removed. The money argument decides which strings the SHA256 signature covers. The
 * result reaches the subscriber as one item then completion, or as an error carrying the status's
 * throwable.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import android.text.TextUtils;

import com.sysaren.linkme.app.wallet.mvp.contract.BankBindContract;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.LessBankInfoRequest;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class LessBankInfoApi implements BankBindContract.Model {

    @Override
    public Observable<BankInfoResponse> fetchBankInfoByCard(final String money, final String cardNo) {
        return Observable.create(new Observable.OnSubscribe<BankInfoResponse>() {
            @Override
            public void call(Subscriber<? super BankInfoResponse> subscriber) {
                LessBankInfoRequest request = new LessBankInfoRequest(new IRequestCallBack<BankInfoResponse>() {
                    @Override
                    public void onResponse(BaseStatus actionStatus, BankInfoResponse bankInfoResponse) {
                        // Drops a reply once the subscriber has unsubscribed.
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
                // Spaces are stripped before signing, so "1234 5678" is sent and signed as
                // "12345678". A null cardNo throws NullPointerException here.
                request.bankAcco = cardNo.replaceAll(" ", "");
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // TextUtils.isEmpty treats both null and "" as empty. In that case money is left
                // unset and the signature covers only bankAcco, timestamp and nonce.
                if (TextUtils.isEmpty(money)) {
                    request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                            ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                            new String[]{request.bankAcco, request.timestamp, request.nonce}
                    );
                } else {
                    // With an amount such as "100", money is set and signed first, over {"100",
                    // bankAcco, timestamp, nonce}.
                    request.money = money;
                    request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(
                            ILibSecureContract.SingleKeyType.LINKME, ILibSecureContract.SingleType.SHA256,
                            new String[]{request.money, request.bankAcco, request.timestamp, request.nonce}
                    );
                }
                request.exec();
            }
        });
    }

}
