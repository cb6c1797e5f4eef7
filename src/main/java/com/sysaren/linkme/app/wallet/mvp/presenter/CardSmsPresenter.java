/*
 * Runs the SMS step for two flows: opening an account with payment, and adding a bank card. One
 * method in each flow requests an SMS code, and another submits the code. A successful SMS request
 * writes the server's infoId or ticket back into the AccountAndPayInfo or BankInfo object the
 * caller passed in. Loading is shown before each request and hidden in onCompleted or onError. An
 * expired session starts a login and posts bus event 37. Both submissions record the response code
 * and message for tracking.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.AccountOpenApi;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.AccountAndPayInfo;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.biswallet.resp.AddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.OpenAccountResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsAddCardResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardSmsPresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        // The model is cast to CardSmsContract.Model in every request method, so
        // createAddCardModel must return that type.
        return createAddCardModel();
    }

    /**
     * On success nothing is shown; the only effect is storing infoId on accountInfo.
     */
    public Subscription sendOpenAccountSms(final AccountAndPayInfo accountInfo) {
        getUiView().showLoading();
        return ((CardSmsContract.Model) getModel()).fetchSmsOpenAccount(accountInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SmsOPenAccResponse>() {
                    @Override
                    public void onNext(SmsOPenAccResponse response) {
                        // code() is read as an int and compared numerically below.
                        int code = response.code();
                        if (response.isOK() && response.data != null) {
                            accountInfo.infoId = response.data.infoId;
                        } else {
                            if (response.expire()) {
                                Lg.d("sendFundMs jsessionId 过期, 需要做持续登录...");
                                getUiView().showMessage("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else if (code == 401 || code == 501 || code == 1022) {
                                ((CardSmsContract.View) getView()).showMessage(response.msg);
                            } else {
                                getUiView().showMessage(response.msg);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    public Subscription sendAddBankCardSms(final BankInfo bankInfo) {
        // The action is recorded before the null check, so it is tracked even when bankInfo is
        // null.
        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_ADD_BACK_SMS_REGET, "");
        if (bankInfo == null) {
            Lg.i("sendAddBankCardSms bankinfo is null");
            // Returns null without subscribing, so callers must handle a null Subscription.
            return null;
        }
        getUiView().showLoading();
        return ((CardSmsContract.Model) getModel()).fetchSmsAddCard(bankInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<SmsAddCardResponse>() {
                    @Override
                    public void onNext(SmsAddCardResponse response) {
                        if (response.isOK() && response.data != null) {
                            // The ticket is stored on the caller's BankInfo before the success
                            // message is shown.
                            bankInfo.ticket = response.data.ticket;
                            getUiView().showMessage("发送验证码成功，请注意查收短信");
                        } else {
                            if (response.expire()) {
                                Lg.d("getSmsCode jsessionId 过期, 需要做持续登录...");
                                getUiView().showMessage("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else {
                                getUiView().showMessage(response.msg);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    public Subscription openAccountAndPay(String smsCode, AccountAndPayInfo payInfo) {
        getUiView().showLoading();
        return ((CardSmsContract.Model) getModel()).fetchOpenAccount(smsCode, payInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<OpenAccountResponse>() {
                    @Override
                    public void onNext(OpenAccountResponse response) {
                        String msg = response.msg;
                        // Success here depends only on isOK(), and response.data is passed to
                        // showResult without a null check.
                        if (response.isOK()) {
                            ((CardSmsContract.View) getView()).showResult(response.data);
                        } else {
                            if (response.expire()) {
                                Lg.d("openAccountAndPay jsessionId 过期, 需要做持续登录...");
                                getUiView().showMessage("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else if (response.code() == 1201 || response.code() == 401
                                    || response.code() == 501 || response.code() == 1022) {
                                ((CardSmsContract.View) getView()).showMessage(response.msg);
                            } else {
                                getUiView().showMessage(msg);
                            }
                        }
                        // Recorded for every reply that reaches onNext, success or failure.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_ADD_BACK_SMS_SUBMIT, response.code, response.msg);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    public Subscription addBankCard(String smsCode, final BankInfo info){
        getUiView().showLoading();
        // subscribeOn comes before observeOn here, but the threading is the same as in the other
        // methods.
        return ((CardSmsContract.Model) getModel()).fetchAddCard(smsCode, info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddCardResponse>() {
                    @Override
                    public void onNext(AddCardResponse response) {
                        // On success a toast is shown first, then the result is passed to the
                        // view.
                        if (response.isOK() && response.data != null) {
                            ((CardSmsContract.View) getView()).showToast("成功添加银行卡");
                            ((CardSmsContract.View) getView()).showResult(response.data);
                        } else if (response.expire()) {
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showMessage("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37, null));
                        } else {
                            getUiView().showMessage(response.msg);
                        }
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_ADD_BACK_SMS_SUBMIT, response.code, response.msg);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    public CardSmsContract.Model createAddCardModel() {
        // The returned AccountOpenApi must implement CardSmsContract.Model, because every request
        // method casts to it.
        return new AccountOpenApi();
    }
}
