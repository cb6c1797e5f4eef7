/*
 * Replaces BaseCardModel.queryPayAccount so that, instead of a VerifyOldPwdRequest, it sends a
 * CardDelRequest for one cash account. The DES3-encoded JSON payload carries the account id, the
 * trade password and the source tag. It is signed over session, payload, nonce and timestamp. The
 * response arrives as one item followed by completion, or as an error. submitPayAccount is
 * inherited unchanged.
 */
package com.sysaren.linkme.app.wallet.mvp.bankcard;

import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.util.RandomDigitsUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.req.CardDelRequest;
import com.sysaren.linkme.lib.biswallet.resp.CardDelResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import rx.Observable;
import rx.Subscriber;

public class CardDeleteModel extends BaseCardModel {

    @Override
    public Observable<CardDelResponse> queryPayAccount(final String password, final String cashaccountId) {
        // Subscribing sends the delete request; each new subscription sends another one.
        return Observable.create(new Observable.OnSubscribe<CardDelResponse>() {
            @Override
            public void call(Subscriber<? super CardDelResponse> subscriber) {
                CardDelRequest request = new CardDelRequest(new IRequestCallBack<CardDelResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CardDelResponse cardDelResponse) {
                        // A reply after unsubscribe is discarded.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(cardDelResponse);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // Unlike the base version, this override uses cashaccountId to name the card that
                // the request acts on.
                CardDelRequest.CardDelData data = new CardDelRequest.CardDelData();
                data.cashaccountId = cashaccountId;
                data.source = "LINK_ME";
                // The password is passed as tradePassword inside the encrypted payload.
                data.tradePassword = password;
                Gson gson = new Gson();
                request.jsessionid = WalletHelper.getSessionId();
                request.encrpytData = ILibSecureContract.Factory.getSingleInstance()
                        .des3Encode(ILibSecureContract.Des3KeyType.LINKME, gson.toJson(data));
                request.nonce = RandomDigitsUtil.randomDigits(8);
                request.timestamp = String.valueOf(System.currentTimeMillis());
                // Nonce precedes timestamp here, while the base queryPayAccount signs timestamp
                // first.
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

}
