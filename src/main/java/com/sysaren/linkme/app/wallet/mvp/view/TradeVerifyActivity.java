/*
 * Runs the SMS verification step of opening the wallet: the user enters a phone number, asks for a
 * code, types it and submits, and the result screen is then pushed. Clicks and text changes,
 * routed through IndexedTextWatcher by a type index, call into TradeVerifyPresenter. The presenter
 * calls back through the TradeVerifyView methods to toggle buttons, refill the phone field, show
 * dialogs and start the countdown. Amounts, card details and the trade password come in as intent
 * extras and are read when needed. The resend countdown runs as a Runnable on the shared handler,
 * using a send time stored in PreCommon, and onDestroy clears all pending handler work.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.TradeVerifyContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.TradeVerifyPresenter;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.config.PreCommon;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

public class TradeVerifyActivity extends BaseMvpActivity
        implements View.OnClickListener, TradeVerifyContract.TradeVerifyView,
        IndexedTextWatcher.TextChangeCallback {
    private TextView tipsView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private TextView submitButton;
    private ImageButton deleteButton;
    protected TextView noCodeView;
    private ImageButton attentionButton;
    /**
     * Kept from the intent so goToResult can forward the original, undeducted amount to the result
     * screen.
     */
    private String inMoney;
    /**
     * Created lazily by showTipsDialog and then reused, so repeated taps on the no-code link never
     * stack several copies.
     */
    private SpecialDialog specialDialog;

    /**
     * Index given to each IndexedTextWatcher and handed back to onIndexedTextChanged, which is how
     * handleInputChange tells the phone field from the code field.
     */
    private static final int TYPE_PHONE = 0;
    private static final int TYPE_MESSAGE = 1;

    @Override
    public BasePresenter createPresenter() {
        // getPresenter results are cast to TradeVerifyPresenter throughout this class, so the
        // presenter built here must stay of that type.
        return newPresenter();
    }

    public TradeVerifyPresenter newPresenter() {
        return new TradeVerifyPresenter();
    }

    @Override
    protected void initListener() {
        // Every field used here is assigned in initComp, so this method depends on initComp having
        // run first.
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
        noCodeView.setOnClickListener(this);
        // Disable the copy/paste action mode on the phone field
        phoneEdit.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
                // Returning false stops the action mode from starting, so no copy or paste menu
                // appears for the phone field.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode actionMode) {

            }
        });
        addTextWatchers();
    }

    @Override
    protected void initComp() {
        super.initComp();

        setTitle("开通理财钱包");
        tipsView = findViewById(R.id.tips);
        phoneEdit = findViewById(R.id.reg_phone_edit);
        codeEdit = findViewById(R.id.reg_code_edit);
        getCodeButton = findViewById(R.id.reg_getcode_btn);
        submitButton = findViewById(R.id.reg_submit_btn);
        deleteButton = findViewById(R.id.delete);
        attentionButton = findViewById(R.id.img_attention_btn);

        // A missing extra leaves inMoney null, and then no amount tip is shown.
        inMoney = getIntent().getStringExtra("inMoney");
        String deductMoney = getIntent().getStringExtra("deduc_amount");

        if (!TextUtils.isEmpty(inMoney)) {
            String amount = inMoney;
            if (!TextUtils.isEmpty(deductMoney)) {
                try {
                    // The shown amount is inMoney minus deduc_amount as decimals. Example: "100" and
                    // "5" give "95". If either fails to parse, the warning is logged and inMoney
                    // is shown unchanged.
                    amount = new java.math.BigDecimal(inMoney).subtract(new java.math.BigDecimal(deductMoney)).toPlainString();
                } catch (Exception e) {
                    Lg.w(e);
                }
            }
            showAmount(amount);
        }
        // Looked up after the amount is shown, but before initListener attaches its click
        // listener.
        noCodeView = findViewById(R.id.tv_no_code);

        View stepView = findViewById(R.id.view_step);
        ImageView iv = stepView.findViewById(R.id.iv_step);
        // Shows the step indicator image for this stage of the account-opening flow.
        iv.setImageResource(R.drawable.openacc_step3);
    }

    @Override
    public void onIndexedTextChanged(int type, CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        // Only the final length of the text and lengthAfter are used; start and lengthBefore are
        // dropped.
        handleInputChange(type, charSequence, lengthAfter, charSequence.length());
    }

    private void handleInputChange(int type, CharSequence content, int changedCount, int length) {
        switch (type) {
            case TYPE_PHONE:
                // Submit is enabled only when the field holds at least 11 characters, a code has
                // already been sent and the presenter accepts the number. Any edit that fails one
                // of these disables it again.
                if (length >= 11 && ((TradeVerifyPresenter) getPresenter()).isCodeSent()
                        && ((TradeVerifyPresenter) getPresenter()).isPhoneValid(content)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

                ViewUtil.setVisibility(deleteButton, length > 0 ? View.VISIBLE : View.INVISIBLE);
                ((TradeVerifyPresenter) getPresenter()).formatPhone(content.toString(), changedCount);
                break;
            case TYPE_MESSAGE:
                // Needs six or more characters in the code field, a sent code and a non-empty
                // phone field. Deleting down to five characters disables submit again.
                if (length > 5 && ((TradeVerifyPresenter) getPresenter()).isCodeSent())
                    submitButton.setEnabled(!isInputEmpty());
                else
                    submitButton.setEnabled(false);
                break;
        }
    }

    @Override
    public void saveSendTime(long sendTime) {
        // getRemainingSeconds compares this value with SystemClock.elapsedRealtime, so the time
        // passed in has to be on that same clock.
        PreCommon.saveSendMessageCodeTime(context, sendTime);
    }

    @Override
    public void setPhoneEnabled(boolean enabled) {
        phoneEdit.setEnabled(enabled);
    }

    @Override
    public void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setEnabled(enabled);
    }

    @Override
    public void disableGetCode() {
        // Clickable is turned off as well as enabled; updateGetCodeButton is what makes the button
        // clickable again.
        getCodeButton.setClickable(false);
        getCodeButton.setEnabled(false);
    }

    private void updateGetCodeButton(String text, boolean enabled) {
        getCodeButton.setEnabled(enabled);
        // Removing the pending countdown tick first stops a later tick from overwriting the label
        // set here.
        handler.removeCallbacks(countdownRunnable);
        getCodeButton.setText(text);
        getCodeButton.setClickable(true);
    }

    @Override
    public void enableRecapture() {
        updateGetCodeButton(getString(R.string.recapture), true);
    }

    @Override
    public void goToResult(String fundRedpack) {
        Intent intent = new Intent(context, TradeOpenAccResultActivity.class);
        intent.putExtra("inMoney", inMoney);
        // The deduction is read again from this activity's intent rather than stored, and it is
        // forwarded even when absent.
        intent.putExtra("deduc_amount",
                getIntent().getStringExtra("deduc_amount"));
        if (!TextUtils.isEmpty(fundRedpack)) {
            intent.putExtra("fundRedpack", fundRedpack);
        }
        pushActivity(intent);
    }

    @Override
    public void showSmsSendResult(boolean success, String message) {
    }

    @Override
    public void startCountdown() {
        // The first tick runs at once, and each tick then reposts itself every second until the
        // time runs out.
        handler.post(countdownRunnable);
    }

    @Override
    public void fillPhone(String phone, int selection) {
        phoneEdit.setText(phone);
        phoneEdit.setSelection(selection);
    }

    @Override
    public void showDialogWithCallback(String title, String message) {
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setMessage(message);
        dialog.showOneButton(true);
        dialog.setPositiveButton("我知道了");
        dialog.setCloseButtonInvisible();
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The bus event is posted only for the positive button, not for other ways the
                // dialog closes.
                if (i == DialogInterface.BUTTON_POSITIVE)
                    postBusEvent(new BusEvent(71, null));
            }
        });
        dialog.show();
    }

    @Override
    public void showGetCode() {
        updateGetCodeButton(getString(R.string.get_register_code), true);
    }

    @Override
    public void showErrorDialog(String title, String desc) {
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setMessage(desc);
        dialog.showOneButton(true);
        dialog.setPositiveButton("我知道了");
        dialog.setCloseButtonInvisible();
        dialog.show();
    }

    @Override
    public void focusCodeInput() {
        codeEdit.requestFocus();
    }

    @Override
    public void clearFocus() {
        loseFocus(phoneEdit);
        loseFocus(codeEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reg_getcode_btn) {
            // Spaces are removed because the phone field can hold a formatted number, such as one
            // filled in through fillPhone.
            String phone = phoneEdit.getText().toString().trim().replace(" ", "");
            String bankSerial = getIntent().getStringExtra("bankSerial");
            String bankcard = getIntent().getStringExtra("bankcardNum");
            String cardholder = getIntent().getStringExtra("cardholder");
            String idCard = getIntent().getStringExtra("personId");
            subscribe(((TradeVerifyPresenter) getPresenter()).sendVerifyCode(phone, bankcard, bankSerial, cardholder, idCard));

            // Uses the button label to tell a first request from a repeat one: the initial label
            // records GET_SMS, and anything else, such as the recapture text, records REGET_SMS.
            if (getString(R.string.get_register_code).equals(getCodeButton.getText())) {
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_VERIFY_GET_SMS, "");
            } else {
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_VERIFY_REGET_SMS, "");
            }
        } else if (id == R.id.reg_submit_btn) {
            submit();
        } else if (id == R.id.delete) {
            phoneEdit.setText("");
            setPhoneEnabled(true);
            // Resets the button to its initial label but leaves it disabled, and stops any
            // countdown still running.
            updateGetCodeButton(getString(R.string.get_register_code), false);
        } else if (id == R.id.img_attention_btn) {
            showPhoneTips();
        } else if (R.id.tv_no_code == id) {
            showTipsDialog();
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_VERIFY_NO_SMS, "");
        }
    }

    private void submit() {
        // The presenter checks the space-stripped phone and the trimmed code; openAccount is
        // subscribed only when that check passes.
        if (((TradeVerifyPresenter) getPresenter()).checkInput(
                phoneEdit.getText().toString().trim().replace(" ", ""),
                codeEdit.getText().toString().trim())) {
            Intent intent = getIntent();
            String money = intent.getStringExtra("inMoney");
            String deductAmount = intent.getStringExtra("deduc_amount");
            String tradePassword = intent.getStringExtra("password");
            subscribe(((TradeVerifyPresenter) getPresenter()).openAccount(money, tradePassword, deductAmount,
                    codeEdit.getText().toString()));
        }
    }

    // Updates the resend countdown on the get-code button once per second
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            long seconds = getRemainingSeconds();
            // Builds text such as "45s". The span below shrinks only the final "s" to the button's
            // text size minus 10 pixels.
            Spannable timeSpan = new SpannableString(seconds + "s");
            timeSpan.setSpan(new AbsoluteSizeSpan((int) getCodeButton.getTextSize() - 10),
                    timeSpan.length() - 1, timeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getCodeButton.setText(timeSpan);
            // At zero the phone field is unlocked and the button shows the recapture label;
            // updateGetCodeButton also removes any callback still queued.
            if (seconds <= 0) {
                setPhoneEnabled(true);
                updateGetCodeButton(getString(R.string.recapture), true);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private long getRemainingSeconds() {
        long sendTime = PreCommon.getSendMessageCodeTime(this);
        long millis = SystemClock.elapsedRealtime() - sendTime;
        // Counts down 60 seconds from the stored send time. Example: 15,500 ms elapsed gives 15
        // whole seconds, so 45 remain; 61,000 ms gives 60 - 61, clamped to 0. A negative
        // difference, meaning a send time ahead of the clock, also gives 0.
        return millis >= 0 ? Math.max(0, 60 - millis / 1000) : 0;
    }

    private void addTextWatchers() {
        phoneEdit.addTextChangedListener(new IndexedTextWatcher(TYPE_PHONE, this));
        codeEdit.addTextChangedListener(new IndexedTextWatcher(TYPE_MESSAGE, this));
    }

    private void showAmount(String inAmount) {
        String notice = getResources().getString(R.string.fund_first_into_notice);
        StringBuilder result =
                new StringBuilder().append(notice).append(inAmount).append("元");
        SpannableStringBuilder builder = new SpannableStringBuilder(result.toString());
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.fund_money_color));
        // The colour runs from the end of the notice to just before the final character, so only
        // the amount is coloured. Example: for an amount of "95", only "95" is coloured and the
        // trailing "元" is not.
        builder.setSpan(span, notice.length(), result.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(builder);
        ViewUtil.setVisibility(tipsView, View.VISIBLE);
    }

    private boolean isInputEmpty() {
        // True if either field is blank after trimming, so submit also needs a phone number.
        return codeEdit.getText().toString().trim().length() == 0 ||
                phoneEdit.getText().toString().trim().length() == 0;
    }

    private void showPhoneTips() {
        SpecialDialog promptDialog = new SpecialDialog(this);
        promptDialog.setTitle(R.string.phone_number);
        promptDialog.setMessage(R.string.fund_phone_number_tips);
        promptDialog.showOneButton(true);
        promptDialog.setCloseButtonInvisible();
        promptDialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        promptDialog.show();
    }

    private void showTipsDialog() {
        // Returns early while the dialog is already on screen; otherwise it builds the dialog once
        // and shows it again on later calls.
        if (specialDialog != null && specialDialog.isShowing()) return;
        if (specialDialog == null) {
            specialDialog = new SpecialDialog(this);
            specialDialog.setNoTitle();
            specialDialog.setTitle("温馨提示");
            specialDialog.setMessage("若无法收到短信验证码，一般有以下原因：\n" +
                    "1、短信被防骚扰应用拦截，请至拦截短信中查看；\n" +
                    "2、该号码在运营商设置了黑名单，请发送“1111”至1069000000000恢复白名单身份；\n" +
                    "3、网络故障或通信延迟到，请稍后再试。");
            specialDialog.showOneButton(true);
            specialDialog.setPositiveButton("我知道了");
            specialDialog.setCloseButtonInvisible();
            specialDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        specialDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block screenshots outside the staging environment
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_fund_verification);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every queued callback and message, including a pending countdown
        // tick, so nothing touches the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
