/*
 * Drives a change of the bound card. sendCardChangeSms asks the model for an SMS code for a card
 * account, and changeCard submits the new and old account IDs with the code, token and password.
 * Both run the model call on the io scheduler, handle the reply on the main thread and return the
 * Subscription so the caller can cancel it. Each reply is treated as success, an expired session
 * or another failure shown with the server message, and a network error shows a fixed message.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.CardChangeApi;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsChangeContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for changing the bound card: a request for an SMS code, then the change submit.
 */
public class CardSmsChangePresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        // createModel goes through createCardChangeModel, so overriding that public method
        // replaces the model it returns.
        return createCardChangeModel();
    }

    /**
     * No loading view is shown for the SMS request, so onCompleted and onError have nothing to
     * hide.
     */
    public Subscription sendCardChangeSms(String cashAccountId) {
        return ((CardSmsChangeContract.Model) getModel()).fetchCardChangeSms(cashAccountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CardChangeSmsResponse>() {
                    @Override
                    public void onNext(CardChangeSmsResponse response) {
                        // Success depends on isOK alone. The reply body is not read, and the user
                        // only sees a fixed confirmation.
                        if (response.isOK()) {
                            getUiView().showMessage("发送验证码成功，请注意查收短信");
                        } else {
                            // For an expired session: show a message, start a fresh login, then
                            // post bus event 37 to the view.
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
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError covers failures that produce no reply. It only shows a fixed
                        // message, and nothing is logged or tracked.
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }


    /**
     * The arguments go to submitCardChange unchanged and in the same order, with newCashAccountId
     * first and oldCashAccountId last.
     */
    public Subscription changeCard(String newCashAccountId, String smsCode, String token, String password, String oldCashAccountId) {
        // Shown before subscribing and hidden only in onCompleted or onError.
        getUiView().showLoading();
        // observeOn comes first, but delivery still happens on the main thread. subscribeOn
        // affects the upstream whatever its position.
        return ((CardSmsChangeContract.Model) getModel()).submitCardChange(newCashAccountId, smsCode, token, password, oldCashAccountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CardChangeResponse>() {
                    @Override
                    public void onNext(CardChangeResponse response) {
                        // On success the view, cast to CardSmsChangeView, gets showCardChangeDone,
                        // and the reply's data is not passed on.
                        if (response.isOK()) {
                            ((CardSmsChangeContract.CardSmsChangeView) getView()).showCardChangeDone();
                        } else {
                            if (response.expire()) {
                                Lg.d("changeCard jsessionId 过期, 需要做持续登录...");
                                getUiView().showMessage("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else {
                                getUiView().showMessage(response.msg);
                            }
                        }
                        // Recorded for every reply along with its code and message. Failures that
                        // go to onError are not tracked.
                        TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_DETAIL_CHANGE_RESULT,
                                "code", response.code, "msg", response.msg);

                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted comes after onNext, so the loading view stays up while the
                        // reply is handled and tracked.
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rx does not call onCompleted after onError, so hideLoading has to be
                        // repeated here.
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    public CardSmsChangeContract.Model createCardChangeModel() {
        // Builds a new CardChangeApi on each call.
        return new CardChangeApi();
    }
}
