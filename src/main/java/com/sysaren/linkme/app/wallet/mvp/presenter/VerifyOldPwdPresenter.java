/*
 * Extends CardInfoPresenter: it supplies a VerifyOldPwdModel, records the inherited verify-result
 * handling to TrackingUtil, and overrides setDefaultCard to submit the given password. The submit
 * runs on an RxJava IO thread and reports on the Android main thread. An OK answer hands the same
 * password back to the view through showSuccess.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.bankcard.VerifyOldPwdModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.resp.VerifyOldPwdRespone;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VerifyOldPwdPresenter extends CardInfoPresenter {
    /**
     * The card info goes straight to CardInfoPresenter, and this class keeps no state of its own.
     */
    public VerifyOldPwdPresenter(final CardInfo bankCardInfo) {
        super(bankCardInfo);
    }

    @Override
    public PayAccountContract.Model createModel() {
        return createContractModel();
    }

    public PayAccountContract.Model createContractModel() {
        return new VerifyOldPwdModel();
    }

    /**
     * The inherited handling runs first. The action is then recorded with the response's code and
     * message, whichever branch the parent took.
     */
    @Override
    protected void handleVerifyResult(final VerifyOldPwdRespone resp, final String pwd) {
        super.handleVerifyResult(resp, pwd);
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_CHANGE_PWD_NEXT, resp.code, resp.msg);
    }

    /**
     * The password is submitted with null as the second argument. Two indicators are managed: each
     * response branch hides loading, while hideProgress runs only from onCompleted or onError.
     * onError hides both.
     */
    @Override
    public Subscription setDefaultCard(final String pwd) {
        getUiView().showProgress();
            return getModel().submitPayAccount(pwd, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<VerifyOldPwdRespone>() {
                        // On success the password that was submitted is passed to showSuccess, not
                        // any value taken from the response.
                        public void handleResponse(final VerifyOldPwdRespone resp) {
                            if (resp.isOK()) {
                                getView().showSuccess(pwd);
                                getUiView().hideLoading();
                            } else if (resp.expire()) {
                                Lg.d("loadNameInBankInfo jsessionId 过期, 需要做持续登录...");
                                getUiView().showToast("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getUiView().hideLoading();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else {
                                getUiView().showToast(resp.msg);
                                getUiView().hideLoading();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            getUiView().hideProgress();
                        }

                        @Override
                        public void onError(final Throwable ex) {
                            getUiView().showToast("网络异常，请检查后重试");
                            getUiView().hideProgress();
                            getUiView().hideLoading();
                        }

                        @Override
                        public void onNext(final VerifyOldPwdRespone resp) {
                            handleResponse(resp);
                        }
                    });
    }
}
