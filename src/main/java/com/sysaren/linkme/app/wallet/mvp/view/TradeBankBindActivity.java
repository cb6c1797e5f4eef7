/*
 * Collects the cardholder name, ID card number and bank card number for opening the wallet, looks
 * up the card's bank as the user types, and passes the checked inputs on to
 * TradeSetTradePwdActivity. Each edit field reports its changes through a FieldTextWatcher into
 * onFieldChanged, which asks BankBindPresenter for bank info once the card number reaches 16
 * characters; results come back through the BankBindContract callbacks onBankInfoLoaded, resetForm
 * and showError. Several methods share the four bank fields. The lookup, the bank chooser result
 * and clearBankInfo write them, and refreshBankInfo, showProtocol and isBindEnabled read them. The
 * bind button is enabled only while isBindEnabled holds, and validateInput checks the name and ID
 * again on tap before the next screen opens.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.UserSessionCache;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.BankBindContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.BankBindPresenter;
import com.sysaren.linkme.app.wallet.util.ColorClickableSpan;
import com.sysaren.linkme.app.wallet.util.ColoredStringBuilder;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletValidator;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import rx.Subscription;

public class TradeBankBindActivity extends BaseMvpActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BankBindContract.BankBindView {
    private RelativeLayout bankChooseLayout;
    private TextView bankNameView;
    private EditText cardholderEdit;
    private ClearEditText idCardEdit;
    private ImageView tipsImage;
    private TextView bindButton;
    private ImageButton attentionButton;
    private ClearEditText bankCardEdit;
    private LinearLayout protocolLayout;
    private CheckBox protocolCheck;
    private TextView protocolText;

    /**
     * Identifies the selected bank. While it is null or empty, isBindEnabled keeps the button off.
     * It is sent on as the bankSerial extra.
     */
    private String bankSerial;
    private String bankName;
    private String agreement;
    private String agreementUrl;
    /**
     * The latest bank lookup, kept so that a newer 16-character entry can cancel it before
     * starting another.
     */
    private Subscription subscription;
    /**
     * Supported-cards dialog, built on first use and reused, so repeated taps never build a second
     * copy.
     */
    private SpecialDialog tipDialog;
    /**
     * The inMoney intent extra, read once in initComp and sent with every bank lookup.
     */
    private String inMoney;

    private LinearLayout idGroupLayout;
    private View dividerView;
    /**
     * Set by validateInput to a short reason on each failing check; a passing check leaves it as
     * it was.
     */
    private String errorMessage;


    /**
     * 监控输入框字符变化
     *
     * @param fieldIndex 输入框索引(0持卡人, 1身份证, 2银行卡)
     */
    private void onFieldChanged(int fieldIndex) {
        // strIdCard is only used for the keyboard check below.
        String strIdCard = idCardEdit.getText().toString().trim();
        // The length test and the lookup both use the value after StringUtil.reductionNumber, not
        // the raw text.
        String strCardCode = StringUtil.reductionNumber(bankCardEdit.getText().toString().trim());

        if (fieldIndex == 2) {
            // Only a length of exactly 16 starts a lookup. Typing a 17th character sends nothing,
            // while deleting from 17 back to 16 queries again.
            if (!TextUtils.isEmpty(strCardCode) && strCardCode.length() == 16) {
                // Cancels a lookup still running so that an older response is not delivered after
                // the newer number.
                if (null != subscription && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }

                subscription = ((BankBindPresenter) getPresenter()).queryBankInfo(inMoney, strCardCode);
                subscribe(subscription);
            } else if (StringUtil.length(strCardCode) < 1) {
                clearBankInfo();
                resetForm();
                hideBindViews();
            }
        }

        // Re-evaluated on every change in any of the three fields.
        bindButton.setEnabled(isBindEnabled());

        // Toggles the soft keyboard away once the ID reaches 18 characters, and only for edits to
        // the ID field.
        if (StringUtil.length(strIdCard) == 18 && fieldIndex == 1) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示协议
     *
     * @param agreement
     */
    private void showProtocol(String agreement) {
        // A null agreement becomes empty, so the second span is appended with no text.
        if (agreement == null) {
            agreement = "";
        }

        // Builds two clickable spans. The first opens the fund protocol page whose URL comes from
        // WalletConfig, and the second opens the bank agreement.
        ColoredStringBuilder stringBuilder = new ColoredStringBuilder("我已阅读并同意")
                .appendWithSpan(getResources().getString(R.string.fund_protocol), new ColorClickableSpan(getResources().getColor(R.color.wallet_green)) {

                    @Override
                    public void onClick(View view) {
                        WalletHelper.openWebPage(context, "基金服务协议", WalletConfig.getInstance().getDaHuaProtocol());
                    }
                })
                .append(" ")
                .appendWithSpan(agreement, new ColorClickableSpan(getResources().getColor(R.color.wallet_green)) {

                    @Override
                    public void onClick(View view) {
                        // Reads the fields at tap time rather than the parameter, so it opens
                        // whichever agreement and URL are current then.
                        WalletHelper.openWebPage(context, TradeBankBindActivity.this.agreement, TradeBankBindActivity.this.agreementUrl);
                    }
                });

        // ClickableSpans in a TextView only receive taps when a LinkMovementMethod is set.
        protocolText.setMovementMethod(new LinkMovementMethod());
        protocolText.setText(stringBuilder);
    }

    /**
     * 显示支持的银行卡列表
     */
    private void showSupportedCardsDialog() {
        // Does nothing while the dialog is already on screen.
        if (tipDialog == null || !tipDialog.isShowing()) {
            if (tipDialog == null) {
                tipDialog = new SpecialDialog(this);
                tipDialog.setNoTitle();
                tipDialog.setTitle("温馨提示");
                tipDialog.setMessage(R.string.fund_supported_cards);
                tipDialog.showOneButton(true);
                tipDialog.setPositiveButton("我知道了");
                tipDialog.setCloseButtonInvisible();
                tipDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            tipDialog.show();
        }
    }

    /**
     * 检查提交按钮可用状态
     *
     * @return
     */
    private boolean isBindEnabled() {
        String strCardCode = StringUtil.reductionNumber(bankCardEdit.getText().toString().trim());
        int idCardLength = idCardEdit.getText().length();

        // All five conditions must hold: the protocol box is checked, the name is non-empty, the
        // ID's raw untrimmed length is 15 or 18, the reduced card number has at least 16
        // characters, and a bank serial is set. For example, an 18-character ID, a 19-digit card,
        // a ticked box and a loaded bank enable the button, while a 15-digit card keeps it off.
        return protocolCheck.isChecked() && cardholderEdit.getText().length() != 0 && (idCardLength == 15 || idCardLength == 18) && (StringUtil.length(strCardCode) > 15) && !TextUtils.isEmpty(bankSerial);
    }

    /**
     * 保存持卡人和身份证号
     */
    private void saveInputs() {
        String strHolder = cardholderEdit.getText().toString().trim();
        String strIdCard = idCardEdit.getText().toString().trim();

        // Only non-empty values are stored, so clearing a field does not erase a name or ID cached
        // earlier.
        if (!TextUtils.isEmpty(strHolder)) {
            UserSessionCache.getInstance().setUserName(strHolder);
        }

        if (!TextUtils.isEmpty(strIdCard)) {
            UserSessionCache.getInstance().setIdCard(strIdCard);
        }
    }

    /**
     * 清空银行卡信息
     */
    private void clearBankInfo() {
        // Empty strings rather than null, so that isBindEnabled and refreshBankInfo both treat the
        // bank as not chosen.
        this.bankName = "";
        this.bankSerial = "";
        this.agreement = "";
        this.agreementUrl = "";
    }

    /**
     * 更新银行卡信息
     */
    private void refreshBankInfo() {
        // Always shows the bank and protocol rows first. With no bank name it shows the
        // choose-bank prompt and forces the button off.
        showBindViews();

        if (!TextUtils.isEmpty(bankName)) {
            bankNameView.setText(bankName);
        } else {
            bankNameView.setText(getString(R.string.fund_bank_choose_tips));
            bindButton.setEnabled(false);
        }

        showProtocol(this.agreement);
    }

    /**
     * 显示协议和银行信息控件
     */
    private void showBindViews() {
        ViewUtil.setVisibility(idGroupLayout, View.VISIBLE);
        ViewUtil.setVisibility(protocolLayout, View.VISIBLE);
        ViewUtil.setVisibility(bankChooseLayout, View.VISIBLE);
        ViewUtil.setVisibility(dividerView, View.VISIBLE);
    }

    /**
     * 隐藏协议和银行信息控件
     */
    private void hideBindViews() {
        ViewUtil.setVisibility(idGroupLayout, View.GONE);
        ViewUtil.setVisibility(protocolLayout, View.GONE);
        ViewUtil.setVisibility(bankChooseLayout, View.GONE);
        ViewUtil.setVisibility(dividerView, View.GONE);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onBankInfoLoaded(BankInfoResponse response) {//绑定银行卡返回数据
        // The lookup result replaces all four bank fields before refreshBankInfo redraws the name
        // and the protocol line.
        bankName = response.data.bankName;
        bankSerial = response.data.bankSerial;
        agreement = response.data.agreement;
        agreementUrl = response.data.url;
        refreshBankInfo();
    }

    @Override
    public void showError(String info) {
        // A new dialog is built on every call. This local name shadows the cached tipDialog field,
        // which stays untouched.
        SpecialDialog tipDialog = new SpecialDialog(this);
        tipDialog.setMessage(info);
        tipDialog.showOneButton(true);
        tipDialog.setPositiveButton("我知道了");
        tipDialog.setCloseButtonInvisible();
        tipDialog.show();
    }

    /**
     * 判断输入
     */
    protected boolean isValidInput(String strHolder, String strIdCard) {
        // Passes toast as false. The empty-name and empty-ID checks then show nothing, while the
        // later checks still show their toasts.
        return validateInput(strHolder, strIdCard, false);
    }

    /**
     * 检查输入
     */
    protected boolean validateInput(String strHolder, String strIdCard, boolean toast) {
        // The checks run in a fixed order and stop at the first failure, which moves focus to the
        // failing field and sets errorMessage. The method returns true only when every check
        // passes.
        boolean isValid = false;

        if (TextUtils.isEmpty(strHolder)) {
            if (toast) {
                showAppToast("持卡人不能为空");
            }
            cardholderEdit.requestFocus();
            errorMessage = "持卡人不能为空";
        } else if (TextUtils.isEmpty(strIdCard)) {
            if (toast) {
                showAppToast("身份证不能为空");
            }
            idCardEdit.requestFocus();
            errorMessage = "身份证不能为空";
        } else if (!WalletValidator.isChineseName(strHolder)) {
            showAppToast("请输入符合规范的中文姓名");
            cardholderEdit.requestFocus();
            errorMessage = "非中文姓名";
        } else if (!(StringUtil.length(strIdCard) == 15 || StringUtil.length(strIdCard) == 18)) {
            showAppToast("请使用二代身份证");
            idCardEdit.requestFocus();
            errorMessage = "未使用二代身份证";
        } else if (StringUtil.length(strIdCard) <= 15 && !StringUtil.isNumeric(strIdCard.substring(0, StringUtil.length(strIdCard)))) {
            showAppToast("身份证号格式不正确");
            idCardEdit.requestFocus();
            errorMessage = "身份证格式不正确";
        } else if (StringUtil.length(strIdCard) > 15 && !StringUtil.isNumeric(strIdCard.substring(0, StringUtil.length(strIdCard) - 1))) {
            showAppToast("身份证格式不正确");
            idCardEdit.requestFocus();
            errorMessage = "身份证格式不正确";
        } else {
            boolean flag = false;
            // An exception from isValidIdCard is logged, and the ID counts as invalid because flag
            // stays false.
            try {
                flag = WalletValidator.isValidIdCard(strIdCard);
            } catch (Exception e) {
                Lg.w(e);
            }

            if (!flag) {
                showAppToast("身份证格式不正确");
                idCardEdit.requestFocus();
                errorMessage = "身份证格式不正确";
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public void resetForm() {
        // Clearing and then redrawing leaves the rows visible with the choose-bank prompt and the
        // button disabled.
        clearBankInfo();
        refreshBankInfo();
    }

    public BankBindPresenter newPresenter() {
        return new BankBindPresenter();
    }

    @Override
    protected void initComp() {
        navigationBar.setTitle("开通理财钱包");

        idGroupLayout = findViewById(R.id.ll_id_group);
        dividerView = findViewById(R.id.view_div_line);
        bankChooseLayout = findViewById(R.id.rl_fund_bank_binding);
        bankNameView = findViewById(R.id.tv_fund_bank_binding_bank_name);
        // Read here so that onFieldChanged can pass it to every lookup.
        inMoney = getIntent().getStringExtra("inMoney");
        cardholderEdit = findViewById(R.id.edit_fund_bank_binding_cardholder);
        idCardEdit = findViewById(R.id.edit_fund_bank_binding_id_card);
        tipsImage = findViewById(R.id.iv_fund_bank_binding_tips);
        bindButton = findViewById(R.id.btn_fund_bank_binding);
        attentionButton = findViewById(R.id.img_attention_btn);
        bankCardEdit = findViewById(R.id.edit_fund_open_account_bank_card);
        protocolLayout = findViewById(R.id.ll_fund_open_account_protocol);
        protocolCheck = findViewById(R.id.chk_fund_open_account_protocol);
        protocolText = findViewById(R.id.tv_fund_open_account_protocol);

        // A transparent highlight stops a tapped span from flashing a background colour.
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Greys out steps 2 and 3 of the step indicator included in the layout.
        View viewStep = findViewById(R.id.view_step);
        TextView tvStep2 = viewStep.findViewById(R.id.tv_step2);
        TextView tvStep3 = viewStep.findViewById(R.id.tv_step3);
        tvStep2.setTextColor(Color.parseColor("#999999"));
        tvStep3.setTextColor(Color.parseColor("#999999"));
    }

    @Override
    protected void initData() {
        super.initData();
        // Pre-fills the name and ID that saveInputs cached on an earlier pass through this screen.
        String strHolder = UserSessionCache.getInstance().getUserName();
        String strIdCard = UserSessionCache.getInstance().getIdCard();

        if (!TextUtils.isEmpty(strHolder)) {
            cardholderEdit.setText(strHolder);
        }

        if (!TextUtils.isEmpty(strIdCard)) {
            idCardEdit.setText(strIdCard);
        }

        // Until a bank agreement is known, only the fund protocol span has text.
        showProtocol("");
    }

    @Override
    protected void initListener() {
        // The indices 0, 1 and 2 must match the fieldIndex cases in onFieldChanged.
        cardholderEdit.addTextChangedListener(new FieldTextWatcher(0));
        idCardEdit.addTextChangedListener(new FieldTextWatcher(1));
        bankCardEdit.addTextChangedListener(new FieldTextWatcher(2));

        // Every click goes to onClick, which dispatches by view id.
        bankChooseLayout.setOnClickListener(this);
        tipsImage.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        protocolCheck.setOnCheckedChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1103 is the request code onClick uses to open TradeBankChooseActivity. Results that are
        // cancelled or carry other request codes are ignored.
        if (requestCode == 1103 && resultCode == RESULT_OK) {
            if (bankNameView == null || data == null) {
                return;
            }

            // The chooser result replaces all four bank fields. This path leaves row visibility
            // unchanged and re-evaluates the button directly.
            bankName = data.getStringExtra("action_bank_choose_name");
            bankSerial = data.getStringExtra("action_bank_choose_id");
            agreement = data.getStringExtra("action_bank_agreement");
            agreementUrl = data.getStringExtra("action_bank_agreement_url");

            bankNameView.setText(bankName);
            showProtocol(agreement);
            bindButton.setEnabled(isBindEnabled());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();

        if (R.id.chk_fund_open_account_protocol == viewId) {
            bindButton.setEnabled(isBindEnabled());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.rl_fund_bank_binding == viewId) {//选择银行
            pushActivityForResult(TradeBankChooseActivity.class, 1103);
        } else if (R.id.btn_fund_bank_binding == viewId) {//下一步
            String strHolder = cardholderEdit.getText().toString().trim();
            String strIdCard = idCardEdit.getText().toString().trim();
            String strBankCard = bankCardEdit.getText().toString().trim();
            strBankCard = StringUtil.reductionNumber(strBankCard);

            // Invalid input keeps the user on this screen, with focus on the failing field.
            if (isValidInput(strHolder, strIdCard)) {
                Intent intent = new Intent(this, TradeSetTradePwdActivity.class);

                intent.putExtra("bankSerial", bankSerial);

                // Re-reads inMoney from the intent and forwards it only when it is non-empty.
                String inMoney = getIntent().getStringExtra("inMoney");
                if (!TextUtils.isEmpty(inMoney)) {
                    intent.putExtra("inMoney", inMoney);
                }

                if (!TextUtils.isEmpty(strBankCard)) {
                    intent.putExtra("bankcardNum", strBankCard);
                }

                if (!TextUtils.isEmpty(strHolder)) {
                    intent.putExtra("cardholder", strHolder);
                }

                if (!TextUtils.isEmpty(strIdCard)) {
                    // Spaces are stripped from the ID before it is sent on.
                    intent.putExtra("personId", strIdCard.replaceAll(" ", ""));
                }

                // Forwarded as is, even when the incoming extra is absent.
                intent.putExtra("deduc_amount", getIntent().getStringExtra("deduc_amount"));

                // 1102 is the request code for the trade-password screen. The inputs are cached
                // right after it is launched.
                pushActivityForResult(intent, 1102);
                saveInputs();
            }
            // Recorded on every tap of the button, whether or not validation passed.
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_ADD_BACK_INFO_NEXT, "");
        } else if (R.id.iv_fund_bank_binding_tips == viewId) {//持卡人tip
            // A fresh dialog is built on each tap of the tips icon.
            SpecialDialog tipDialog = new SpecialDialog(this);
            tipDialog.setTitle(R.string.fund_bank_binding_username);
            tipDialog.setMessage(R.string.dialog_fund_bank_binding_username_tips);
            tipDialog.showOneButton(true);
            tipDialog.setCloseButtonInvisible();
            tipDialog.setPositiveButton(getString(R.string.fund_im_know_btn));
            tipDialog.show();
        } else if (R.id.img_attention_btn == viewId) {//支持的银行卡tip
            showSupportedCardsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unless Environment.isStg() is true, FLAG_SECURE blocks screenshots and screen recording
        // of this window.
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_fund_bank_binding);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onLeftIconClick(View v) {
        this.finish();
    }


    private class FieldTextWatcher implements TextWatcher {
        /**
         * The field this watcher reports, matching the indices onFieldChanged expects.
         */
        private int fieldIndex = -1;

        public FieldTextWatcher(int fieldIndex) {
            this.fieldIndex = fieldIndex;
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When onTextChanged runs, the field already holds its new text, so onFieldChanged
            // reads current values. Programmatic setText calls trigger it too.
            onFieldChanged(fieldIndex);
        }
    }

}
