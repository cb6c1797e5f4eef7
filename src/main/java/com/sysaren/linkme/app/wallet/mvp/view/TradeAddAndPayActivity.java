/*
 * Collects a bank card number, cardholder name, ID card and mobile number, then starts SMS
 * verification for adding the card and paying an order. Input starts with the card number only: a
 * first submit asks the BankVerifyPresenter to look up the bank, and the showStatus callback then
 * reveals the card-type row and the holder fields. Text watchers and the protocol checkbox re-run
 * updateSubmitState, which gates the submit button on field lengths, the stored bankId and the
 * protocol checkbox. The shared bankId field is set by the bank lookup, by the bank chooser result
 * and by showBankSerial, and is cleared whenever the card or bank is rejected. A successful SMS
 * request hands an AccountAndPayInfo built from the fields and the launch extras to
 * CardSmsAddBankActivity.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.ColorClickableSpan;
import com.sysaren.linkme.app.wallet.util.ColoredSpanBuilder;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.OpenAccountSmsContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.BankVerifyPresenter;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.TopTitleView;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.bean.AccountAndPayInfo;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.SmsOPenAccResponse;
import com.sysaren.linkme.lib.widget.SpecialDialog;

/**
 * 添加银行卡并支付
 */
@SuppressWarnings("PMD.FieldDeclarationsShouldBeAtStartOfClass")
public class TradeAddAndPayActivity extends BaseMvpActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OpenAccountSmsContract.View {
    public static final String TAG = TradeAddAndPayActivity.class.getSimpleName();

    private TopTitleView titleView;

    private ClearEditText cardNumberEdit;

    private ImageView cardNumberTipsIcon;

    private LinearLayout cardTypeLayout;

    private TextView bankNameText;

    private TextView bankTypeText;

    private LinearLayout bankUserInfoLayout;

    private ClearEditText nameEdit;

    private ClearEditText mobileEdit;

    private ClearEditText idCardEdit;

    private ImageView mobileTipsIcon;

    private CheckBox protocolCheckBox;

    private TextView protocolText;

    private TextView submitText;

    /**
     * Bank identifier used for the SMS request and as the bank serial; an empty string means no
     * usable bank, which keeps submit disabled while the holder fields are shown.
     */
    private String bankId;


    /**
     * Attached to every input field so any edit re-evaluates the submit button. The mode passed in
     * is stored but afterTextChanged does nothing for any of the handled values.
     */
    private class ButtonStateWatcher implements TextWatcher {

        private int mode = -1;

        public ButtonStateWatcher(int mode) {
            this.mode = mode;
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (mode) {

                case 0:
                    break;
                case 1:
                    break;
                case -1:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }
    }

    /**
     * Builds the launch intent. The order id and password extras are read back in
     * showOpenAccountSms to fill the AccountAndPayInfo; the source extra is not read anywhere in
     * this class.
     */
    public static Intent createIntent(Context context, String source, String orderId, String password) {
        Intent intent = new Intent(context, TradeAddAndPayActivity.class);
        intent.putExtra("extra_source", source);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_password", password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_and_pay);
    }

    @Override
    protected void initComp() {
        navigationBar.hidden();

        titleView = findViewById(R.id.title_view_add_bank_and_pay);

        cardNumberEdit = findViewById(R.id.edit_card_number);
        cardNumberTipsIcon = findViewById(R.id.iv_card_number_tips);

        cardTypeLayout = findViewById(R.id.view_card_type);
        // The card-type row and the holder-info block start hidden, so the first submit always
        // triggers a bank lookup rather than the SMS request.
        ViewUtil.setVisibility(cardTypeLayout, View.GONE);

        bankNameText = findViewById(R.id.tv_add_bank_name);
        bankTypeText = findViewById(R.id.tv_add_bank_type);

        bankUserInfoLayout = findViewById(R.id.view_bank_user_info);
        ViewUtil.setVisibility(bankUserInfoLayout, View.GONE);

        nameEdit = findViewById(R.id.edit_name_in_bank);
        mobileEdit = findViewById(R.id.edit_bank_mobile);
        idCardEdit = findViewById(R.id.edit_idcard);
        mobileTipsIcon = findViewById(R.id.iv_mobile_in_bank_tips);

        protocolCheckBox = findViewById(R.id.chk_add_bank_and_pay_protocol);
        protocolText = findViewById(R.id.tv_add_bank_and_pay_protocol);
        setupProtocolText();

        submitText = findViewById(R.id.submit_pay_bank_info);
    }

    @Override
    protected void initListener() {
        titleView.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });

        // The card number watcher uses mode 1 and the holder fields mode 0, but both routes end in
        // the same updateSubmitState call.
        cardNumberEdit.addTextChangedListener(new ButtonStateWatcher(1));
        nameEdit.addTextChangedListener(new ButtonStateWatcher(0));
        idCardEdit.addTextChangedListener(new ButtonStateWatcher(0));
        mobileEdit.addTextChangedListener(new ButtonStateWatcher(0));

