/*
 * Runs the screen that moves money from a bound bank card into a fund, with an optional deduction
 * credit. initData asks the presenter for bank cards, and showBankList picks one and then requests
 * deduction data. showDeduction, showDeductionError or hideDeduction set the shared deduction
 * fields. refreshAmountView then recomputes the payable amount and the commit button's state after
 * each amount edit, checkbox toggle, card change or deduction result. Commit opens a password
 * dialog whose completion submits the transfer, and showTurnInResult hands the outcome to a result
 * screen, posts bus event 72 and closes this one.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnInContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.TurnInPresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.DateFormatUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.app.wallet.widget.dialog.PayPasswordDialog;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.QueryUserDeductionResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnInResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 基金转入页面
 * 带转入抵扣
 */

public class TradeTurnInActivity extends BaseMvpActivity implements View.OnClickListener, TurnInContract.View, IndexedTextWatcher.TextChangeCallback {

    /**
     * Copied from paymentNumText at commit time, so the password dialog shows the amount after
     * deduction, not the typed amount.
     */
    private String payAmount;//支付金额
    /**
     * Only overwritten when the chosen card carries a non-null id, so otherwise the previous
     * card's id stays and is sent with the next submission.
     */
    private String cashAccountId;//资金账户ID
    /**
     * Created anew on every commit click; resetPasswordInput and dismissPasswordDialog dereference
     * it directly, so they depend on a commit click having happened first.
     */
    private PayPasswordDialog payPasswordDialog;

    /**
     * Formatted dates taken from the chosen card; refreshYieldTips decides from these two strings
     * whether the tips layout stays visible.
     */
    private String yieldValidText;
    private String yieldArriveText;
    /**
     * Set true by refreshDeduction when the balance is below 0.01, by showDeductionError and by
     * hideDeduction; while true, refreshAmountView keeps paymentView hidden.
     */
    private boolean deductionDisabled = false;//转入是否能够使用抵扣金
    /**
     * Only showDeductionError sets it true; it stops the empty-amount branch of refreshAmountView
     * from overwriting the error text with the next-use date.
     */
    private boolean deductionError = false;//获取转入抵扣信息是否出错
    /**
     * 抵扣金勾选状态
     * 0：默认状态（勾选状态）
     * 1：手动勾选
     * 2：手动取消勾选
     */
    private int deductionCheckState = 0;

    private RelativeLayout successView;
    private RelativeLayout deductionView;
    private RelativeLayout paymentView;
    private ImageView deductionTipIcon;
    private TextView deductionNumText;
    private CheckBox useDeductionCheckBox;
    private TextView paymentNumText;
    private TextView useDeductionText;

    private View netErrView;
    private TextView refreshView;
    private RelativeLayout inBankCardInfoLayout;
    private NetworkImageView bankIconView;
    private TextView bankNameText;
    private TextView bankCardNumText;
    private TextView outMoneyLimitText, commitButton;
    private ClearEditText moneyEdit;
    private LinearLayout turnInTipsLayout;
    private TextView turnInDayText, getPayText, ruleText, singleLimitText;
    /**
     * Rebuilt and sorted on every showBankList call; onActivityResult replaces its contents with
     * the single card the user picked.
     */
    private List<BindBankResponse.DataBean> bankList;
    private RelativeLayout bankCardInfoLayout;
    private TextView addBankPrompt;
    /**
     * Stays 0 until a card supplies all three limits, and with 0 any payable amount of 0.01 or
     * more counts as over the limit, so commit stays disabled.
     */
    private double singleLimit;//单笔限额
    private String totalDeduction;//总抵扣金额
    private boolean hasBankCard = false;

