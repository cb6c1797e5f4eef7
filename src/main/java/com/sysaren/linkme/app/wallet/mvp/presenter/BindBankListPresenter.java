/*
 * Loads the user's bound bank cards through a PaymentBankModel and hands them, sorted, to a
 * PaymentContract view. loadBankList shows progress, runs the fetch on an RxJava IO thread and
 * delivers the result on the Android main thread. handleBankList then takes one of three paths:
 * show the cards, start a login and post bus event 37 when the session has expired, or toast the
 * server message and show the empty state.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.PaymentBankModel;
import com.sysaren.linkme.app.wallet.mvp.contract.PaymentContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;

import java.util.Collections;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindBankListPresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        return createContractModel();
    }

    public PaymentContract.Model createContractModel() {
        return new PaymentBankModel();
    }

    /**
     * Returns the Subscription so the caller can unsubscribe. Progress shown here is hidden by
     * onCompleted or by onError. Only one of them ends the stream, so progress is hidden once.
     */
    public Subscription loadBankList() {
        getUiView().showProgress();
        return ((PaymentContract.Model) getModel()).fetchBindBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindBankResponse>() {
                    public void handleResponse(final BindBankResponse bindBankResponse) {
                        handleBankList(bindBankResponse);
                    }

                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                        ((PaymentContract.View) getView()).showEmpty();
                    }

                    @Override
                    public void onNext(final BindBankResponse bindBankResponse) {
                        handleResponse(bindBankResponse);
                    }
                });
    }

    /**
     * The sort runs in place on the response's own list, by the elements' natural order, before
     * the list reaches the view. A response that is OK but has a null data list is not shown as
     * cards. It falls through to the expiry check and, failing that, to the toast-and-empty
     * branch.
     */
    private void handleBankList(final BindBankResponse response) {
        if (response.isOK() && response.data != null) {
            Collections.sort(response.data); // 排序卡
            ((PaymentContract.View) getView()).showBanks(response.data);
        } else if (response.expire()) {
            Lg.d("jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            // Login starts before the error view is shown and bus event 37 is posted.
            WalletHelper.login();
            ((PaymentContract.View) getView()).showEmpty();
            getView().onBusEvent(new BusEvent(37, null));
        } else {
            getUiView().showToast(response.msg);
            ((PaymentContract.View) getView()).showEmpty();
        }
    }
}