        cardNumberTipsIcon.setOnClickListener(this);
        cardTypeLayout.setOnClickListener(this);
        mobileTipsIcon.setOnClickListener(this);
        protocolCheckBox.setOnCheckedChangeListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the startActivityForResult call for TradeBankChooseActivity in
        // onClick. The chosen id replaces bankId before showStatus reveals the holder fields and
        // re-checks the button.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            final String bankName = data.getStringExtra("action_bank_choose_name");
            bankId = data.getStringExtra("action_bank_choose_id");
            // If the card number is shorter than 16 characters at this point, the
            // updateSubmitState call inside showStatus hides both layouts again and clears the
            // bankId just stored.
            showStatus(true, true, bankName);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (R.id.chk_add_bank_and_pay_protocol == compoundButton.getId()) {
            updateSubmitState();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.iv_card_number_tips == id) {
            showSupportedCardsDialog();
        } else if (R.id.view_card_type == id) {
            startActivityForResult(new Intent(getActivity(), TradeBankChooseActivity.class),
                    2);
        } else if (R.id.iv_mobile_in_bank_tips == id) {
            showMobileTipsDialog();
        } else if (R.id.submit_pay_bank_info == id) {
            // The visibility of the holder block decides the phase: hidden means the bank is still
            // unknown and the card number is sent for lookup; visible means all fields are filled
            // and the SMS step can start.
            if (isBankInfoVisible()) {
                submitAddAndPay();
            } else {
                final String cardNumber = cardNumberEdit.getText().toString().trim();
                // The cast relies on createPresenter always returning a BankVerifyPresenter; the
                // lookup result comes back through the view callbacks such as showStatus and
                // showBankSerial.
                subscribe(((BankVerifyPresenter) getPresenter()).getBankInfo(StringUtil.reductionNumber(cardNumber)));
            }
        }
    }


    private void showCancelDialog() {
        final SpecialDialog dialog = new SpecialDialog(context);
        dialog.setTitle(getString(R.string.notify_warm_tip));
        dialog.setMessage(R.string.fund_bank_pay_cancel);
        dialog.setPositiveButton(getString(R.string.confirm));
        dialog.setNegativeButton(getString(R.string.cancel));
        dialog.setCloseButtonInvisible();
        dialog.setPadding(0, 0, 0, 0);
        // Only the positive button is handled; confirming closes this screen and abandons the
        // add-and-pay flow.
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        TradeAddAndPayActivity.this.finish();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showSupportedCardsDialog() {
        final SpecialDialog dialog = new SpecialDialog(context);
        dialog.setNoTitle();
        dialog.setCloseButtonInvisible();
        dialog.setMessage(R.string.fund_supported_cards);
        dialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        dialog.showNegitiveButton(false);
        dialog.setPadding(0, 0, 0, 0);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        });
        dialog.show();

    }

    /**
     * 显示银行卡预留手机号码说明
     */
    private void showMobileTipsDialog() {
        SpecialDialog specialDialog = new SpecialDialog(this);
        specialDialog.setNoTitle();
        specialDialog.setCloseButtonInvisible();
        specialDialog.setMessage(R.string.fund_mobile_in_bank_tips);
        specialDialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        specialDialog.showNegitiveButton(false);
        specialDialog.setPadding(0, 0, 0, 0);
        specialDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        });
        specialDialog.show();
    }

    /**
     * Used as the phase flag by onClick and updateSubmitState, so anything that changes this
     * layout's visibility also changes what submit does.
     */
    private boolean isBankInfoVisible() {
        return bankUserInfoLayout.getVisibility() == View.VISIBLE;
    }

    private void submitAddAndPay() {
        // All four values, the name included, go through StringUtil.reductionNumber before
        // validation and the SMS request.
        final String cardNumber = StringUtil.reductionNumber(cardNumberEdit.getText().toString().trim());
        final String name = StringUtil.reductionNumber(nameEdit.getText().toString().trim());
        final String certNo = StringUtil.reductionNumber(idCardEdit.getText().toString().trim());
        final String mobile = StringUtil.reductionNumber(mobileEdit.getText().toString().trim());

        // 验证持卡人
        if (((BankVerifyPresenter) getPresenter()).validateCardHolder(name, certNo, true)) {
            subscribe(((BankVerifyPresenter) getPresenter()).sendVerifySms(bankId, cardNumber, name, certNo, mobile));
        }
    }

    private void updateSubmitState() {
        final String cardNumber = StringUtil.reductionNumber(cardNumberEdit.getText().toString().trim());
        final String rawMobile = mobileEdit.getText().toString().trim();
        final String rawIdCard = idCardEdit.getText().toString().trim();
        final String mobile = StringUtil.reductionNumber(mobileEdit.getText().toString().trim());
        // Example: with 15 card characters submit is disabled and showStatus(false, false, "")
        // hides both layouts and clears bankId; at 16 characters with the holder block hidden,
        // submit becomes enabled so the lookup can run.
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 16) {
            submitText.setEnabled(false);
            showStatus(false, false, "");
        } else {
            if (isBankInfoVisible()) {
                // Submitting requires a bank id, an ID card of 15 or 18 characters, an
                // 11-character mobile number and the accepted protocol. The ID card length is
                // taken from the raw text, the mobile length from the reduced text.
                final boolean canSubmit = (!TextUtils.isEmpty(bankId)) && (!TextUtils.isEmpty(rawMobile)) && (!TextUtils.isEmpty(rawIdCard)) && ((StringUtil.length(rawIdCard) == 15) || (StringUtil.length(rawIdCard) == 18)) && (StringUtil.length(mobile) == 11) && protocolCheckBox.isChecked();
                if (canSubmit) {
                    submitText.setEnabled(true);
                } else {
                    submitText.setEnabled(false);
                }
            } else {
                // With the holder block hidden only the card number matters, so a long enough
                // number is enough to allow the lookup.
                submitText.setEnabled(true);
            }
        }
    }

    private void setupProtocolText() {
        ColoredSpanBuilder protocolSpan = new ColoredSpanBuilder(getString(R.string.fund_protocol_text))
                .appendSpan(getString(R.string.fund_protocol), new ColorClickableSpan(getResources().getColor(R.color.fund_highlight_color)) {
            @Override
            public void onClick(View widget) {
                // Opens the protocol page whose address comes from the WalletConfig singleton,
                // passing null for the second argument.
                WalletHelper.openWebPage(context, null, WalletConfig.getInstance().getDaHuaProtocol());
            }
        });

        protocolText.setText(protocolSpan);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Kept separate from createPresenter so the concrete BankVerifyPresenter type is exposed;
     * every cast of getPresenter in this class depends on it.
     */
    public BankVerifyPresenter newPresenter() {
        return new BankVerifyPresenter();
    }

    @Override
    public void showOpenAccountSms(SmsOPenAccResponse response, String bankAcco, String bankname, String identityNo, String handset) {
        BankInfo bankInfo = new BankInfo();
        bankInfo.bankAcco = bankAcco;
        bankInfo.bankSerial = bankId;
        bankInfo.mobile = StringUtil.reductionNumber(mobileEdit.getText().toString().trim());
        bankInfo.bankname = bankname;
        bankInfo.identityNo = identityNo;

        AccountAndPayInfo accountAndPayInfo = new AccountAndPayInfo();
        accountAndPayInfo.bankInfo = bankInfo;
        // response.data is dereferenced without a check, so the presenter must only call this with
        // a response that has data.
        accountAndPayInfo.infoId = response.data.infoId;
        accountAndPayInfo.tradePassword = getIntent().getStringExtra("extra_password");
        accountAndPayInfo.handset = handset;
        accountAndPayInfo.orderNo = getIntent().getStringExtra("extra_order_id");

        // TAG is passed as the source so the next screen can tell it was opened from this flow.
        pushActivity(CardSmsAddBankActivity.createIntentWithPayInfo(getActivity(), TAG, accountAndPayInfo));
    }

    @Override
    public void showBankSerial(String bankId) {
        // Lets the presenter replace bankId, for example after a card lookup, without touching the
        // layouts.
        this.bankId = bankId;
    }

    @Override
    public void showStatus(boolean cardValid, boolean bankValid, String name) {
        // Three outcomes: card and bank valid shows everything and re-checks the button; card
        // valid but bank unknown keeps the card-type row so the user can pick a bank; card invalid
        // hides both blocks. The two failing branches clear bankId.
        if (cardValid) {
            cardTypeLayout.setVisibility(View.VISIBLE);
            if (bankValid) {
                bankUserInfoLayout.setVisibility(View.VISIBLE);
                setBankText(name, getString(R.string.fund_debit_card));
                updateSubmitState();
            } else {
                bankId = "";
                // Disabled directly rather than through updateSubmitState, since the holder block
                // is about to be hidden and that method would enable submit again for a long card
                // number.
                submitText.setEnabled(false);
                bankUserInfoLayout.setVisibility(View.GONE);
                // The bank-name slot shows a choose-bank prompt and the type is blanked until a
                // bank is picked through the card-type row.
                setBankText(getString(R.string.fund_bank_choose_tips), "");
            }
        } else {
            bankId = "";
            cardTypeLayout.setVisibility(View.GONE);
            bankUserInfoLayout.setVisibility(View.GONE);
        }
    }

    private void setBankText(String name, String type) {
        bankNameText.setText(name);
        bankTypeText.setText(type);
    }

    @Override
    public void focusMobileInput() {
        // Called by the presenter to move focus to the field that failed validation;
        // focusIdCardInput below does the same for the ID card.
        mobileEdit.requestFocus();
    }

    @Override
    public void focusIdCardInput() {
        idCardEdit.requestFocus();
    }

}
