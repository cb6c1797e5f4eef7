/*
 * Handles the card-verification step of opening an account. It looks up which bank a card belongs
 * to, requests the SMS code for opening the account, and checks the holder name and ID number
 * locally. Both network calls show a loading view before subscribing and hide it in both their
 * result and error actions. Work runs on the IO scheduler and results arrive on the main thread.
 * Response codes here are compared as strings against response.code. validateCardHolder runs
 * synchronously and stops at the first rule that fails.
 */
package com.sysaren.linkme.app.wallet.mvp.presenter;

import com.sysaren.linkme.app.wallet.mvp.BaseModel;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.bankcard.BankInfoApi;
import com.sysaren.linkme.app.wallet.mvp.contract.OpenAccountSmsContract;
import com.sysaren.linkme.app.wallet.util.WalletValidator;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BankVerifyPresenter extends BasePresenter {

    @Override
    public BaseModel createModel() {
        // Delegates to createBankVerifyModel; the result is cast to OpenAccountSmsContract.Model
        // in both request methods.
        return createBankVerifyModel();
    }

    public Subscription getBankInfo(String cardNo) {
        // The Action1 subscribe form has no onCompleted, so hideLoading is called inside the
        // result action and the error action instead.
        getUiView().showLoading();
        return ((OpenAccountSmsContract.Model) getModel()).fetchBankInfo(cardNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BankInfoResponse>() {
                    @Override
                    public void call(BankInfoResponse response) {
                        getUiView().hideLoading();
                        // Success needs both isOK() and non-null data. The view first gets the
                        // bank serial, then showStatus(true, true, bankName). Code "2000" instead
                        // gives showStatus(true, false, "").
                        if (response.isOK() && response.data != null) {
                            ((OpenAccountSmsContract.View) getView()).showBankSerial(response.data.bankSerial);
                            ((OpenAccountSmsContract.View) getView()).showStatus(true, true, response.data.bankName);
                        } else if ("2000".equals(response.code)) {
                            ((OpenAccountSmsContract.View) getView()).showStatus(true, false, "");
                        } else if ("602".equals(response.code)) {
                            // Session expiry is detected here by the literal code "602" rather
                            // than by response.expire(). The status is reset to (false, false, "")
                            // before bus event 37 is posted.
                            Lg.d("getBankInfo jsessionId 过期, 需要做持续登录...");
                            getUiView().showMessage("登录凭证过期，请稍后再试");
                            WalletHelper.login();
                            ((OpenAccountSmsContract.View) getView()).showStatus(false, false, "");
                            getView().onBusEvent(new BusEvent(37, null));
                        } else if ("693".equals(response.code)) {
                            //输入的金额超出限额，请重新输入
                            getUiView().showMessage("您输入的金额超出限额，请重新输入");
                        } else if (!"704".equals(response.code)) {
                            ((OpenAccountSmsContract.View) getView()).showStatus(false, false, "");
                            getUiView().showMessage(response.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideLoading();
                        // A network failure shows a generic message and does not touch the status
                        // display.
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    /**
     * The inputs are final so the success action can pass them on to showOpenAccountSms together
     * with the response.
     */
    public Subscription sendVerifySms(final String bankSerial, final String cardNo, final String holderName,
                                      final String idCardNo, final String mobile) {
        getUiView().showLoading();
        return ((OpenAccountSmsContract.Model) getModel()).submitOpenAccountSms(bankSerial, cardNo, holderName, idCardNo, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SmsOPenAccResponse>() {
                    @Override
                    public void call(SmsOPenAccResponse response) {
                        getUiView().hideLoading();
                        // The raw string code is used for the exclusion checks below.
                        String code = response.code;
                        // On success the view receives the response along with the card number,
                        // holder name, ID number and mobile that were submitted.
                        if (response.isOK() && response.data != null) {
                            ((OpenAccountSmsContract.View) getView()).showOpenAccountSms(response, cardNo, holderName, idCardNo, mobile);
                        } else {
                            if (response.expire()) {
                                Lg.d("sendFundMs jsessionId 过期, 需要做持续登录...");
                                getUiView().showMessage("登录凭证过期，请稍后再试");
                                WalletHelper.login();
                                getView().onBusEvent(new BusEvent(37, null));
                            } else if (!"401".equals(code) && !"501".equals(code) && !"1022".equals(code)) {
                                getUiView().showMessage(response.msg);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getUiView().hideLoading();
                        getUiView().showMessage("网络异常，请检查后重试");
                    }
                });
    }

    /**
     * Checks are made in a fixed order, and the first failure shows a message, focuses the ID card
     * input and returns false. showToast only controls the two empty-field messages; the format
     * failures always show their message. An empty holder name also moves focus to the ID card
     * input.
     */
    public boolean validateCardHolder(String cardHolder, String idCardNo, boolean showToast) {
        if (StringUtil.isEmpty(cardHolder)) {
            if (showToast) {
                getUiView().showMessage("持卡人不能为空");
            }
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else if (StringUtil.isEmpty(idCardNo)) {
            if (showToast) {
                getUiView().showMessage("身份证不能为空");
            }
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else if (!WalletValidator.isChineseName(cardHolder)) {
            getUiView().showMessage("请输入符合规范的中文姓名");
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else if (StringUtil.length(idCardNo) != 15 && StringUtil.length(idCardNo) != 18) {
            getUiView().showMessage("请使用二代身份证");
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else if (StringUtil.length(idCardNo) <= 15 &&
                !StringUtil.isNumeric(idCardNo.substring(0, StringUtil.length(idCardNo)))) {
            getUiView().showMessage("身份证号格式不正确");
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else if (StringUtil.length(idCardNo) > 15 &&
                !StringUtil.isNumeric(idCardNo.substring(0, StringUtil.length(idCardNo) - 1))) {
            getUiView().showMessage("身份证格式不正确");
            ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
            return false;
        } else {
            // If WalletValidator.isValidIdCard throws, the exception is logged and isValidIdCard
            // stays false, so the number is rejected with the format message.
            boolean isValidIdCard = false;
            try {
                isValidIdCard = WalletValidator.isValidIdCard(idCardNo);
            } catch (Exception e) {
                Lg.w(e);
            }
            if (!isValidIdCard) {
                getUiView().showMessage("身份证格式不正确");
                ((OpenAccountSmsContract.View) getView()).focusIdCardInput();
                return false;
            }
        }

        // Reached only when every check has passed.
        return true;
    }

    public OpenAccountSmsContract.Model createBankVerifyModel() {
        // The returned BankInfoApi must implement OpenAccountSmsContract.Model for the casts above
        // to work.
        return new BankInfoApi();
    }
}
