/*
 * Queries the user's deduction through the model's fetchDeduction and shows or hides it in the
 * view. queryDeduction shows progress, subscribes on an io thread and handles results on the main
 * thread, passing each response to handleDeduction. Progress is hidden on completion or on error.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.QueryDeductionModel;
import com.sysaren.linkme.app.wallet.mvp.contract.DeductionContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeductionPresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        return createDeductionModel();
    }
    public DeductionContract.Model createDeductionModel(){
        return new QueryDeductionModel();
    }
    public Subscription queryDeduction(){
        getUiView().showProgress();
        // The cast expects the DeductionContract.Model built by createDeductionModel.
        return ((DeductionContract.Model) getModel()).fetchDeduction()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryUserDeductionResponse>() {
                    @Override
                    public void onCompleted() {
                        // Progress is hidden here rather than in onNext, so it stays up while
                        // handleDeduction runs and clears once the stream completes.
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getUiView().hideProgress();
                        ((DeductionContract.View) getView()).hideDeduction();
                    }

                    @Override
                    public void onNext(QueryUserDeductionResponse deductionResponse) {
                        handleDeduction(deductionResponse);
                    }
                });
    }

    private void handleDeduction(QueryUserDeductionResponse deductionResponse) {
        // isOK shows the deduction. An expired session toasts, starts login and posts bus event 37
        // without hiding the deduction view, and any other result hides it.
        if(deductionResponse.isOK()){
            ((DeductionContract.View) getView()).showDeduction(deductionResponse);
        }else if(deductionResponse.expire()){
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37,null));
        }else{
            ((DeductionContract.View) getView()).hideDeduction();
        }
    }
}
