package com.sysaren.linkme.app.wallet.mvp.presenter;

import android.os.SystemClock;

import com.sysaren.linkme.app.wallet.UserSessionCache;
import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.FundServiceImpl;
import com.sysaren.linkme.app.wallet.mvp.contract.FundRegisterContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.util.WalletTextUtils;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.FundRegisterResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsVerificationResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Drives fund registration and its SMS step. The infoId kept from a successful SMS response is
 * sent with the later registration.
 */
public class FundSmsPresenter extends BasePresenter {

    /**
     * Null until an SMS response succeeds with data. registerFund sends whatever is stored, null
     * included.
     */
    private Long infoId;
    /**
     * Reset at the start of every send attempt and set only on an OK SMS response, so isSmsSent
     * reflects the latest attempt.
     */
    private boolean smsSent = false;

    @Override
    public BaseModel createModel() {
        return createFundModel();
    }

    public FundRegisterContract.Model createFundModel() {
        return new FundServiceImpl();
    }

    // ==================== Fund Registration ====================

    public Subscription registerFund(String phone, String name, String idcard, String code) {
        getUiView().showLoading();
        // Requests run on the io scheduler and results arrive on the main thread, because every
        // callback touches views. The caller owns the returned Subscription.
        return ((FundRegisterContract.Model) getModel()).fetchFundRegister(infoId, phone, name, idcard, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FundRegisterResponse>() {

            @Override
            public void onCompleted() {
                getUiView().hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                // RxJava does not call onCompleted after onError, so loading must also be hidden
                // here.
                getUiView().hideLoading();
                getUiView().showToast("网络异常，请检查后重试");
            }

            @Override
            public void onNext(FundRegisterResponse response) {
                onRegisterResponse(response);
            }
        });
    }

