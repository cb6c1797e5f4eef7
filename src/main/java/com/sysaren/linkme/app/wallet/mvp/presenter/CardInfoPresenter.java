/*
 * Base presenter for actions on one bank card. It keeps the CardInfo given at construction and
 * sends its accountId with both requests. verifyOldPassword checks the entered trade password
 * through queryPayAccount, and handleVerifyResult turns the response into view calls; subclasses
 * reuse both and may override them. setDefaultCard submits the password through submitPayAccount.
 * The subclasses shown override createModel to pick VerifyPasswordModel, CardDeleteModel or
 * DefaultCardModel.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.resp.VerifyOldPwdRespone;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardInfoPresenter extends BasePresenter<PayAccountContract.Model,PayAccountContract.View> {

    /**
     * Read by subclasses as well; SetDefaultCardPresenter also reads its bankName for tracking.
     */
    protected CardInfo cardInfo;

    public CardInfoPresenter(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    @Override
    public PayAccountContract.Model createModel() {
        return null;
    }

    public Subscription verifyOldPassword(final String oldPassword){
        getUiView().showLoading();
        // Here observeOn comes before subscribeOn, the reverse of the other presenters. In RxJava
        // the position of subscribeOn does not matter, so the request still runs on io and the
        // callbacks still arrive on the main thread.
        return getModel().queryPayAccount(oldPassword, cardInfo.accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<VerifyOldPwdRespone>() {
                    @Override
                    public void onCompleted() {
                        // Completion follows onNext, so the view calls made in handleVerifyResult
                        // happen while loading is still shown.
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The order is message, then hide loading, then clearPasswordInput. Every verify
                        // path ends with clearPasswordInput.
                        getUiView().showMessage("网络异常，请检查后重试");
                        getUiView().hideLoading();
                        getView().clearPasswordInput();
                    }

                    @Override
                    public void onNext(VerifyOldPwdRespone respone) {
                        handleVerifyResult(respone,oldPassword);
                    }
                });
    }

    /**
     * Protected so subclasses can reuse it. On success, the entered password itself is passed to
     * the view's showVerifiedPassword.
     */
    protected void handleVerifyResult(VerifyOldPwdRespone pwdRespone,String oldPassword) {
        if (pwdRespone.isOK()) {
                getView().showVerifiedPassword(oldPassword);
                getView().clearPasswordInput();
        } else if (pwdRespone.expire()) {
            // Expired: message, WalletHelper.login(), clearPasswordInput, then BusEvent 37.
            Lg.d("verifyPwd jsessionId 过期, 需要做持续登录...");
            getUiView().showMessage("登录凭证过期，请稍后再试");

            WalletHelper.login();
            getView().clearPasswordInput();
            //无效,需要处理
            getView().onBusEvent(new BusEvent(37,null));
        } else {
            // Other failures go to the view's showError with the server msg, not to the UI-level
            // showMessage.
            getView().showError(pwdRespone.msg);
            getView().clearPasswordInput();
        }
    }

    public Subscription setDefaultCard(String tradePassword){
         return getModel().submitPayAccount(tradePassword,cardInfo.accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object s) {
                    }
                });
    }

}
