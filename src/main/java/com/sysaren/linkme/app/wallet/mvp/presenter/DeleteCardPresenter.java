/*
 * Unbinds a card after checking its trade password. It overrides verifyOldPassword so that the
 * queryPayAccount call, made through CardDeleteModel with the card's accountId, yields a deletion
 * result instead of a verify result. handleDelResult then maps that result to view calls and
 * tracks it. No loading indicator is shown for this request.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.bankcard.CardDeleteModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.resp.CardDelResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeleteCardPresenter extends CardInfoPresenter {

    public DeleteCardPresenter(CardInfo cardInfo) {
        super(cardInfo);
    }

    @Override
    public PayAccountContract.Model createModel() {
        return new CardDeleteModel();
    }

    @Override
    public Subscription verifyOldPassword(String oldPassword) {
        // Unlike the base method there is no showLoading or hideLoading, and handleVerifyResult is
        // not called.
        return getModel().queryPayAccount(oldPassword, cardInfo.accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().showMessage("网络异常，请检查后重试");
                        getView().clearPasswordInput();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object; anything that is not a
                        // CardDelResponse is ignored, with no message and no tracking.
                        if (o instanceof CardDelResponse){
                            CardDelResponse response = (CardDelResponse) o;
                            handleDelResult(response);
                        }
                    }
                    });
    }

    private void handleDelResult(CardDelResponse response){

        if (response.isOK()) {
            getView().showStatus("解绑成功",true);
            getView().jumpToCardList();
            getView().clearPasswordInput();
        } else if (response.expire()) {
            Lg.d("delCard jsessionId 过期, 需要做持续登录...");
            getUiView().showMessage("登录凭证过期，请稍后再试");

            // Expired: message, login, then BusEvent 37. This is the only branch that does not
            // call clearPasswordInput.
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37,null));
        } else if ("1030".equals(response.code)) {
            // Code 1030 shows its msg through the view's showError, while other codes use the
            // UI-level showMessage; both then clear the password.
            getView().showError(response.msg);
            getView().clearPasswordInput();
        } else {
            getUiView().showMessage(response.msg);
            getView().clearPasswordInput();
        }

        // Tracked for every CardDelResponse, whichever branch ran, as the key-value pairs code and
        // msg; network errors are not tracked.
        TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_DETAIL_DEL_RESULT,"code",response.code,"msg",response.msg);
    }
}
