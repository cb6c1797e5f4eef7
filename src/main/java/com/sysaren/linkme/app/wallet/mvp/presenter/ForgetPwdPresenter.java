/*
 * Drives the forgotten-password flow: verify identity, request an SMS code, then hand all
 * collected values to the view, plus a separate card-holder name lookup. verifyMobile stores
 * realName and idCardNo, and on a good response stores mobile and safeCode before calling
 * onIdentityVerified. sendSmsCode later reads those fields for showModifyResult, so any field
 * verifyMobile has not yet set is passed as null. Each call uses the AccountVerifyModel from
 * createModel, runs on an io thread and handles results on the main thread. Expired sessions
 * toast, start WalletHelper.login and post bus event 37.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.AccountVerifyModel;
import com.sysaren.linkme.app.wallet.mvp.contract.ModifyMobileContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.biswallet.resp.ModifyMoblieVerifyResponse;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForgetPwdPresenter extends BasePresenter {
    // kept from verifyMobile and handed on once the SMS step succeeds
    private String safeCode;
    /**
     * Set from the verify response.
     */
    private String mobile;
    /**
     * Stored by verifyMobile before its request and read back by sendSmsCode for showModifyResult.
     */
    private String idCardNo;
    private String realName;

    @Override
    public BaseModel createModel() {
        return createForgetPwdModel();
    }

    /**
     * The safe code is only sent to the server. The view is handed the stored mobile.
     */
    public Subscription sendSmsCode(String safeCode){
        // There is no showProgress here. The progress left up by a successful verifyMobile is
        // hidden in onError or onNext, and onCompleted does nothing.
        return ((ModifyMobileContract.Model) getModel()).fetchSmsForget(safeCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SendSMSForgetResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }

                    @Override
                    public void onNext(SendSMSForgetResponse sendSMSForgetResponse) {
                        getUiView().hideProgress();
                        // msg feeds both the failure toast and the tracking record at the end.
                        String msg = sendSMSForgetResponse.msg;
                        if(sendSMSForgetResponse.isOK()){
                            // With data present the view gets the stored realName, idCardNo,
                            // mobile and safeCode plus the new token. Missing data gets a system
                            // error toast instead.
                            if(sendSMSForgetResponse!=null&&sendSMSForgetResponse.data!=null){
                                ((ModifyMobileContract.View) getView()).showModifyResult(realName,idCardNo,mobile, ForgetPwdPresenter.this.safeCode, sendSMSForgetResponse.data.token);
                            }else{
                                getUiView().showToast("系统异常,请稍后再试");
                            }
                        }else if(sendSMSForgetResponse.expire()){
                            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            getUiView().showToast(msg);
                        }
                        // Recorded for every response branch, success included, but not for
                        // onError.
                        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_FORGET_PWD_NEXT, sendSMSForgetResponse.code, msg);
                    }
                });
    }

    /**
     * Shows progress. The success path leaves it showing for the SMS request; every other path
     * hides it.
     */
    public Subscription verifyMobile(String realName,String idCardNo){
        getUiView().showProgress();
        // Saved before the request, so these fields keep the new values even when verification
        // fails.
        this.realName = realName;
        this.idCardNo = idCardNo;
        return ((ModifyMobileContract.Model) getModel()).verifyModifiedMobile(realName,idCardNo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModifyMoblieVerifyResponse>() {
                    @Override
                    public void call(ModifyMoblieVerifyResponse modifyMoblieVerifyResponse) {
                        // Success needs isOK and non-null data. A response with isOK but null data
                        // falls through to the expire check.
                        if(modifyMoblieVerifyResponse.isOK()&&modifyMoblieVerifyResponse.data!=null){
                            // These overwrite any earlier values each time verification succeeds.
                            mobile = modifyMoblieVerifyResponse.data.mobile;
                            safeCode = modifyMoblieVerifyResponse.data.safeCode;
                            // Both values must be non-empty, and only then does safeCode go to
                            // onIdentityVerified.
                            if(StringUtil.isEmpty(mobile)||StringUtil.isEmpty(
                                    safeCode)){
                                // An empty mobile or safeCode is treated as a system error even
                                // though isOK was true.
                                getUiView().hideProgress();
                                getUiView().showToast("系统异常,请稍后再试");
                                TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_FORGET_PWD_NEXT, modifyMoblieVerifyResponse.code, modifyMoblieVerifyResponse.msg);
                            }else{
                                ((ModifyMobileContract.View) getView()).onIdentityVerified(safeCode);
                            }
                        }else if(modifyMoblieVerifyResponse.expire()){
                            getUiView().hideProgress();
                            Lg.d("getBankInfo jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            // Tracking is recorded in every non-success branch of this handler.
                            // The success branch records nothing here, and its outcome is tracked
                            // only by sendSmsCode's response.
                            TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_FORGET_PWD_NEXT, modifyMoblieVerifyResponse.code, modifyMoblieVerifyResponse.msg);
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            getUiView().hideProgress();
                            getUiView().showToast(modifyMoblieVerifyResponse.msg);
                            TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_FORGET_PWD_NEXT, modifyMoblieVerifyResponse.code, modifyMoblieVerifyResponse.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors toast without a tracking record and leave the stored name
                        // and id values in place.
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                    }
                });
    }
    /**
     * Typed as ModifyMobileContract.Model, which every getModel cast in this class expects.
     */
    public ModifyMobileContract.Model createForgetPwdModel(){
        return new AccountVerifyModel();
    }
    /**
     * Independent of the verify and SMS steps, it fetches the card holder's customerAppellation.
     * Every failure, including expiry and network errors, ends in onCardUserNameFailed.
     */
    public Subscription loadCardUserName(){
        getUiView().showProgress();
        return ((ModifyMobileContract.Model) getModel()).fetchCardUserName()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CardUserNameResponse>() {
                    @Override
                    public void call(CardUserNameResponse cardUserNameResponse) {
                        // Progress is hidden first, so every branch below runs with it already
                        // cleared.
                        getUiView().hideProgress();
                        if(cardUserNameResponse.isOK()&&cardUserNameResponse.data!=null){
                            ((ModifyMobileContract.View) getView()).showCardHolderName(cardUserNameResponse.data.customerAppellation);
                        }else if(cardUserNameResponse.expire()){
                            Lg.d("loadNameInBankInfo jsessionId 过期, 需要做持续登录...");
                            getUiView().showToast("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            ((ModifyMobileContract.View) getView()).onCardUserNameFailed();
                            getView().onBusEvent(new BusEvent(37,null));
                        }else{
                            getUiView().showToast(cardUserNameResponse.msg);
                            ((ModifyMobileContract.View) getView()).onCardUserNameFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideProgress();
                        getUiView().showToast("网络异常，请检查后重试");
                        ((ModifyMobileContract.View) getView()).onCardUserNameFailed();
                    }
                });
    }
}