    private void onRegisterResponse(FundRegisterResponse response) {
        String msg = response.msg;
        if (response.isOK()) {
            ((FundRegisterContract.View) getView()).onBusEvent(new BusEvent(71, null));
            // Stays empty when the response has no data, so showMessage always receives a non-null
            // string.
            String money = "";
            if (response.data != null) {
                money = response.data.fundRedpack;
            }
            ((FundRegisterContract.View) getView()).showMessage(money);
            // The session cache is cleared only after a successful registration.
            UserSessionCache.getInstance().clear();
        } else if (response.expire()) {
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            ((FundRegisterContract.View) getView()).onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 1021 || response.code() == 401 || response.code() == 501 || response.code() == 1022) {
            ((FundRegisterContract.View) getView()).showFieldError(response.code, response.msg);
        } else {
            // Any other code shows the server message unchanged.
            getUiView().showToast(msg);
        }
        // 记录基金验证提交
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_VERIFY_SUBMIT, response.code, msg);
    }

    // ==================== SMS Verification ====================

    public Subscription sendSmsCode(String phone, String idcard, String code, String cardId, String name) {
        // Reset before validation, so an empty phone also leaves smsSent false.
        smsSent = false;
        ((FundRegisterContract.View) getView()).hideLoading12();
        if (StringUtil.isEmpty(phone)) {
            getUiView().showToast("请输入手机号");
            // Returns null when the phone is empty, so callers must handle a null Subscription.
            return null;
        } else {
            ((FundRegisterContract.View) getView()).showLoading6();
            // The countdown starts before the request is sent. elapsedRealtime is unaffected by
            // wall-clock changes. Failure paths restart it with 0L.
            long nowMillis = SystemClock.elapsedRealtime();
            ((FundRegisterContract.View) getView()).startCountdown(nowMillis);
            ((FundRegisterContract.View) getView()).navigateNext();
            return ((FundRegisterContract.Model) getModel()).fetchSmsVerification(phone, idcard, code, cardId, name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SmsVerificationResponse>() {

                @Override
                public void onCompleted() {
                    getUiView().hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    getUiView().hideLoading();
                    getUiView().showToast("网络异常，请检查后重试");
                    ((FundRegisterContract.View) getView()).startCountdown(0L);
                    ((FundRegisterContract.View) getView()).clearInput();
                }

                @Override
                public void onNext(SmsVerificationResponse response) {
                    onSmsResponse(response);
                }
            });
        }
    }

    private void onSmsResponse(SmsVerificationResponse response) {
        String msg = response.msg;
        if (response.isOK()) {
            // This is the only place smsSent becomes true.
            smsSent = true;
            ((FundRegisterContract.View) getView()).showRegisterStatus(true, msg);
            ((FundRegisterContract.View) getView()).showFailure();
            ((FundRegisterContract.View) getView()).setButtonEnabled(false);
            if (response.data != null) {
                // If data is missing, the previous infoId is kept.
                infoId = response.data.infoId;
            }
            getUiView().showToast("短信验证码发送成功，请查收");
        } else if (response.expire()) {
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            ((FundRegisterContract.View) getView()).onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 401 || response.code() == 1022) {
            ((FundRegisterContract.View) getView()).showFieldError(response.code, response.msg);
            ((FundRegisterContract.View) getView()).startCountdown(0L);
            ((FundRegisterContract.View) getView()).showSuccess();
        } else if (response.code() == 501) {
            ((FundRegisterContract.View) getView()).showSmsResult(response.code, response.msg);
        } else {
            ((FundRegisterContract.View) getView()).showRegisterStatus(false, msg);
            ((FundRegisterContract.View) getView()).startCountdown(0L);
            ((FundRegisterContract.View) getView()).showSuccess();
            getUiView().showToast(response.msg);
        }
    }

    // ==================== UI Logic ====================

    public void formatPhoneInput(String contentsBefore, int start) {
        // With start > 0, reaching 3 or 8 chars appends a space so digits group 3-4-4. For
        // example, "138" becomes "138 " with the cursor at 4.
        int len = contentsBefore.length();
        if (start > 0) {
            if (len == 3 || len == 8) {
                ((FundRegisterContract.View) getView()).showRetryInfo(contentsBefore + " ", len + 1);
            } else if (len >= 11) {
                ((FundRegisterContract.View) getView()).showFormattedPhone(checkPhoneNumber(contentsBefore));
            }
        } else if (start == 0) {
            // With start == 0 at length 3 or 8, the last char is dropped and the cursor moves back
            // one.
            if (len > 0 && (len == 3 || len == 8)) {
                ((FundRegisterContract.View) getView()).showRetryInfo(contentsBefore.substring(0, len - 1), len - 1);
            } else if (len < 13) {
                ((FundRegisterContract.View) getView()).showFormattedPhone(checkPhoneNumber(contentsBefore));
            }
        }
    }

    public boolean checkPhoneNumber(CharSequence phone) {
        boolean matched = false;
        // Spaces are stripped first, so "138 1234 5678" counts as 11 digits.
        String phoneVal = phone.toString().replaceAll(" ", "");
        int len = phoneVal.length();
        // Only exactly 11 digits are validated. Any other length returns false without a toast,
        // but still calls clearInput.
        if (len == 11) {
            if (WalletTextUtils.isValidPhone(phoneVal)) {
                matched = true;
            } else {
                getUiView().showToast("请输入正确的手机号");
            }
        }
        if (!matched) {
            ((FundRegisterContract.View) getView()).clearInput();
        }
        return matched;
    }

    public boolean validateSmsInput(String phone, String smsCode) {
        ((FundRegisterContract.View) getView()).hideLoading12();
        if (StringUtil.isEmpty(phone)) {
            getUiView().showToast("请输入手机号");
            return false;
        } else if (phone.length() != 11) {
            getUiView().showToast("请输入正确的手机号");
            return false;
        } else if (StringUtil.isEmpty(smsCode)) {
            getUiView().showToast("请输入验证码");
            return false;
        }
        return true;
    }

    public boolean isSmsSent() {
        return smsSent;
    }
}
