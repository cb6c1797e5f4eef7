/*
 * Runs the two network steps of the forgotten-password flow through the model that createSmsModel
 * builds. verifyMobile checks name and id card and, on a good answer, passes the safe code to the
 * view's onIdentityVerified; sendSmsCode requests the SMS with a safe code. Both calls fetch on
 * Schedulers.io(), deliver on the Android main thread, and return the Subscription so the caller
 * can cancel it. Each answer is routed by code: "200" succeeds, "602" starts WalletHelper.login()
 * and sends bus event 37 to the view, and any other code shows the server's msg.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.SmsModel;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSmsContract;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Sends the forgotten-password SMS and checks the user's name and id card. Results go to the
 * ForgetPswSmsContract view.
 */
public class ForgetPswSmsPresenter extends BasePresenter {
    /**
     * Delegates to createSmsModel, so overriding that one method changes the model behind both
     * requests.
     */
    @Override
    public BaseModel createModel() {
        return createSmsModel();
    }

    /**
     * Shows no progress of its own but hides it on every outcome. On success the view gets a
     * toast, then onResult(true, msg), then onSmsSent with the whole response. On a plain failure
     * it gets onResult(false, msg), saveSendTime(0L) and enableRecapture so the user can ask
     * again, and then a toast of msg.
     */
    public Subscription sendSmsCode(String safeCode){
        return ((ForgetPswSmsContract.Model) getModel()).fetchSmsForget(safeCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SendSMSForgetResponse>() {
                    // Left empty because every outcome is already handled in onNext or onError.
                    @Override
                    public void onCompleted() {

                    }

                    // A failed request never reaches onNext, so progress must be hidden here too
                    // or the spinner would stay up.
                    @Override
                    public void onError(Throwable throwable) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(SendSMSForgetResponse sendSMSForgetResponse) {
                        // Hidden before branching, so none of the three outcomes, including the
                        // lapsed session, leaves a spinner behind.
                        getUiView().hideProgress();
                        String msg = sendSMSForgetResponse.msg;
                        if(sendSMSForgetResponse.isOK()){
                            getUiView().showToast("发送验证码成功，请注意查收短信");
                            ((ForgetPswSmsContract.ForgetPswSmsView) getView()).onResult(true,msg);
                            ((ForgetPswSmsContract.ForgetPswSmsView) getView()).onSmsSent(sendSMSForgetResponse);
                        }else if(sendSMSForgetResponse.expire()){
                            // The session has lapsed (code "602"): a new sign-in is started and
                            // the view gets bus event 37, but no onResult call, so its countdown
                            // state is left as it was.
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            ((ForgetPswSmsContract.ForgetPswSmsView) getView()).onResult(false,msg);
                            ((ForgetPswSmsContract.ForgetPswSmsView) getView()).saveSendTime(0L);
                            ((ForgetPswSmsContract.ForgetPswSmsView) getView()).enableRecapture();
                            getUiView().showToast(msg);
                        }
                    }
                });
    }

    /**
     * Shows progress up front. Every path but success hides it again; success leaves it to
     * sendSmsCode.
     */
    public Subscription verifyMobile(String realName,String idCardNo){
        getUiView().showProgress();
        return ((ForgetPswSmsContract.Model) getModel()).verifyMobile(realName,idCardNo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModifyMoblieVerifyResponse>() {
                    @Override
                    public void call(ModifyMoblieVerifyResponse modifyMoblieVerifyResponse) {
                        // Needs both code "200" and a data object; a "200" with null data is not
                        // "602", so it falls to the last branch and shows msg.
                        if(modifyMoblieVerifyResponse.isOK()&&modifyMoblieVerifyResponse.data!=null){
                            // Success needs both mobile and safeCode to be non-empty, and only
                            // then is safeCode handed to onIdentityVerified. Otherwise a generic
                            // system-error toast is shown.
                            if(StringUtil.isEmpty(modifyMoblieVerifyResponse.data.mobile)||StringUtil.isEmpty(
                                    modifyMoblieVerifyResponse.data.safeCode)){
                                // StringUtil.isEmpty also rejects whitespace-only text, so a
                                // safeCode of " " counts as missing here.
                                getUiView().hideProgress();
                                getUiView().showToast("系统异常,请稍后再试");
                            }else{
                                ((ForgetPswSmsContract.ForgetPswSmsView) getView()).onIdentityVerified(modifyMoblieVerifyResponse.data.safeCode);
                            }
                        }else if(modifyMoblieVerifyResponse.expire()){
                            // Same session-lapse handling as in sendSmsCode, with progress hidden
                            // first because this path ends the flow.
                            getUiView().hideProgress();
                            Lg.d("getBankInfo jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            getUiView().hideProgress();
                            getUiView().showToast(modifyMoblieVerifyResponse.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Without this second Action1, RxJava would raise
                    // OnErrorNotImplementedException on a failed request instead of showing the
                    // toast.
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }
                });
    }
    /**
     * Must return a ForgetPswSmsContract.Model, since every getModel() result here is cast to
     * it.
     */
    public ForgetPswSmsContract.Model createSmsModel(){
        return new SmsModel();
    }
}
