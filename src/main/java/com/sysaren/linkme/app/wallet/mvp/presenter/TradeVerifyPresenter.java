/*
 * Runs the verification step of a trade: it sends an SMS verification code, formats and checks the
 * phone number as it is typed, and submits the fund registration. Both network calls build an
 * observable on the model, run it on the io scheduler and deliver results on the Android main
 * thread. Each result goes to a private handler that picks the view calls from the response state.
 * The two fields link the calls: an OK SMS response with data stores infoId, which openAccount
 * later sends, and sets smsSent, which isCodeSent reports. So openAccount has a non-null infoId
 * only after such an SMS response has arrived.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import android.os.SystemClock;

import com.sysaren.linkme.app.wallet.UserSessionCache;
import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.FundServiceImpl;
import com.sysaren.linkme.app.wallet.mvp.contract.TradeVerifyContract;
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

public class TradeVerifyPresenter extends BasePresenter {

    /**
     * Null until an SMS response succeeds with data. openAccount sends whatever is stored, null
     * included.
     */
    private Long infoId;
    /**
     * Reset at the start of every send attempt and set only on an OK SMS response, so isCodeSent
     * reflects the latest attempt.
     */
    private boolean smsSent = false;

    @Override
    public BaseModel createModel() {
        // The casts to TradeVerifyContract.Model in openAccount and sendVerifyCode rely on the
        // model created here implementing that interface.
        return createFundModel();
    }

    public TradeVerifyContract.Model createFundModel() {
        return new FundServiceImpl();
    }

    // ==================== Fund Registration ====================

    public Subscription openAccount(String money, String tradePassword, String deducAmount, String smsCode) {
        // Loading is shown before subscribing and hidden in both onCompleted and onError, so a
        // failed request still clears it. The returned Subscription lets the caller unsubscribe.
        getUiView().showLoading();
        return ((TradeVerifyContract.Model) getModel()).fetchFundRegister(infoId, money, tradePassword, deducAmount, smsCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FundRegisterResponse>() {

            @Override
            public void onCompleted() {
                getUiView().hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                getUiView().hideLoading();
                getUiView().showToast("网络异常，请检查后重试");
            }

            @Override
            public void onNext(FundRegisterResponse response) {
                onRegisterResponse(response);
            }
        });
    }

    /**
     * Exactly one of the four branches reacts to the response, and the tracking record after them
     * runs for every response, whatever its outcome.
     */
    private void onRegisterResponse(FundRegisterResponse response) {
        String msg = response.msg;
        if (response.isOK()) {
            getView().onBusEvent(new BusEvent(71, null));
            // Starts empty so goToResult still gets a value when the OK response carries no data.
            String money = "";
            if (response.data != null) {
                money = response.data.fundRedpack;
            }
            ((TradeVerifyContract.TradeVerifyView) getView()).goToResult(money);
            // The cached session is cleared only after a successful registration; the other
            // branches leave it alone.
            UserSessionCache.getInstance().clear();
        } else if (response.expire()) {
            // On an expired session the view gets a toast, login is started and bus event 37 is
            // posted; no result page or dialog is shown.
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 1021 || response.code() == 401 || response.code() == 501 || response.code() == 1022) {
            ((TradeVerifyContract.TradeVerifyView) getView()).showErrorDialog(response.code, response.msg);
        } else {
            // Any response that is neither OK nor expired, and whose code is not 1021, 401, 501 or
            // 1022, ends here as a plain toast of the server message.
            getUiView().showToast(msg);
        }
        // 记录基金验证提交
        TrackingUtil.recordActionWithMsg(DataRecordType.Actions.WALLET_VERIFY_SUBMIT, response.code, msg);
    }

    // ==================== SMS Verification ====================

    public Subscription sendVerifyCode(String phone, String cardNo, String bankSerial, String holderName, String idCardNo) {
        // Cleared before the empty-phone check, so even an attempt that returns early leaves
        // isCodeSent false until a later OK response.
        smsSent = false;
        ((TradeVerifyContract.TradeVerifyView) getView()).clearFocus();
        if (StringUtil.isEmpty(phone)) {
            getUiView().showToast("请输入手机号");
            // Returns null instead of a Subscription, and no request, countdown or send time is
            // started.
            return null;
        } else {
            ((TradeVerifyContract.TradeVerifyView) getView()).disableGetCode();
            // The send time and countdown are set before the request goes out. onError, codes 401
            // and 1022 and the generic failure branch write 0 back through saveSendTime so the
            // code can be requested again; the expired and 501 branches leave it as set.
            long nowMillis = SystemClock.elapsedRealtime();
            ((TradeVerifyContract.TradeVerifyView) getView()).saveSendTime(nowMillis);
            ((TradeVerifyContract.TradeVerifyView) getView()).startCountdown();
            return ((TradeVerifyContract.Model) getModel()).fetchSmsVerification(phone, cardNo, bankSerial, holderName, idCardNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SmsVerificationResponse>() {

                @Override
                public void onCompleted() {
                    getUiView().hideLoading();
                }

                @Override
                public void onError(Throwable e) {
                    // Besides the toast, the send time is zeroed and the get-code control shown
                    // again, undoing the setup done before the request.
                    getUiView().hideLoading();
                    getUiView().showToast("网络异常，请检查后重试");
                    ((TradeVerifyContract.TradeVerifyView) getView()).saveSendTime(0L);
                    ((TradeVerifyContract.TradeVerifyView) getView()).showGetCode();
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
            smsSent = true;
            ((TradeVerifyContract.TradeVerifyView) getView()).showSmsSendResult(true, msg);
            ((TradeVerifyContract.TradeVerifyView) getView()).focusCodeInput();
            ((TradeVerifyContract.TradeVerifyView) getView()).setPhoneEnabled(false);
            // An OK response without data keeps whatever infoId an earlier attempt stored.
            if (response.data != null) {
                infoId = response.data.infoId;
            }
            getUiView().showToast("短信验证码发送成功，请查收");
        } else if (response.expire()) {
            Lg.d("dealHttp jsessionId 过期, 需要做持续登录...");
            getUiView().showToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            getView().onBusEvent(new BusEvent(37, null));
        } else if (response.code() == 401 || response.code() == 1022) {
            ((TradeVerifyContract.TradeVerifyView) getView()).showErrorDialog(response.code, response.msg);
            ((TradeVerifyContract.TradeVerifyView) getView()).saveSendTime(0L);
            ((TradeVerifyContract.TradeVerifyView) getView()).enableRecapture();
        } else if (response.code() == 501) {
            ((TradeVerifyContract.TradeVerifyView) getView()).showDialogWithCallback(response.code, response.msg);
        } else {
            ((TradeVerifyContract.TradeVerifyView) getView()).showSmsSendResult(false, msg);
            ((TradeVerifyContract.TradeVerifyView) getView()).saveSendTime(0L);
            ((TradeVerifyContract.TradeVerifyView) getView()).enableRecapture();
            // Unlike the other branches, this one both updates the inline send result and shows
            // the server message as a toast.
            getUiView().showToast(response.msg);
        }
    }

    // ==================== UI Logic ====================

    public void formatPhone(String contentsBefore, int start) {
        // Example with start above 0: reaching "138" (length 3) refills the field as "138 " with
        // the cursor at 4, and "138 1234" (length 8) becomes "138 1234 ", so a full number reads
        // "138 1234 5678", 13 characters. From length 11 up, only isPhoneValid decides whether
        // get-code is enabled.
        int len = contentsBefore.length();
        if (start > 0) {
            if (len == 3 || len == 8) {
                ((TradeVerifyContract.TradeVerifyView) getView()).fillPhone(contentsBefore + " ", len + 1);
            } else if (len >= 11) {
                ((TradeVerifyContract.TradeVerifyView) getView()).setGetCodeEnabled(isPhoneValid(contentsBefore));
            }
        } else if (start == 0) {
            // With start at 0 and length 3 or 8, the last character is dropped and the cursor
            // moved to the new end. Other lengths under 13 rerun the validity check.
            if (len > 0 && (len == 3 || len == 8)) {
                ((TradeVerifyContract.TradeVerifyView) getView()).fillPhone(contentsBefore.substring(0, len - 1), len - 1);
            } else if (len < 13) {
                ((TradeVerifyContract.TradeVerifyView) getView()).setGetCodeEnabled(isPhoneValid(contentsBefore));
            }
        }
    }

    public boolean isPhoneValid(CharSequence phone) {
        boolean matched = false;
        // Spaces inserted by formatPhone are removed first, so "138 1234 5678" is checked as the
        // 11 digits "13812345678".
        String phoneVal = phone.toString().replaceAll(" ", "");
        int len = phoneVal.length();
        // Only exactly 11 digits are validated. Any other length returns false without a toast,
        // but still calls showGetCode.
        if (len == 11) {
            if (WalletTextUtils.isValidPhone(phoneVal)) {
                matched = true;
            } else {
                getUiView().showToast("请输入正确的手机号");
            }
        }
        if (!matched) {
            ((TradeVerifyContract.TradeVerifyView) getView()).showGetCode();
        }
        return matched;
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast. clearFocus runs
     * first in every case.
     */
    public boolean checkInput(String phone, String smsCode) {
        ((TradeVerifyContract.TradeVerifyView) getView()).clearFocus();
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

    public boolean isCodeSent() {
        return smsSent;
    }
}
