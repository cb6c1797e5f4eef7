/*
 * Looks up bank details for a card number and amount, then turns the server's reply into a
 * reaction on the bind screen. The model comes from createBankInfoModel and is cast to
 * BankBindContract.Model when queried. The request runs on the IO scheduler and its result is
 * handled on the Android main thread. An expired session starts a login and posts bus event 37.
 * Every reply that reaches onNext is recorded for tracking, whichever branch handled it.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.LessBankInfoApi;
import com.sysaren.linkme.app.wallet.mvp.contract.BankBindContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BankBindPresenter extends BasePresenter {

    @Override
    public BaseModel createModel() {
        // Delegates to the public factory below, so a subclass that overrides createBankInfoModel
        // changes the model this presenter uses.
        return createBankInfoModel();
    }

    /**
     * No loading view is shown here; onError and code 2000 both call resetForm.
     */
    public Subscription queryBankInfo(final String money, final String cardNo) {
        // The cast only holds if createModel returned a BankBindContract.Model; any other model
        // type throws ClassCastException here. The Subscription is returned so the caller can
        // unsubscribe.
        return ((BankBindContract.Model) getModel())
                .fetchBankInfoByCard(money, cardNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BankInfoResponse>() {
                    @Override
                    public void onNext(BankInfoResponse response) {
                        // Only replies delivered through onNext reach the code handling and
                        // tracking; stream errors go to onError and are never tracked.
                        handleBankInfoResponse(response, cardNo);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BankBindContract.BankBindView) getView()).resetForm();
                    }
                });
    }

    /**
     * The order of checks decides each outcome. For example, a reply that is OK but has null data
     * is not treated as success: if it is not expired and its code is not 2000, 693 or 704, its
     * msg is shown as a plain message.
     */
    private void handleBankInfoResponse(BankInfoResponse response, String cardNo) {
        if (response.isOK() && response.data != null) {
            ((BankBindContract.BankBindView) getView()).onBankInfoLoaded(response);
        } else if (response.expire()) {
            Lg.d("getBankInfo jsessionId 过期, 需要做持续登录...");
            getUiView().showMessage("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 2000) {
            ((BankBindContract.BankBindView) getView()).resetForm();
        } else if (response.code() == 693) {//输入的金额超出限额，请重新输入
            getUiView().showMessage("您输入的金额超出限额，请重新输入");
        } else if (response.code() == 704) {
            ((BankBindContract.BankBindView) getView()).showError(response.msg);
        } else {
            getUiView().showMessage(response.msg);
        }
        // Runs after every branch, success included.
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_FIRST_TURN_IN_NEXT, response.code, response.msg);
    }

    /**
     * The returned object must implement BankBindContract.Model because queryBankInfo casts
     * getModel() to it.
     */
    public BankBindContract.Model createBankInfoModel() {
        return new LessBankInfoApi();
    }
}