    /**
     * Compared case-insensitively with "Y"; any other value means the credit is not usable now and
     * nextUseDate is shown instead.
     */
    private String deductionState;//抵扣金状态
    /**
     * deductionPercent is the fraction of the typed amount that may be covered, before capping at
     * deductionBalance.
     */
    private double deductionBalance, deductionPercent;//抵扣余额和抵扣比例
    /**
     * Kept as text and parsed with a fallback of 0 in refreshAmountView; resetDeduction sets it to
     * "0", so no minimum applies after a reset.
     */
    private String minAmount;//抵扣最小额度
    private String surplusDay;//剩余天数
    /**
     * Sent to the presenter as a string when the password is complete, and turned into the
     * "use_deduc" flag of the result screen.
     */
    private double useDeductionAmount;//使用抵扣金金额
    private String nextUseDate;

    /**
     * Computes the credit to use and fills the payment and deduction labels. Example with percent
     * 0.05 and balance 5: money 100 gives 5.00, within balance, so pay 95.00 and 0.00 left; money
     * 200 gives 10 > 5, so it is capped at 5 and pay is 195.00.
     */
    private void showDeductionAmount(double money, boolean useDeduction) {
        if (useDeduction) {
            // Rounded to two decimals before the range checks, so an amount such as 0.1 × 0.01 =
            // 0.001 becomes 0.00 and falls to the no-deduction branch.
            useDeductionAmount = ViewUtil.round(deductionPercent * money, 2).doubleValue();
            // The paid and remaining figures are formatted to two decimals, while the used figure
            // is appended from the double as it stands.
            if (useDeductionAmount >= 0.01 && useDeductionAmount <= deductionBalance) {//使用抵扣金
                paymentNumText.setText(String.format(Locale.CHINA, "%.2f", money - useDeductionAmount));
                String deductionLeft = String.format(Locale.CHINA, "%.2f", deductionBalance - useDeductionAmount);
                String deductionHtml = "<font color='#181817'>已使用</font><font color='#ea521a'>" + useDeductionAmount + "元</font>"
                        + "<font color='#181817'>，剩余</font><font color='#ea521a'>" + deductionLeft + "元</font>";
                deductionNumText.setText(Html.fromHtml(deductionHtml));
            } else if (useDeductionAmount > deductionBalance) {
                useDeductionAmount = deductionBalance;
                paymentNumText.setText(String.format(Locale.CHINA, "%.2f", money - useDeductionAmount));
                String deductionHtml = "<font color='#181817'>已使用</font><font color='#ea521a'>" + String.format(Locale.CHINA, "%.2f", deductionBalance) + "元</font>"
                        + "<font color='#181817'>，剩余</font><font color='#ea521a'>" + String.format(Locale.CHINA, "%.2f", 0f) + "元</font>";
                deductionNumText.setText(Html.fromHtml(deductionHtml));
            } else {
                // Below 0.01 nothing is deducted.
                showDeductionAmount(money, false);
            }
        } else {
            // Clears the credit so submission and the result flag see no deduction; %s prints the
            // balance in double form, e.g. "5.0".
            useDeductionAmount = 0;
            paymentNumText.setText(String.format(Locale.CHINA, "%.2f", money));
            deductionNumText.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deductionBalance));
        }
    }

    /**
     * A null card switches the row to the add-card prompt instead of card details.
     */
    private void showBankCard(BindBankResponse.DataBean dataBean) {
        if (dataBean != null) {
            fillBankCard(dataBean);
        } else {
            showAddBankCard();
        }
    }

    /**
     * Fills the card row and limits, then recomputes amounts because singleLimit may have changed.
     */
    private void fillBankCard(BindBankResponse.DataBean dataBean) {
        addBankPrompt.setVisibility(View.GONE);
        bankCardInfoLayout.setVisibility(View.VISIBLE);
        String bankLogoUrl = dataBean.icon;
        String bankName = dataBean.bankName;
        String bankCardNum = dataBean.bankAcco;

        // Default and error images are only set when a logo URL exists; without one the view keeps
        // whatever images it last had.
        if (bankLogoUrl != null) {
            bankIconView.setDefaultImageResId(R.drawable.icon_bank_default);
            bankIconView.setErrorImageResId(R.drawable.icon_bank_default);
            bankIconView.setImageUrl(bankLogoUrl, ImageCacheManager.getInstance().getImageLoader());
        }
        if (bankName != null) {
            bankNameText.setText(bankName);
        }
        if (bankCardNum != null) {
            // The last four characters; a shorter number is shown whole.
            String finalNumStr = bankCardNum.substring(Math.max(0, bankCardNum.length() - 4), bankCardNum.length());
            bankCardNumText.setText("(尾号" + finalNumStr + ")");
        }
        // The tips layout is made visible here on either date; refreshYieldTips later hides it
        // again if both strings are empty.
        if (dataBean.yieldValidDate != null) {
            ViewUtil.setVisibility(turnInTipsLayout, View.VISIBLE);
            yieldValidText = DateFormatUtil.formatDate(dataBean.yieldValidDate);
        }
        if (dataBean.yieldToAccountDate != null) {
            ViewUtil.setVisibility(turnInTipsLayout, View.VISIBLE);
            yieldArriveText = DateFormatUtil.formatDate(dataBean.yieldToAccountDate);
        }
        // All three limits must be present; otherwise singleLimit and the limit text keep their
        // previous values.
        if (dataBean.singleLimit != null && dataBean.dayLimit != null && dataBean.monthLimit != null) {
            singleLimit = WalletUtil.parseAmount(dataBean.singleLimit, 0.00);
            String limitText = "单笔限额" + dataBean.singleLimit + "元," + "单日限额" + dataBean.dayLimit + "元," + "单月限额" + dataBean.monthLimit
                    + "元,";
            outMoneyLimitText.setText(limitText);
        }
        if (dataBean.cashAccountid != null) {
            cashAccountId = dataBean.cashAccountid;
        }
        // Needed so the commit button and limit warning reflect the new card's singleLimit at
        // once.
        refreshAmountView();
    }

    /**
     * A balance of at least 0.01 shows the deduction row with either the balance or the next-use
     * date; anything lower disables deduction and hides both the deduction and payment rows.
     */
    private void refreshDeduction() {
        if (deductionBalance >= 0.01) {
            ViewUtil.setVisibility(deductionView, View.VISIBLE);
            if ("Y".equalsIgnoreCase(deductionState)) {
                deductionNumText.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deductionBalance));
            } else {
                deductionNumText.setText(String.format(Locale.CHINA, "%s可用", nextUseDate));
            }
        } else {
            deductionDisabled = true;
            ViewUtil.setVisibility(deductionView, View.GONE);
            ViewUtil.setVisibility(paymentView, View.GONE);
        }
    }

    /**
     * State "N" makes refreshAmountView take its credit-unavailable branch, and zero balance and
     * percent stop any amount from being deducted.
     */
    private void resetDeduction() {
        deductionState = "N";
        deductionBalance = 0;
        minAmount = "0";
        deductionPercent = 0;
        surplusDay = "0";
        useDeductionAmount = 0;
    }

    /**
     * Only ever turns the two date texts visible, which restores them after the over-limit branch
     * of refreshAmountView hid them.
     */
    private void refreshYieldTips() {
        if (TextUtils.isEmpty(yieldValidText) && TextUtils.isEmpty(yieldArriveText)) {
            ViewUtil.setVisibility(turnInTipsLayout, View.GONE);
        } else {
            ViewUtil.setVisibility(turnInTipsLayout, View.VISIBLE);
            if (!TextUtils.isEmpty(yieldValidText)) {
                ViewUtil.setVisibility(turnInDayText, View.VISIBLE);
                String turnInDayString = "收益生效时间<font color='#F85211'>" + yieldValidText + "</font>";
                turnInDayText.setText(Html.fromHtml(turnInDayString));
            }
            if (!TextUtils.isEmpty(yieldArriveText)) {
                ViewUtil.setVisibility(getPayText, View.VISIBLE);
                String getPayString = "，收益到账时间<font color='#F85211'>" + yieldArriveText + "</font>";
                getPayText.setText(Html.fromHtml(getPayString));
            }
        }
    }

    /**
     * Swaps the card row for the add-card prompt and makes the icon show the add-card image by
     * default and on error.
     */
    private void showAddBankCard() {
        addBankPrompt.setVisibility(View.VISIBLE);
        bankCardInfoLayout.setVisibility(View.GONE);
        bankIconView.setDefaultImageResId(R.drawable.bank_card_add);
        bankIconView.setErrorImageResId(R.drawable.bank_card_add);
    }

    /**
     * Central recompute, called after amount edits, checkbox toggles, card fills and deduction
     * results. Example: amount "50", state "Y", minAmount "100" gives a disabled checkbox, pay
     * 50.00 and the text "存款满100元才能使用".
     */
    private void refreshAmountView() {
        String money = moneyEdit.getText().toString().trim();
        // Empty or unparsable text becomes 0 and takes the below-0.01 branch that disables commit.
        double moneyDouble = StringUtil.convertToDouble(money, 0);
        double minMoney = StringUtil.convertToDouble(minAmount, 0);

        if (moneyDouble >= 0.01) {
            if (deductionDisabled) {//转入不能使用抵扣金
                ViewUtil.setVisibility(paymentView, View.GONE);
            } else {
                ViewUtil.setVisibility(paymentView, View.VISIBLE);
            }
            if ("Y".equalsIgnoreCase(deductionState)) {//抵扣金状态可用
                if (moneyDouble < minMoney) {//未达到最小额度
                    useDeductionAmount = 0;
                    useDeductionCheckBox.setEnabled(false);
                    useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
                    useDeductionText.setTextColor(Color.parseColor("#999999"));
                    paymentNumText.setText(String.format(Locale.CHINA, "%.2f", moneyDouble));
                    deductionNumText.setText(String.format(Locale.CHINA, "存款满%s元才能使用", minAmount));
                } else {
                    useDeductionCheckBox.setEnabled(true);
                    // setChecked fires the checkbox listener only when the checked state changes;
                    // because the box was just enabled, that listener sets state 1 and re-enters
                    // this method once, and the nested call finds the box already checked.
                    if (deductionCheckState == 0 || 1 == deductionCheckState) {//默认/手动勾选
                        useDeductionCheckBox.setChecked(true);
                        useDeductionCheckBox.setBackgroundResource(R.drawable.cb_checked);
                        useDeductionText.setTextColor(Color.parseColor("#181817"));
                        showDeductionAmount(moneyDouble, true);
                    } else if (2 == deductionCheckState) {//手动取消勾选
                        useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
                        useDeductionText.setTextColor(Color.parseColor("#999999"));
                        showDeductionAmount(moneyDouble, false);
                    }
                }
            } else {
                // Credit unavailable: any earlier deduction is cleared and the whole typed amount
                // is shown as payable.
                useDeductionAmount = 0;
                useDeductionCheckBox.setEnabled(false);
                useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
                useDeductionText.setTextColor(Color.parseColor("#999999"));
                paymentNumText.setText(String.format(Locale.CHINA, "%.2f", moneyDouble));
            }

            // Re-reads the displayed payable amount, so the limit check uses the amount after
            // deduction. Example: singleLimit 5000, typed 5100, credit 150 gives 4950.00, which is
            // allowed.
            double payMoneyDouble = StringUtil.convertToDouble(paymentNumText.getText().toString().trim(), 0);
            // Over the limit, the yield date texts are hidden and the single-limit warning takes
            // their place.
            if (payMoneyDouble > singleLimit) {
                commitButton.setEnabled(false);
                ViewUtil.setVisibility(turnInTipsLayout, View.VISIBLE);
                ViewUtil.setVisibility(turnInDayText, View.GONE);
                ViewUtil.setVisibility(getPayText, View.GONE);
                ViewUtil.setVisibility(singleLimitText, View.VISIBLE);
            } else {
                commitButton.setEnabled(true);
                ViewUtil.setVisibility(singleLimitText, View.GONE);
                refreshYieldTips();
            }
        } else {
            // Below 0.01 nothing can be submitted or deducted, and the payment row is hidden.
            useDeductionAmount = 0;
            commitButton.setEnabled(false);
            useDeductionText.setTextColor(Color.parseColor("#999999"));
            if ("Y".equalsIgnoreCase(deductionState)) {
                deductionNumText.setText(String.format(Locale.CHINA, "剩余鼓励金%s元", deductionBalance));
            } else if (!deductionError) {
                deductionNumText.setText(String.format(Locale.CHINA, "%s可用", nextUseDate));
            }

            ViewUtil.setVisibility(paymentView, View.GONE);
            ViewUtil.setVisibility(singleLimitText, View.GONE);
            refreshYieldTips();
            useDeductionCheckBox.setEnabled(false);
            useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        refreshAmountView();
    }

    @Override
    public void onBusEvent(BusEvent event) {
        Lg.i("TradeTurnInActivity onEventBus :::" + event);
        if (event == null) return;

        switch (event.getId()) {
            case 37:
            case 38:
            case 71:
                finish();
                break;
            case 39://重新获取银行卡数据
                if (event.getExtra() != null) {
                    subscribe(((TurnInPresenter) getPresenter()).loadBankCards(true));
                }
                break;
        }
    }

    @Override
    public void showBankList(BindBankResponse bindBankResponse, boolean choosed) {
        if (bankList != null) bankList.clear();
        bankList = new ArrayList<>();
        bankList.addAll(bindBankResponse.data);
        Collections.sort(bankList);
        hasBankCard = bankList.size() > 0;
        if (hasBankCard) {
            int choosedIndex = choosed ? (bankList.size() - 1) : 0;
            showBankCard(bankList.get(choosedIndex));
        } else {
            showBankCard(null);
        }
        //查询转入抵扣
        subscribe(((TurnInPresenter) getPresenter()).queryDeduction());
    }

    @Override
    public void showDeduction(QueryUserDeductionResponse deductionResponse) {
        totalDeduction = deductionResponse.data.totalDeduction;
        deductionState = deductionResponse.data.state;
        deductionBalance = StringUtil.convertToDouble(deductionResponse.data.deduction, 0);
        minAmount = deductionResponse.data.minAmount;
        deductionPercent = StringUtil.convertToDouble(deductionResponse.data.percent, 0);
        surplusDay = deductionResponse.data.surplusDay;
        nextUseDate = deductionResponse.data.nextUseDate;
        useDeductionAmount = 0;
        deductionError = false;

        refreshDeduction();
        refreshAmountView();
    }

    /*
        收益生效时间：yieldDate.yieldValidDate
        收益到账时间：yieldDate.yieldToAccountDate
        支付金额：data.money
        当前时间：yieldDate.nowDate
     */
    @Override
    public void showTurnInResult(TurnInResponse response, boolean useDeductionSuccess) {
        Intent intent = new Intent(this, TradePayResultActivity.class);
        if (response.data != null) {
            if (!TextUtils.isEmpty(response.data.money)) {
                intent.putExtra("fund_pay_money", response.data.money);
                if (response.data.yieldDate != null) {
                    intent.putExtra("fund_start_time", response.data.yieldDate.yieldValidDate);
                    intent.putExtra("fund_arrive_time", response.data.yieldDate.yieldToAccountDate);
                    intent.putExtra("fund_pay_money", response.data.money);
                    intent.putExtra("fund_open_time", response.data.yieldDate.nowDate);
                }
                // Reflects the credit computed on this screen, compared against 0.01.
                intent.putExtra("use_deduc", useDeductionAmount >= 0.01f);
                intent.putExtra("is_deduc_suc", useDeductionSuccess);
                intent.putExtra("deduc_money", response.data.deductionMoney);
                intent.putExtra("real_money", response.data.realityMoney);
                intent.putExtra("turn_in_msg", response.msg);
            }
        }
        intent.putExtra("fund_account_state", response.code);
        intent.putExtra("fund_from_which", "fund_turn_in");
        intent.putExtra("fund_bank_name", bankNameText.getText().toString().trim());
        pushActivity(intent);

        // Posts event 72 before finishing, so other listeners learn of the transfer even though
        // this screen closes.
        postBusEvent(new BusEvent(72, null));
        finish();
    }

    @Override
    public void showDeductionError(String errorMsg) {
        resetDeduction();
        deductionDisabled = true;//失败了禁止使用抵扣
        deductionError = true;//设置查询抵扣金信息失败

        ViewUtil.setVisibility(paymentView, View.GONE);
        ViewUtil.setVisibility(deductionView, View.VISIBLE);
        useDeductionCheckBox.setEnabled(false);
        useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unable);
        useDeductionText.setTextColor(Color.parseColor("#999999"));
        deductionNumText.setText(errorMsg);

        refreshAmountView();
    }

    @Override
    public void hideDeduction() {
        deductionDisabled = true;//禁止使用抵扣金
        deductionError = false;
        ViewUtil.setVisibility(deductionView, View.GONE);
        ViewUtil.setVisibility(paymentView, View.GONE);
        resetDeduction();
    }

    @Override
    public void showPasswordError(String errorMsg) {
        SpecialDialog specialDialog = new SpecialDialog(context);
        if (!TextUtils.isEmpty(errorMsg)) {
            specialDialog.setMessage(errorMsg);
        }
        specialDialog.showTitle(false);
        specialDialog.setNegativeButton("忘记密码");
        specialDialog.setPositiveButton("重试");
        specialDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent intent = new Intent(context, TradeForgetPwdToMsgActivity.class);
                        startActivity(intent);
                        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_IN_FORGET_PWD, "");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        if (payPasswordDialog != null) {
                            if (!payPasswordDialog.isShowing()) {
                                payPasswordDialog.show();
                            }
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        specialDialog.show();

        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_IN_PWD_ERR, "");
    }

    @Override
    public void showNetError() {
        ViewUtil.setVisibility(successView, View.GONE);
        ViewUtil.setVisibility(netErrView, View.VISIBLE);
    }

    @Override
    public void resetPasswordInput() {
        payPasswordDialog.clearPassword();
    }

    @Override
    public void hideNetError() {
        ViewUtil.setVisibility(successView, View.VISIBLE);
        ViewUtil.setVisibility(netErrView, View.GONE);
    }

    @Override
    public void dismissPasswordDialog() {
        if (payPasswordDialog.isShowing()) {
            payPasswordDialog.dismiss();
        }
    }

    public TurnInPresenter newPresenter() {
        return new TurnInPresenter();
    }

    @Override
    protected void initComp() {
        navigationBar.setTitle("转入");

        successView = findViewById(R.id.rl_success_view);
        deductionView = findViewById(R.id.view_deduction);
        paymentView = findViewById(R.id.view_payment);
        deductionTipIcon = findViewById(R.id.iv_deduction_tip);
        deductionNumText = findViewById(R.id.tv_deduction_num);
        useDeductionCheckBox = findViewById(R.id.cb_use_deduction);
        paymentNumText = findViewById(R.id.tv_payment_num);
        useDeductionText = findViewById(R.id.tv_use_deduction);

        netErrView = findViewById(R.id.view_net_err);
        refreshView = findViewById(R.id.tv_refresh_view);
        inBankCardInfoLayout = findViewById(R.id.rl_in_bankcard_info);
        bankIconView = findViewById(R.id.img_found_bank_sign);
        bankNameText = findViewById(R.id.tv_bankcard_info);
        bankCardNumText = findViewById(R.id.tv_bankcard_num);
        outMoneyLimitText = findViewById(R.id.tv_out_money_limit);
        commitButton = findViewById(R.id.btn_turn_in_commit);
        moneyEdit = findViewById(R.id.edit_out_detail_money);
        turnInTipsLayout = findViewById(R.id.ll_turn_in_tips);
        turnInDayText = findViewById(R.id.tv_turn_in_day);
        getPayText = findViewById(R.id.tv_get_pay);
        ruleText = findViewById(R.id.tv_fund_transfer_in_rule);
        singleLimitText = findViewById(R.id.tv_account_single_limit);
        addBankPrompt = findViewById(R.id.tv_add_bank_card_prompt);
        bankCardInfoLayout = findViewById(R.id.rl_bankcard_info);

        SpannableString sp = new SpannableString("收益及支持银行，请查看转入说明");
        // Colours from index 11 to the end, which in this 15-character text is the last four
        // characters, "转入说明".
        sp.setSpan(new ForegroundColorSpan(Color.rgb(0xea, 0x52, 0x1a)), 11, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ruleText.setText(sp);
    }

    @Override
    protected void initData() {
        subscribe(((TurnInPresenter) getPresenter()).loadBankCards(false));
        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_IN, "");
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        moneyEdit.addTextChangedListener(new IndexedTextWatcher(this));
        ruleText.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        inBankCardInfoLayout.setOnClickListener(this);
        deductionTipIcon.setOnClickListener(this);
        useDeductionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (useDeductionCheckBox.isEnabled()) {
                    if (isChecked) {
                        useDeductionCheckBox.setBackgroundResource(R.drawable.cb_checked);
                        deductionCheckState = 1;//手动选择
                    } else {
                        useDeductionCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
                        deductionCheckState = 2;//手动取消选择
                    }
                    refreshAmountView();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        if (reqCode == 0 && resCode == RESULT_OK) {
            BindBankResponse.DataBean dataBean = data.getParcelableExtra("action_bank_choose");
            bankList.clear();
            bankList.add(dataBean);
            fillBankCard(dataBean);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_turn_in_commit) {//提交转入
            payAmount = paymentNumText.getText().toString();
            String amount = moneyEdit.getText().toString().trim();
            payPasswordDialog = new PayPasswordDialog(context);
            payPasswordDialog.setMoneyText(payAmount);
            payPasswordDialog.setPayType("转入金额");
            payPasswordDialog.setPasswordListener(new PasswordInputView.PasswordInputListener() {
                @Override
                public void onLengthChanged(int length) {
                }

                @Override
                public void onPasswordComplete(String pwd) {
                    subscribe(((TurnInPresenter) getPresenter()).submitTurnIn(cashAccountId, amount, pwd, String.valueOf(useDeductionAmount)));
                }
            });
            payPasswordDialog.show();
        } else if (id == R.id.tv_fund_transfer_in_rule) {//转入说明
            WalletHelper.openWebPage(this, "转入说明", WalletConfig.getInstance().getTransferInRule());
        } else if (id == R.id.tv_refresh_view) {//重新获取银行卡数据
            subscribe(((TurnInPresenter) getPresenter()).loadBankCards(false));
        } else if (id == R.id.rl_in_bankcard_info) {
            if (hasBankCard) {
                // Started with request code 0 so onActivityResult can recognise the returned card.
                pushActivityForResult(TradeSelPayActivity.createIntent(getActivity(), null, "turnin"), 0);
            } else {
                // Without a card, the add-card flow starts instead, and the click is recorded for
                // tracking.
                pushActivity(CardAddActivity.createIntent(context, tag));//绑定银行卡
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TUEN_IN_ADD_BANK, "");
            }
        } else if (id == R.id.iv_deduction_tip) {//转入抵扣图标，显示抵扣说明
            // Shows the deduction explanation in a one-button dialog without a close icon.
            SpecialDialog specialDialog = new SpecialDialog(this);
            specialDialog.setTitle(R.string.deduction_instruction);
            specialDialog.setMessage(getString(R.string.deduction_instruction_steps));
            specialDialog.showOneButton(true);
            specialDialog.setCloseButtonInvisible();
            specialDialog.setPositiveButton(getString(R.string.fund_im_know_btn));
            specialDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_money_turn_in);
    }

    /**
     * Closes the screen when the navigation bar's left icon is tapped.
     */
    public void onLeftIconClick(View view) {
        finish();
    }

}
