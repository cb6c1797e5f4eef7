/*
 * Submits the old and new trade password through the model from createChangePwdModel, fetching on
 * Schedulers.io() and delivering on the Android main thread. Progress is shown when the call
 * starts and hidden when the stream completes or fails, never inside onNext. Each answer is routed
 * by code ("200" success, "602" lapsed session, anything else the server's msg), and every answer
 * is then logged to tracking.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.VerifyNewPwdModel;
import com.sysaren.linkme.app.wallet.mvp.contract.ModifyPswContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.VerifyNewPwdResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPswPresenter extends BasePresenter {
    @Override
    public BaseModel createModel() {
        return createChangePwdModel();
    }

    public Subscription modifyPassword(String oldPassword,String newPassword){
        getUiView().showProgress();
        return ((ModifyPswContract.Model) getModel()).verifyNewPassword(oldPassword,newPassword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VerifyNewPwdResponse>() {
                    @Override
                    public void onCompleted() {
                        // Hiding here rather than in onNext covers all three branches of onNext at
                        // once, as long as the stream completes after its response.
                        getUiView().hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On a failed request onCompleted is not called, so this is the only place
                        // progress is hidden on that path.
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(VerifyNewPwdResponse verifyNewPwdResponse) {
                        // Success shows a toast and calls onModifySuccess on the view. A plain
                        // failure calls onInputCleared instead.
                        if(verifyNewPwdResponse.isOK()){
                            getUiView().showToast("修改密码成功");
                            ((ModifyPswContract.ModifyPswView) getView()).onModifySuccess();

                        }else if(verifyNewPwdResponse.expire()){
                            // A lapsed session starts a new sign-in and sends bus event 37 to the
                            // view; the input is kept, unlike on the plain failure below.
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            getUiView().showToast(verifyNewPwdResponse.msg);
                            ((ModifyPswContract.ModifyPswView) getView()).onInputCleared();
                        }
                        // Runs after the view callbacks for every answer, success and lapsed
                        // session included, with the raw code and msg strings.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_CHANGE_PWD_SUBMIT, verifyNewPwdResponse.code, verifyNewPwdResponse.msg);
                    }
                });
    }
    /**
     * Must return a ModifyPswContract.Model, since getModel() is cast to it.
     */
    public ModifyPswContract.Model createChangePwdModel(){
        return new VerifyNewPwdModel();
    }
}
