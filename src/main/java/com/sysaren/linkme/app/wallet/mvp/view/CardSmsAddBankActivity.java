/*
 * SMS verification screen shared by two callers, each built by one of the static factories. One
 * passes TradeAddAndPayActivity.TAG with an AccountAndPayInfo; the other passes
 * CardAddActivity.TAG with a BankInfo. initData reads the source and its matching extra.
 * requestSubscription and submitVerifyCode branch on the same source to pick which presenter call
 * sends the SMS and which one submits the code. A successful result sends bus event 39 with an
 * empty Bundle.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardSmsPresenter;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.bean.AccountAndPayInfo;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.widget.ToastUtil;

import rx.Subscription;

/**
 * 增加银行卡-短信验证界面.
 */
public class CardSmsAddBankActivity extends MobileVerifyActivity implements CardSmsContract.View {
    private String source;
    private AccountAndPayInfo payInfo;
    private BankInfo bankInfo;

    /**
     * 根据支付信息进行短信验证
     */
    public static Intent createIntentWithPayInfo(Context context, String source, AccountAndPayInfo payInfo) {
        Intent intent = new Intent(context, CardSmsAddBankActivity.class);
        intent.putExtra("extra_source", source);
        intent.putExtra("extra_pay_info", payInfo);
        return intent;
    }

    /**
     * 新增银行卡的短信验证
     */
    public static Intent createIntentWithBankInfo(Context context, String source, BankInfo bankInfo) {
        Intent intent = new Intent(context, CardSmsAddBankActivity.class);
        intent.putExtra("extra_source", source);
        intent.putExtra("extra_bank_info", bankInfo);
        return intent;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void showResult(Object data) {
        // The Bundle is empty but non-null, which CardChangeActivity treats as a request to reload
        // its card list rather than to finish.
        sendBusEvent(new BusEvent(39, new Bundle()));
    }

    @Override
    public void showToast(String text) {
        ToastUtil.toastWithIcon(context, text, R.drawable.fund_toast_success);
    }

    @Override
    protected Subscription requestSubscription() {
        // Any source other than the two known tags yields no subscription.
        Subscription subscription = null;
        if (TradeAddAndPayActivity.TAG.equals(source)) {
            subscription = ((CardSmsPresenter) getPresenter()).sendOpenAccountSms(payInfo);
        } else if (CardAddActivity.TAG.equals(source)) {
            subscription = ((CardSmsPresenter) getPresenter()).sendAddBankCardSms(bankInfo);
        }
        return subscription;
    }

    @Override
    protected void submitVerifyCode() {
        String code = codeEdit.getText().toString().trim();
        loseFocus(codeEdit);
        // A code that is blank after trimming only shows a toast. If the info object for the
        // source is missing, nothing is submitted.
        if (TextUtils.isEmpty(code)) {
            showAppToast("请输入验证码");
        } else {
            if (TradeAddAndPayActivity.TAG.equals(source)) {
                if (payInfo != null) {
                    subscribe(((CardSmsPresenter) getPresenter()).openAccountAndPay(code, payInfo));
                }
            } else if (CardAddActivity.TAG.equals(source)) {
                if (bankInfo != null) {
                    subscribe(((CardSmsPresenter) getPresenter()).addBankCard(code, bankInfo));
                }
            }
        }
    }

    public CardSmsPresenter newPresenter() {
        return new CardSmsPresenter();
    }

    @Override
    protected void initComp() {
        super.initComp();
        submitView.setText(R.string.next);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String mobile = null;
        source = intent.getStringExtra("extra_source");
        // Title and mobile depend on the caller; an unknown source leaves both unset, so no tip is
        // written.
        if (TradeAddAndPayActivity.TAG.equals(source)) {
            navigationBar.setTitle(R.string.fund_bank_verify);
            payInfo = intent.getParcelableExtra("extra_pay_info");
            if (payInfo != null) {
                mobile = payInfo.handset;
            }
        } else if (CardAddActivity.TAG.equals(source)) {
            navigationBar.setTitle(R.string.fund_add_bank_card_title);
            bankInfo = intent.getParcelableExtra("extra_bank_info");
            if (bankInfo != null) {
                mobile = bankInfo.mobile;
            }
        }
        // The tip shows the last four characters of the mobile, e.g. 12345678901 gives 8901.
        // Numbers of four or fewer characters are shown whole.
        if (!TextUtils.isEmpty(mobile)) {
            String last4Digits = mobile;
            int len = mobile.length();
            if (len > 4) {
                last4Digits = mobile.substring(len - 4, len);
            }
            tipsText.setText(getString(R.string.fund_mobile_verify_tips, last4Digits));
        }
    }
}
