/*
 * Handles the turn-out flow for a TurnOutContract view: loading bound bank cards, submitting a
 * turn-out, and trimming a card number. Both requests run on an RxJava IO thread, report on the
 * Android main thread, and handle an expired session the same way: WalletHelper.login plus bus
 * event 37. Every submit response is recorded through TrackingUtil. Transport errors are only
 * logged, where logging is done, and toasted.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import android.text.TextUtils;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.TurnOutModel;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnOutContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnOutResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TurnOutPresenter extends BasePresenter {

    @Override
    public BaseModel createModel() {
        return createContractModel();
    }

    public TurnOutContract.Model createContractModel() {
        return new TurnOutModel();
    }

    /**
     * The four arguments go to the model in the order they arrive. Progress shown here is hidden
     * by onCompleted or onError, whichever ends the stream.
     */
    public Subscription submitTurnOut(final String tradePassword, final String applySum, final String cashAccountId, final String realTimeFlag) {
        getUiView().showProgress();

        return ((TurnOutContract.Model) getModel()).submitTurnOut(tradePassword, applySum, cashAccountId, realTimeFlag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TurnOutResponse>() {
                    public void handleResponse(final TurnOutResponse turnOutResponse) {
                        // Success needs data as well as an OK status. An OK response with null
                        // data falls through to the expiry and code checks and, failing those,
                        // toasts its message.
                        if (turnOutResponse.isOK() && turnOutResponse.data != null) {
                            ((TurnOutContract.View) getView()).showTurnOutResult(turnOutResponse);
                        } else if (turnOutResponse.expire()) {
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37, null));
                        } else if (turnOutResponse.code() == 677) {
                            ((TurnOutContract.View) getView()).showPasswordError(turnOutResponse.msg);
                        } else {
                            // Only code 677 is singled out, as a password error, and unlike the
                            // turn-in presenter the password input is not reset. Every other
                            // failure toasts the server message.
                            getUiView().showToast(turnOutResponse.msg);
                        }

                        // Runs after every branch, including success and expiry, using the raw
                        // code field.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_TURN_OUT_SUMIT, turnOutResponse.code, turnOutResponse.msg);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // A null throwable logs an empty string instead of failing on toString.
                        Lg.d("TurnOutRequest:onError\t" + (e == null ? "" : e.toString()));
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(final TurnOutResponse turnOutResponse) {
                        handleResponse(turnOutResponse);
                    }
                });
    }

    /**
     * Keeps only the text after the first hyphen. For "6222-1234", indexOf gives 4, num is 5 and
     * the result is "1234", and "a-b-c" becomes "b-c". When the hyphen is the last character, as
     * in "1234-", num equals the length and the input comes back unchanged. Null or empty input is
     * returned as is.
     */
    public String stripCardPrefix(final String bankCardNum) {
        if (!TextUtils.isEmpty(bankCardNum)) {
            String cardNum = bankCardNum;
            if (cardNum.contains("-")) {
                int num = cardNum.indexOf("-") + 1;
                if (num < cardNum.length()) {
                    cardNum = cardNum.substring(num);
                }
            }
            return cardNum;
        }
        return bankCardNum;
    }

    /**
     * Unlike TurnInPresenter.loadBankCards, this takes no refresh flag and does not hide an
     * earlier net error first. Progress is hidden by onCompleted or onError.
     */
    public Subscription loadBankCards() {
        getUiView().showProgress();
        return ((TurnOutContract.Model) getModel()).fetchBindBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindBankResponse>() {
                    public void handleResponse(final BindBankResponse bindBankResponse) {
                        if (bindBankResponse.isOK()) {
                            ((TurnOutContract.View) getView()).showBindBank(bindBankResponse);
                        } else if (bindBankResponse.expire()) {
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37, null));
                        } else {
                            getUiView().showToast(bindBankResponse.msg);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                        ((TurnOutContract.View) getView()).showNetError();
                    }

                    @Override
                    public void onNext(final BindBankResponse bindBankResponse) {
                        handleResponse(bindBankResponse);
                    }
                });
    }
}
