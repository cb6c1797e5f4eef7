/*
 * Runs the turn-out screen: initData asks the presenter for bound bank cards, and the
 * TurnOutContract.View callbacks receive the results. showBindBank sorts the cards, takes the
 * first as default, stores its account number, cash account id and limit, and fills the card row.
 * The card selection screen can replace that card through onActivityResult. Amount edits, the
 * quick/normal radio group and the protocol check box all funnel into updateConfirmButton.
 * Confirming opens the pay password dialog, and completing the password submits amount,
 * cashAccountId and turnType through the presenter. showTurnOutResult, showPasswordError or
 * showNetError then handle the outcome.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.TurnOutContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.TurnOutPresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.util.WalletTextUtils;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.app.wallet.widget.dialog.PayPasswordDialog;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.TurnOutResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.util.Collections;
import java.util.List;

public class TradeTurnOutActivity extends BaseMvpActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, TurnOutContract.View, IndexedTextWatcher.TextChangeCallback {
    /**
     * Position in the sorted card list that showBindBank treats as the default card.
     */
    private final static int DEFAULT_CARD_INDEX = 0;
    /**
     * Request code passed with pushActivityForResult when opening the card selection screen.
     */
    private final static int REQUEST_CODE_GO_SELECT_BANKCARD = 110;
    /**
     * Kept in a field so onDestroy can detach exactly this watcher from the amount input.
     */
    private IndexedTextWatcher moneyWatcher;
    /**
     * 默认是快速转出
     */
    private String turnType = "1";

    private NetworkImageView bankIcon;
    private TextView bankInfoText, bankNumText, moneyLimitText, quickTipsText, normalTipsText, arriveDateText,
            confirmButton, ruleText, retryText, addCardPrompt;
    private RadioButton quickRadio, normalRadio;
    private RelativeLayout successView, bankCardInfoLayout;
    private View netErrView, bankCardRow;
    private LinearLayout protocolLayout, turnTypeLayout;
    private ClearEditText moneyInput;
    private RadioGroup moneyTypeGroup;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private ImageView pullMoreIcon;

    /**
     * 支付密码窗口
     */
    private PayPasswordDialog passwordDialog;
    /**
     * amount is re-read from the input on every updateConfirmButton call and later used by the
     * password dialog, the submit call and the result screen. A null cashAccountId keeps the
     * confirm button disabled.
     */
    private String bankAccount, cashAccountId, amount;
    /**
     * The selected card's stat value, parsed as a number with default 0 when compared against the
     * entered amount.
     */
    private String maxTransferAmount;
    /**
     * bankCards holds the sorted list from showBindBank. hasBankCard decides whether tapping the
     * card row opens card selection or card adding.
     */
    private List<BindBankResponse.DataBean> bankCards;
    private boolean hasBankCard = false;

    /**
     * Expects bankAccount, cashAccountId and maxTransferAmount to be set already, because
     * updateConfirmButton at the end reads them.
     */
    private void fillBankInfo(BindBankResponse.DataBean bankCard) {
        if (!TextUtils.isEmpty(bankCard.bankName)) {
            bankInfoText.setText(bankCard.bankName);
        }

        // Requiring more than three characters keeps the substring start index at zero or above.
        // For example, "6222021234" (length 10) shows "(尾号1234)".
        if (bankAccount != null && bankAccount.length() > 3) {
            bankNumText.setText("(尾号" + bankAccount.substring(bankAccount.length() - 4) + ")");
        }

        // Without an icon URL the image view is left as it was, including the add-card drawables
        // set in showBindBank.
        if (bankCard.icon != null) {
            bankIcon.setDefaultImageResId(R.drawable.icon_bank_default);
            bankIcon.setErrorImageResId(R.drawable.icon_bank_default);
            bankIcon.setImageUrl(bankCard.icon, ImageCacheManager.getInstance().getImageLoader());
        }

        // Built from the same stat value that was stored in maxTransferAmount.
        moneyLimitText.setText(WalletTextUtils.buildMaxTransferText(this, bankCard.stat));
        quickTipsText.setText(getString(R.string.fund_bank_quota_daily_new,
                bankCard.newassets));
        // Both date strings pass through the presenter's stripCardPrefix before being formatted
        // into the tip texts.
        normalTipsText.setText(getString(R.string.fund_bank_normal_tips,
                ((TurnOutPresenter) getPresenter()).stripCardPrefix(bankCard.nowDate)));
        arriveDateText.setText(getString(R.string.fund_bank_normal_tips2,
                ((TurnOutPresenter) getPresenter()).stripCardPrefix(bankCard.yieldValidDate)));
        // The card or its limit may have changed, so the submit rules are re-evaluated.
        updateConfirmButton();
    }

    private void updateConfirmButton() {
        // 不输入则不能提交
        amount = moneyInput.getText().toString().trim();
        // Unparsable text converts to 0, so "abc" or "0.005" fails the 0.01 minimum and disables
        // the button.
        if (TextUtils.isEmpty(amount) || StringUtil.convertToDouble(amount, 0) < 0.01 ||
                cashAccountId == null) {
            confirmButton.setEnabled(false);
        } else {
            // With stat "500", typing "600.5" shows the toast and disables the button. The toast
            // repeats on each keystroke while the amount stays over the limit.
            if (StringUtil.convertToDouble(amount, 0) > StringUtil.convertToDouble(maxTransferAmount, 0)) {
                ToastUtil.toast(this, "超出最大转出额度");
                confirmButton.setEnabled(false);
            } else if ("1".equals(turnType) && !protocolCheckBox.isChecked()) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    /**
     * 显示支付密码弹框
     */
    private void showPasswordDialog() {
        // The dialog and its listener are built once and reused. The listener reads amount,
        // cashAccountId and turnType when the password completes, so it always uses the current
        // values.
        if (passwordDialog == null) {
            passwordDialog = new PayPasswordDialog(context);
            passwordDialog.setPayType("转出金额");
            passwordDialog.setPasswordListener(new PasswordInputView.PasswordInputListener() {
                @Override
                public void onLengthChanged(int count) {

                }

                @Override
                public void onPasswordComplete(String inputText) {
                    // After submitting, the dialog is dismissed, which also clears the typed
                    // password. The retry path in showPasswordError shows this same instance again
                    // with an empty field.
                    subscribe(((TurnOutPresenter) getPresenter()).submitTurnOut(inputText, amount, cashAccountId, turnType));
                    dismissPasswordDialog();
                }
            });
        }
        // The money text is set on every show because the amount may have changed since the dialog
        // was created.
        passwordDialog.setMoneyText(amount);
        if (!passwordDialog.isShowing()) {
            passwordDialog.show();
        }
    }

    private void dismissPasswordDialog() {
        // The password is cleared before dismissing so the next show starts empty.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.clearPassword();
            passwordDialog.dismiss();
        }
    }

    private void showSuccessView() {
        ViewUtil.setViewVisibility(netErrView, View.GONE);
        ViewUtil.setViewVisibility(successView, View.VISIBLE);
    }

    @Override
    public BasePresenter createPresenter() {
        return createTurnOutPresenter();
    }

    /**
     * Every getPresenter() cast to TurnOutPresenter in this class depends on createPresenter
     * returning this type.
     */
    public TurnOutPresenter createTurnOutPresenter() {
        return new TurnOutPresenter();
    }

    @Override
    public void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        // Every change in the amount field re-runs the full submit check; the watcher index is not
        // needed here.
        updateConfirmButton();
    }

    @Override
    protected void initComp() {
        setTitle("转出");

        bankIcon = findViewById(R.id.img_found_bank_sign);
        bankInfoText = findViewById(R.id.tv_bankcard_info);
        bankNumText = findViewById(R.id.tv_bankcard_num);
        moneyLimitText = findViewById(R.id.tv_out_money_limit);
        quickTipsText = findViewById(R.id.tv_out_quickly_tips);
        normalTipsText = findViewById(R.id.tv_out_normal_tips);
        arriveDateText = findViewById(R.id.tv_normal_arrive_date);

        moneyInput = findViewById(R.id.edit_out_detail_money);
        moneyInput.setHint("请输入转出金额");
        moneyTypeGroup = findViewById(R.id.rg_out_money);
        confirmButton = findViewById(R.id.btn_out_money);
        quickRadio = findViewById(R.id.rb_out_quickly);
        normalRadio = findViewById(R.id.rb_out_normal);
        ruleText = findViewById(R.id.tv_turn_out_rule);

        netErrView = findViewById(R.id.view_net_err);
        retryText = findViewById(R.id.view_net_err_retry);
        successView = findViewById(R.id.rllayout_success_view);

        bankCardRow = findViewById(R.id.rl_in_bankcard_info);
        protocolLayout = findViewById(R.id.ll_fund_quickly_turn_out_protocol);
        protocolCheckBox = findViewById(R.id.chk_fund_quickly_turn_out_protocol);
        protocolText = findViewById(R.id.tv_fund_quickly_turn_out_protocol);

        addCardPrompt = findViewById(R.id.tv_add_bank_card_prompt);
        bankCardInfoLayout = findViewById(R.id.rl_bankcard_info);
        turnTypeLayout = findViewById(R.id.lay_select_turnout_type);
        pullMoreIcon = findViewById(R.id.iv_pull_more);
    }

    @Override
    protected void initData() {
        // Starts the bank card load as soon as data init runs, and the turn-out entry is tracked
        // alongside it.
        subscribe(((TurnOutPresenter) getPresenter()).loadBankCards());

        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_OUT, "");
    }

    @Override
    protected void initListener() {
        moneyTypeGroup.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        // The watcher routes text changes back to onIndexedTextChanged on this activity.
        moneyWatcher = new IndexedTextWatcher(this);
        moneyInput.addTextChangedListener(moneyWatcher);
        retryText.setOnClickListener(this);
        protocolCheckBox.setOnCheckedChangeListener(this);
        protocolText.setOnClickListener(this);
        bankCardRow.setOnClickListener(this);
        pullMoreIcon.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only non-null result data is handled, and the chosen card is read as a Parcelable under
        // "action_bank_choose".
        if (data != null) {

            BindBankResponse.DataBean bankCard = data.getParcelableExtra("action_bank_choose");
            // The state fields are assigned before fillBankInfo because its trailing
            // updateConfirmButton reads cashAccountId and maxTransferAmount. The displayed fields
            // are copied into a fresh DataBean.
            BindBankResponse.DataBean dataBean = new BindBankResponse.DataBean();
            bankAccount = bankCard.bankAcco;
            cashAccountId = bankCard.cashAccountid;
            maxTransferAmount = bankCard.stat;
            dataBean.bankName = bankCard.bankName;
            dataBean.bankAcco = bankCard.bankAcco;
            dataBean.cashAccountid = bankCard.cashAccountid;
            dataBean.stat = bankCard.stat;
            dataBean.icon = bankCard.icon;
            dataBean.newassets = bankCard.newassets;
            dataBean.nowDate = bankCard.nowDate;
            dataBean.yieldValidDate = bankCard.yieldValidDate;
            fillBankInfo(dataBean);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The full check: amount, cash account id, card limit and, for quick turn-out, this box.
        if (id == R.id.chk_fund_quickly_turn_out_protocol) {
            updateConfirmButton();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Quick mode shows the protocol row. Normal mode makes it INVISIBLE, so the row keeps its
        // space in the layout.
        if (checkedId == R.id.rb_out_quickly) {
            turnType = "1";
            ViewUtil.setViewVisibility(protocolLayout, View.VISIBLE);
            updateConfirmButton();
        } else if (checkedId == R.id.rb_out_normal) {
            ViewUtil.setViewVisibility(protocolLayout, View.INVISIBLE);
            turnType = "0";
            updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_turn_out_rule) {
            WalletHelper.openWebPage(this, getString(R.string.output_tips), WalletConfig.getInstance().getTransferOutRule());
        } else if (id == R.id.btn_out_money) {
            showPasswordDialog();
        } else if (id == R.id.view_net_err_retry) {
            // Hides the error view before reloading; showNetError shows it again if loading
            // fails.
            showSuccessView();
            subscribe(((TurnOutPresenter) getPresenter()).loadBankCards());
        } else if (id == R.id.tv_fund_quickly_turn_out_protocol) {
            WalletHelper.openWebPage(this, "", WalletConfig.getInstance().getTransferQuickOutRule());
        } else if (id == R.id.rl_in_bankcard_info) {
            // With cards, the whole sorted list is serialized with Gson and passed with "turnout"
            // to the selection screen, which reports back through onActivityResult. Without cards,
            // the add-card screen opens and no result is awaited.
            if (hasBankCard) {
                String data = new Gson().toJson(bankCards);
                Intent intent = TradeSelPayActivity.createIntent(TradeTurnOutActivity.this, data, "turnout");
                pushActivityForResult(intent, REQUEST_CODE_GO_SELECT_BANKCARD);
            } else {
                pushActivity(CardAddActivity.createIntent(context, tag));
            }
        } else if (id == R.id.iv_pull_more) {
            // Sets the turn-type area height to 144dp converted to pixels and hides the expand
            // icon.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) turnTypeLayout.getLayoutParams();
            params.height = ViewUtil.dpToPx(this, 144.0F);
            pullMoreIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBindBank(BindBankResponse response) {
        // A null list, an empty list, or a null first element all count as having no bank card.
        if (response.data == null
                || response.data.size() <= DEFAULT_CARD_INDEX
                || response.data.get(DEFAULT_CARD_INDEX) == null) {
            hasBankCard = false;
            addCardPrompt.setVisibility(View.VISIBLE);
            bankCardInfoLayout.setVisibility(View.GONE);
            bankIcon.setDefaultImageResId(R.drawable.bank_card_add);
            bankIcon.setErrorImageResId(R.drawable.bank_card_add);
        } else {
            hasBankCard = true;
            // Sorting uses DataBean's natural ordering, so the default card is the first in that
            // order, and bankCards keeps the sorted list for the selection screen.
            Collections.sort(response.data);
            bankCards = response.data;
            BindBankResponse.DataBean bankCard = response.data.get(DEFAULT_CARD_INDEX);
            bankAccount = bankCard.bankAcco;
            cashAccountId = bankCard.cashAccountid;
            maxTransferAmount = bankCard.stat;
            // The state fields are set first, but the error view is hidden and the row filled only
            // when the cash account id is non-empty.
            if (!TextUtils.isEmpty(cashAccountId)) {
                showSuccessView();
                fillBankInfo(bankCard);
            }
        }
    }

    @Override
    public void showTurnOutResult(TurnOutResponse response) {
        // The result screen receives the response code, both dates, the bank name as currently
        // displayed, the quick flag and the submitted amount.
        Intent intent = new Intent(this, TradePayResultActivity.class);
        intent.putExtra("fund_account_state", response.code);
        intent.putExtra("fund_from_which", "fund_turn_out");
        intent.putExtra("fund_open_time", response.data.saleDate);
        intent.putExtra("fund_arrive_time", response.data.dealTime);
        intent.putExtra("fund_bank_name", bankInfoText.getText().toString().trim());
        intent.putExtra("fund_is_quickly", turnType.equals("1"));
        intent.putExtra("fund_pay_money", amount);
        pushActivity(intent);

        // A bus event with no payload is posted after the result screen is pushed.
        postBusEvent(new BusEvent(73, null));
    }

    @Override
    public void showPasswordError(String msg) {
        // A new dialog is built for each password error. The message is set only when non-empty,
        // otherwise the dialog keeps its default text.
        SpecialDialog dialog = new SpecialDialog(context);
        if (!TextUtils.isEmpty(msg)) {
            dialog.setMessage(msg);
        }
        dialog.showTitle(false);
        dialog.setNegativeButton("忘记密码");
        dialog.setPositiveButton("重试");
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The forget-password choice opens the reset screen and records its own
                        // tracking action.
                        Intent intent = new Intent(context, TradeForgetPwdToMsgActivity.class);
                        startActivity(intent);
                        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_OUT_FORGET_PWD, "");
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // Retry re-shows the existing password dialog, which was already cleared
                        // when it was dismissed.
                        if (passwordDialog != null && !passwordDialog.isShowing()) {
                            passwordDialog.show();
                        }
                        break;
                }
                // Both buttons close this error dialog after handling the choice.
                dialog.dismiss();
            }
        });
        dialog.show();
        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_OUT_PWD_ERR, "");
    }


    @Override
    public void showNetError() {
        // The inverse of showSuccessView: the error view is shown and the content is hidden, and
        // the retry text reloads the cards.
        ViewUtil.setViewVisibility(netErrView, View.VISIBLE);
        ViewUtil.setViewVisibility(successView, View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unless Environment.isStg() is true, FLAG_SECURE stops the window content from appearing
        // in screenshots or non-secure displays.
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_money_turn_out);
    }

    @Override
    protected void onDestroy() {
        // The watcher is detached before super.onDestroy so no text callback reaches
        // updateConfirmButton afterwards, and both references are dropped.
        if (moneyInput != null) {
            moneyInput.removeTextChangedListener(moneyWatcher);
            moneyWatcher = null;
            moneyInput = null;
        }
        super.onDestroy();
    }
}
