/*
 * Fetches the fund bank list and drives the view from the result. loadBankList shows progress and
 * runs a FundBankListRequest carrying the WalletHelper session id on an io thread. It wraps the
 * request's callback in an Observable so results reach the main thread. There each response
 * becomes a shown list, an empty state, an expired-session path or a toast of the server message.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.EmptyApi;
import com.sysaren.linkme.app.wallet.mvp.contract.FundBankListContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.req.FundBankListRequest;
import com.sysaren.linkme.lib.biswallet.resp.FundBankListResponse;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BankListPresenter extends BasePresenter{
    @Override
    public BaseModel createModel() {
        // createModel defers to createBankListModel, so that method alone decides which model
        // instance the base class gets.
        return createBankListModel();
    }

    public FundBankListContract.Model createBankListModel(){
        return new EmptyApi();
    }

    public Subscription loadBankList(){
        getUiView().showProgress();
        return Observable.create(new Observable.OnSubscribe<FundBankListResponse>(){
            @Override
            public void call(final Subscriber<? super FundBankListResponse> subscriber) {
                // Turns the callback into stream events. A successful status emits the response
                // and then completes, and any other status errors with the status's throwable.
                // Nothing is emitted once the subscriber has unsubscribed.
                FundBankListRequest request = new FundBankListRequest(new IRequestCallBack<FundBankListResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, FundBankListResponse fundBankListResponse) {
                        if(!subscriber.isUnsubscribed()){
                            if(baseStatus.isSuccessful()){
                                subscriber.onNext(fundBankListResponse);
                                subscriber.onCompleted();
                            }else{
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });
                // Set before exec so the request runs with the current session id from
                // WalletHelper.
                request.jsessionid = WalletHelper.getSessionId();
                request.exec();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FundBankListResponse>() {
            @Override
            public void call(FundBankListResponse fundBankListResponse) {
                getUiView().hideProgress();
                // The outer test needs isOK with non-null data and bankList, and the inner one
                // also needs code to equal "200". Example: isOK true, code "200" and a bankList of
                // size 0 give showNoBankList, while a false isOK drops to the expire check below.
                if(fundBankListResponse.isOK()&&fundBankListResponse.data!=null&&fundBankListResponse.data.bankList!=null){
                    if("200".equals(fundBankListResponse.code)&&fundBankListResponse.data!=null&&fundBankListResponse.data.bankList!=null){
                        if(fundBankListResponse.data.bankList.size()>0){
                            ((FundBankListContract.View) getView()).showFundBankList(fundBankListResponse);
                        }else{
                            ((FundBankListContract.View) getView()).showNoBankList();
                        }
                    }else{
                        ((FundBankListContract.View) getView()).showNoBankList();
                    }
                }else{
                    // An expired session toasts, starts WalletHelper.login, clears the list and
                    // posts bus event 37 to the view. Any other failure toasts the server's msg
                    // and clears the list.
                    if(fundBankListResponse.expire()){
                        Lg.d("jsessionId 过期, 需要做持续登录...");
                        getUiView().showToast("登录凭证过期，请稍后再试");
                        WalletHelper.login();
                        ((FundBankListContract.View) getView()).showNoBankList();
                        getView().onBusEvent(new BusEvent(37,null));
                    }else{
                        getUiView().showToast(fundBankListResponse.msg);
                        ((FundBankListContract.View) getView()).showNoBankList();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Reached for a failed status's throwable or any other stream error; the view gets
                // the empty state plus a fixed network error toast.
                getUiView().hideProgress();
                ((FundBankListContract.View) getView()).showNoBankList();
                getUiView().showToast("网络异常，请检查后重试");
            }
        });
    }
}
