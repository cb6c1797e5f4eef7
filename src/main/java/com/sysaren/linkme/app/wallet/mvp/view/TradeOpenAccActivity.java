/*
 * Lets the user enter a transfer-in amount to open a fund account, shows an estimated daily
 * income, and applies part of a reward balance (the deduction) to lower the amount actually paid.
 * The presenter's queryDeduction result arrives in showDeduction, which stores the balance,
 * threshold and ratio in fields and then calls _refreshPayment. Each edit of the amount and each
 * user toggle of the checkbox also runs _refreshPayment. That method enables or disables the
 * checkbox from the stored state and amount, and calls updateDeduction to fill in
 * deductionAmountNum and the payable amount. The open button passes the amount and
 * deductionAmountNum on to TradeCRSActivity.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.DeductionPresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.DeductionContract;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import java.util.Locale;

/**
 * 基金账户开户
 */
public class TradeOpenAccActivity extends BaseMvpActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, DeductionContract.View {
    private double annualRate;
    private ClearEditText editAmount;
    private TextView lastDailyIncome;
    private TextView openAccButton;
    private TextView lastDailyIncomeUnknownTxt;
    private LinearLayout layoutDailyRate;
    private CheckBox deductionCheckBox;
    private RelativeLayout layoutDeductionAmount;
    private RelativeLayout layoutDeductionContent;
    private ImageView deductionTipIcon;
    private TextView deductionTxt;
    private String totalDeduction;
    /**
     * 当前抵扣金状态，Y为生效
     */
    private String deductionState;
    /**
     * Remaining reward balance parsed from the response, with 0.0 when it cannot be parsed; below
     * 0.01 the deduction views are hidden.
     */
    private double deduction;
    /**
     * Minimum transfer amount, kept as a string, needed before the deduction can be used; it is
     * parsed again on every refresh and also shown in the threshold message.
     */
    private String minDeduc;
    /**
     * Share of the transfer amount that may be covered by the deduction; for example, 0.01 on a
     * 100 transfer gives 1.00.
     */
    private double deducRatio;
    private String deducExpTime;
    private String deducUseTime;

    private TextView actualPaymentAmount;
    private TextView txtDeductionAmount;
    /**
     * Deduction actually applied to the current amount. Every branch of _refreshPayment and
     * updateDeduction resets or sets it, and onClick forwards it only when it is at least 0.01.
     */
    private double deductionAmountNum;
    /**
     * 0:默认选中抵扣金，1：选中抵扣金，2：取消抵扣金
     */
    private int cbState = 0;
    private TextView instructions;
    /**
     * Once set by hideDeduction or showDeductionState, it keeps _refreshPayment from showing the
     * payment layout again. Nothing in this class clears it.
     */
    private boolean isLock = false;

    private class AmountWatcher implements TextWatcher {
        /**
         * Only state 0 is created here, and in that state afterTextChanged also updates the
         * daily-income estimate.
         */
        private int state = -1;

