/*
 * Resets the wallet trade password. resetPassword shows progress and asks the model from
 * createTradePwdModel to reset it with the new password, SMS code and token. The request runs on
 * an io thread, and its response is handled on the main thread. The response leads to one of three
 * outcomes: success, an expired session (login again and post bus event 37), or the server message
 * with the input cleared.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.RestTraPasswordModel;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSetNewContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.RestTraPasswordRespone;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Resets the trade password with the two entered passwords and the given token.
 */
public class ForgetPswSetNewPresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        // Delegates to createTradePwdModel, so overriding that factory alone changes which model
        // this presenter uses.
        return createTradePwdModel();
    }

    /**
     * The arguments are passed to the model unchanged, and no local validation happens here. The
     * caller keeps the returned Subscription to cancel the request.
     */
    public Subscription resetPassword(String newPassword,String smsCode,String token){
        getUiView().showProgress();
        // Progress is hidden in onCompleted, which follows onNext, and in onError. onNext itself
        // leaves it showing.
        return ((ForgetPswSetNewContract.Model) getModel()).resetTradePassword(newPassword,smsCode,token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RestTraPasswordRespone>() {
                    @Override
                    public void onCompleted() {
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(RestTraPasswordRespone restTraPasswordRespone) {
                        // isOK is tested before expire, so a response that satisfies both is
                        // treated as success.
                        if(restTraPasswordRespone.isOK()){
                            ((ForgetPswSetNewContract.ForgetPswSetNewView) getView()).onResetSuccess();

                        }else if(restTraPasswordRespone.expire()){
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            // On an expired session the entered input is left as it is, unlike the
                            // plain-failure branch, and the view gets bus event 37 after the login
                            // call.
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            // The server message is shown verbatim, and the view then clears the
                            // input so the user can retype.
                            getUiView().showToast(restTraPasswordRespone.msg);
                            ((ForgetPswSetNewContract.ForgetPswSetNewView) getView()).onInputCleared();
                        }
                        // Recorded for every response, whichever branch ran, with the server code
                        // and message. A network error records nothing.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_CHANGE_PWD_NEXT2, restTraPasswordRespone.code, restTraPasswordRespone.msg);
                    }
                });
    }


    /**
     * Must return a ForgetPswSetNewContract.Model, since getModel() is cast to it.
     */
    public ForgetPswSetNewContract.Model createTradePwdModel(){
        return new RestTraPasswordModel();
    }
}
