/*
 * Loads the bound bank cards and shows them sorted. loadBankCardList shows loading and fetches the
 * list through BindBankModel on the io scheduler. It hands each response on the main thread to
 * handleBankCardList. Loading is hidden on completion or on error.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.BindBankModel;
import com.sysaren.linkme.app.wallet.mvp.contract.BindBankListContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;

import java.util.Collections;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardListPresenter extends BasePresenter<BindBankListContract.Model, BindBankListContract.View> {
    @Override
    public BindBankListContract.Model createModel() {
        return new BindBankModel();
    }

    public Subscription loadBankCardList(){
        getUiView().showLoading();
        return getModel().fetchBindBankList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BindBankResponse>() {
                    @Override
                    public void onCompleted() {
                        getUiView().hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(BindBankResponse bindBankResponse) {
                        handleBankCardList(bindBankResponse);
                    }
                });

    }

    private void handleBankCardList(BindBankResponse response){
            if (response.isOK()){
                // An OK response with null data shows neither a list nor a message.
                if (response.data!=null) {
                    //成功
                        Collections.sort(response.data);
                        getView().showBindBankList(response.data);
                }
            }else if (response.expire()){
                // Expired: message, WalletHelper.login(), then BusEvent 37 to the view; the list
                // is not touched.
                Lg.d("getBankCardList jsessionId 过期, 需要做持续登录...");
                getUiView().showMessage("登录凭证过期，请稍后再试");

                WalletHelper.login();

                getView().onBusEvent(new BusEvent(37,null));
            }else {
                // Any other failure shows the server msg and nothing else.
                getUiView().showMessage(response.msg);
            }
    }
}