        public AmountWatcher(int state) {
            this.state = state;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //按钮状态
            updateSubmitButton();
            //调_refreshPayment
            _refreshPayment();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (state == 0) {
                // Estimated daily income is amount × annualRate / 365. For example, 10000 at a
                // rate of 0.0365 gives 1.0 before formatting. An amount that cannot be parsed
                // counts as 0.0.
                String lastDailyIncomeStr = StringUtil.getNetvalueFormat(String.valueOf((StringUtil.convertToDouble(editAmount.getText(), 0.0)
                        * StringUtil.convertToDouble(Double.valueOf(annualRate), annualRate)) / 365.0));
                lastDailyIncome.setText(lastDailyIncomeStr);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            // Outside the environment where Environment.isStg() is true, FLAG_SECURE blocks
            // screenshots and display on non-secure screens for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_fund_open_account);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initComp() {
        navigationBar.setTitle(getString(R.string.fund_first_into_title));
        this.lastDailyIncome = findViewById(R.id.tv_fund_daily_rate);
        lastDailyIncomeUnknownTxt = findViewById(R.id.tv_fund_daily_rate_unknown);
        this.layoutDailyRate = findViewById(R.id.ll_fund_daily_rate);
        this.editAmount = findViewById(R.id.edit_fund_open_account_money);
        this.layoutDeductionAmount = findViewById(R.id.view_deduction);
        this.layoutDeductionContent = findViewById(R.id.view_payment);
        this.deductionTxt = findViewById(R.id.tv_deduction_num);
        this.deductionTipIcon = findViewById(R.id.iv_deduction_tip);
        this.txtDeductionAmount = findViewById(R.id.tv_use_deduction);
        this.openAccButton = findViewById(R.id.btn_fund_open_account);
        this.instructions = findViewById(R.id.tv_fund_transfer_in_rule);
        this.deductionCheckBox = findViewById(R.id.cb_use_deduction);
        this.actualPaymentAmount = findViewById(R.id.tv_payment_num);
        /**
         *  自定义2个color的TextView
         */
        SpannableString spannableString = new SpannableString("收益及支持银行，请查看转入说明");
        // Colours characters from index 11 to the end, which is the final "转入说明" part that the
        // click handler opens as a web page.
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0xea, 0x52, 0x1a)), 11, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instructions.setText(spannableString);
    }

    @Override
    protected void initData() {
        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_FIRST_TURN_IN, "");
        // The query result comes back through showDeduction or hideDeduction, and the fields those
        // methods set drive every later refresh.
        subscribe(((DeductionPresenter) getPresenter()).queryDeduction());
    }

    public DeductionPresenter newPresenter() {
        return new DeductionPresenter();
    }

    @Override
    protected void initListener() {
        // initListener uses the views looked up in initComp, so those lookups must have happened
        // first or these calls would hit null views.
        this.editAmount.addTextChangedListener(new AmountWatcher(0));
        instructions.setOnClickListener(this);
        openAccButton.setOnClickListener(this);
        deductionTipIcon.setOnClickListener(this);
        this.deductionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Programmatic changes made while the box is disabled are ignored here, so cbState
                // records only changes made while the deduction is usable. setChecked(true) in
                // _refreshPayment triggers this only when the state really changes, which
                // re-enters _refreshPayment once with cbState 1.
                if (deductionCheckBox.isEnabled()) {
                    if (b) {
                        deductionCheckBox.setBackgroundResource(R.drawable.cb_checked);
                        cbState = 1;
                    } else {
                        deductionCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
                        cbState = 2;
                    }
                    _refreshPayment();
                }
            }
        });
    }

    @Override
    public void showDeduction(final QueryUserDeductionResponse data) {
        totalDeduction = data.data.totalDeduction;
        deductionState = data.data.state;
        deduction = StringUtil.convertToDouble(data.data.deduction, 0.0);
        /**
         * 抵扣金使用门槛
         */
        minDeduc = data.data.minAmount;
        /**
         * 抵扣金使用比例
         */
        deducRatio = StringUtil.convertToDouble(data.data.percent, 0.0);
        deducExpTime = data.data.surplusDay;
        deducUseTime = data.data.nextUseDate;
        // The visibility and text must be set before _refreshPayment, which reads deductionState
        // and isLock to decide what to show for any amount already typed.
        showDeductionState();
        _refreshPayment();
    }

    @Override
    public void hideDeduction() {
        // Hides the deduction views and locks them so that later refreshes do not make the payment
        // layout visible again.
        isLock = true;
        ViewUtil.setVisibility(layoutDeductionAmount, View.GONE);
        ViewUtil.setVisibility(layoutDeductionContent, View.GONE);
    }

    private void showDeductionState() {
        /**
         * 抵扣金总额小于0.01
         */
        if (deduction < 0.01) {
            /**
             * 不再显示抵扣金
             */
            isLock = true;
            ViewUtil.setVisibility(layoutDeductionAmount, View.GONE);
            ViewUtil.setVisibility(layoutDeductionContent, View.GONE);
        }
        /**
         * 抵扣金可用
         */
        else {
            ViewUtil.setVisibility(layoutDeductionAmount, View.VISIBLE);
            if ("Y".equalsIgnoreCase(deductionState)) {
                // When the deduction is active, the remaining balance is shown. Otherwise the text
                // shows the next date it can be used.
                deductionTxt.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deduction));
            } else {
                deductionTxt.setText(String.format(Locale.CHINA, "%s可用", deducUseTime));
            }
        }
    }

    private void updateSubmitButton() {
        String amount = editAmount.getText().toString().trim();
        // An empty string and anything below 0.01 both disable the button. For example, "0.001"
        // stays disabled and "0.01" enables it.
        if (!TextUtils.isEmpty(amount) && StringUtil.convertToDouble(amount, 0.0) >= 0.01) {
            openAccButton.setEnabled(true);
        } else {
            openAccButton.setEnabled(false);
        }
    }

    /**
     * 选择或取消使用抵扣金后, 实际支付金额就计算出来
     *
     * @param totalAmount 输入的转入总金额
     * @param isChecked   是否使用抵扣金
     */
    private void updateDeduction(double totalAmount, boolean isChecked) {
        if (isChecked) {
            // The applied amount is the ratio times the total, rounded to 2 decimals. There are
            // three cases. With ratio 0.01 and total 100, the result is 1.00 against a balance of
            // 5, so 99.00 is payable and 4.00 remains. With ratio 0.1, the result is 10.00, which
            // exceeds the balance, so it is capped at 5. With total 0.2, the result is 0.00, and
            // it falls back to the unchecked path.
            deductionAmountNum = ViewUtil.round(deducRatio * totalAmount, 2).doubleValue();
            /**
             * 计算出来的抵扣金在0.01与剩余鼓励金之间
             */
            if (deductionAmountNum >= 0.01 && deductionAmountNum <= deduction) {
                actualPaymentAmount.setText(String.format(Locale.CHINA, "%.2f", totalAmount - deductionAmountNum));
                String remaining = String.format(Locale.CHINA, "%.2f", deduction - deductionAmountNum);
                deductionTxt.setText(Html.fromHtml("<font color='#181817'>已使用</font>"
                        + "<font color='#ea521a'>" + deductionAmountNum + "元</font>"
                        + "<font color='#181817'>，剩余</font>"
                        + "<font color='#ea521a'>" + remaining + "元</font>"));
            }
            /**
             * 否则使用全部剩余鼓励金
             */
            else if (deductionAmountNum > deduction) {
                deductionAmountNum = deduction;
                actualPaymentAmount.setText(String.format(Locale.CHINA, "%.2f", totalAmount - deductionAmountNum));
                deductionTxt.setText(Html.fromHtml("<font color='#181817'>已使用</font>"
                        + "<font color='#ea521a'>" + String.format(Locale.CHINA, "%.2f", deduction) + "元</font>"
                        + "<font color='#181817'>，剩余</font>"
                        + "<font color='#ea521a'>" + String.format(Locale.CHINA, "%.2f", 0.0F) + "元</font>"));
            } else {
                // A computed deduction below 0.01 is treated as not using it, which resets
                // deductionAmountNum to 0 and shows the full amount.
                updateDeduction(totalAmount, false);
            }
        } else {
            deductionAmountNum = 0.0;
            actualPaymentAmount.setText(String.format(Locale.CHINA, "%.2f", totalAmount));
            deductionTxt.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deduction));
        }
    }

    /**
     * 按照checkbox选择状态刷新显示
     */
    private void _refreshPayment() {
        // 转入金额
        String amount = editAmount.getText().toString().trim();
        double totalAmount = StringUtil.convertToDouble(amount, 0.0);
        // A missing or unparsable threshold becomes 0.0, so any amount of at least 0.01 qualifies.
        double minAmount = StringUtil.convertToDouble(minDeduc, 0.0);
        /**
         * 输入金额大于或等于0.01
         */
        if (totalAmount >= 0.01) {
            /**
             * isLock表示抵扣金为空的情况
             */
            if (isLock) {
                ViewUtil.setVisibility(layoutDeductionContent, View.GONE);
            } else {
                ViewUtil.setVisibility(layoutDeductionContent, View.VISIBLE);
            }
            if ("Y".equalsIgnoreCase(deductionState)) {
                // Below the threshold the checkbox is disabled and nothing is deducted. The user's
                // choice in cbState is kept, so it applies again once the amount reaches the
                // threshold.
                if (totalAmount < minAmount) {
                    this.deductionCheckBox.setEnabled(false);
                    deductionAmountNum = 0.0;
                    this.deductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
                    txtDeductionAmount.setTextColor(Color.parseColor("#999999"));
                    actualPaymentAmount.setText(String.format(Locale.CHINA, "%.2f", totalAmount));
                    deductionTxt.setText(String.format(Locale.CHINA, "存款满%s元才能使用", minDeduc));
                } else {
                    this.deductionCheckBox.setEnabled(true);
                    /**
                     * 0:默认选中抵扣金，1：选中抵扣金，2：取消抵扣金
                     */
                    if (0 == cbState || 1 == cbState) {
                        /**
                         * 默认选中
                         */
                        this.deductionCheckBox.setChecked(true);
                        this.deductionCheckBox.setBackgroundResource(R.drawable.cb_checked);
                        txtDeductionAmount.setTextColor(Color.parseColor("#181817"));
                        updateDeduction(totalAmount, true);
                    } else if (2 == cbState) {
                        /**
                         * 当前没有选中
                         */
                        this.deductionCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
                        txtDeductionAmount.setTextColor(Color.parseColor("#999999"));
                        updateDeduction(totalAmount, false);
                    }
                }
            } else {
                // When the deduction is not active, it is never applied and the full amount is
                // payable.
                this.deductionCheckBox.setEnabled(false);
                deductionAmountNum = 0.0;
                this.deductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
                txtDeductionAmount.setTextColor(Color.parseColor("#999999"));
                actualPaymentAmount.setText(String.format(Locale.CHINA, "%.2f", totalAmount));
            }
        } else {
            // With no valid amount, the payment layout is hidden, the balance or availability text
            // is restored, and the checkbox is disabled so the listener ignores changes.
            txtDeductionAmount.setTextColor(Color.parseColor("#999999"));
            /**
             * 输入金额小于0.01
             */
            ViewUtil.setVisibility(layoutDeductionContent, View.GONE);
            if ("Y".equalsIgnoreCase(deductionState)) {
                deductionTxt.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deduction));
            } else {
                deductionTxt.setText(String.format(Locale.CHINA, "%s可用", deducUseTime));
            }
            this.deductionCheckBox.setEnabled(false);
            this.deductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
            deductionAmountNum = 0.0;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_fund_open_account == v.getId()) {
            String amount = editAmount.getText().toString().trim();
            Intent nextActivity = new Intent(TradeOpenAccActivity.this, TradeCRSActivity.class);
            // Extras are added only when present, so the next screen sees no "inMoney" for an
            // empty field and no "deduc_amount" when nothing is deducted.
            if (!TextUtils.isEmpty(amount)) {
                nextActivity.putExtra("inMoney", amount);
            }
            if (deductionAmountNum >= 0.01) {
                nextActivity.putExtra("deduc_amount", String.valueOf(deductionAmountNum));
            }
            startActivity(nextActivity);
        } else if (R.id.tv_fund_transfer_in_rule == v.getId()) {
            WalletHelper.openWebPage(context, "转入说明", WalletConfig.getInstance().getTransferInRule());
        } else if (v.getId() == R.id.iv_deduction_tip) {
            SpecialDialog mDeductionInstructionsDialog = new SpecialDialog(this);
            mDeductionInstructionsDialog.setTitle(R.string.deduction_instruction);
            mDeductionInstructionsDialog.setMessage(getString(R.string.deduction_instruction_steps));
            mDeductionInstructionsDialog.showOneButton(true);
            mDeductionInstructionsDialog.setCloseButtonInvisible();
            mDeductionInstructionsDialog.setPositiveButton(getString(R.string.fund_im_know_btn));
            mDeductionInstructionsDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        compoundButton.getId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
