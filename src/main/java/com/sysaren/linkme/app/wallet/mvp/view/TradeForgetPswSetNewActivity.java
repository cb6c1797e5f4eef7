/*
 * Collects and submits a new six-digit trade password after the SMS step of the forgotten-password
 * flow. Two PasswordInputView fields share one KeyboardLayout, which follows whichever field the
 * user touches. Length callbacks from both fields keep the submit button enabled only while each
 * holds exactly six characters. A click then checks that the two entries match and are not a
 * simple sequential pattern before calling the presenter's resetPassword with the "smsCode" and
 * "token" extras from TradeForgetPswGetSmsActivity. On success, a feedback dialog returns the user
 * to the home screen and opens the main page.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSetNewContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.ForgetPswSetNewPresenter;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.widget.KeyboardLayout;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.widget.SpecialDialog;

public class TradeForgetPswSetNewActivity extends BaseMvpActivity implements View.OnClickListener, View.OnTouchListener, ForgetPswSetNewContract.ForgetPswSetNewView, PasswordInputView.PasswordInputListener {

    private PasswordInputView newPwInput;
    private PasswordInputView confirmPwInput;
    private KeyboardLayout keyboardLayout;
    private TextView submitButton;
    /**
     * Both fields must reach exactly this length before submission is possible; updateSubmitButton
     * compares against it.
     */
    private int passwordLength = 6;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ForgetPswSetNewPresenter newPresenter() {
        return new ForgetPswSetNewPresenter();
    }

    @Override
    public void onLengthChanged(int length) {
        updateSubmitButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_forget_psw_set_new);

    }

    @Override
    protected void initComp() {
        super.initComp();
        setTitle("重置交易密码");
        newPwInput = findViewById(R.id.set_new_pw_forget_tra_psw);
        confirmPwInput = findViewById(R.id.set_again_new_pw_forget_tra_psw);
        keyboardLayout = findViewById(R.id.key_layout);
        // The custom keyboard types into the first field until a touch switches it to the other
        // one.
        keyboardLayout.setInputView(newPwInput);

        submitButton = findViewById(R.id.bt_nextstep_forget_tra_psw);
        submitButton.setEnabled(false);
    }

    @Override
    protected void initListener() {
        super.initListener();
        newPwInput.setPasswordInputListener(this);
        confirmPwInput.setPasswordInputListener(this);
        newPwInput.setOnTouchListener(this);
        confirmPwInput.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Touching outside cannot dismiss this dialog, so its single button is the only way out. That
     * button's listener returns to the home screen and opens the main page URL from WalletConfig.
     */
    private void showResultDialog(String msg, String title) {
        final SpecialDialog tipsDialog = new SpecialDialog(this);
        tipsDialog.setMessage(msg);
        if (title != null) {
            tipsDialog.setTitle(title);
        }
        tipsDialog.showOneButton(true);
        tipsDialog.setPositiveButton("我知道了");
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setCloseButtonInvisible();
        tipsDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WalletHelper.jumpToHome(TradeForgetPswSetNewActivity.this);
                WalletHelper.openWebPage(context, null, WalletConfig.getInstance().getMainPageUrl());
            }
        });
        tipsDialog.show();
    }

    /**
     * Clears both fields, disables submit and reopens the keyboard on the first field, so the user
     * restarts entry from scratch.
     */
    private void showErrorAndReset(String msg) {
        showAppToast(msg);
        newPwInput.setText("");
        confirmPwInput.setText("");
        newPwInput.requestFocus();
        submitButton.setEnabled(false);
        keyboardLayout.setInputView(newPwInput);
        keyboardLayout.showKeyboard();
    }

    @Override
    public void onPasswordComplete(String password) {
        updateSubmitButton();
    }

    /**
     * For example, lengths of 6 and 5 keep the button disabled, while 6 and 6 enable it. It runs
     * from both onLengthChanged and onPasswordComplete.
     */
    private void updateSubmitButton() {
        if (newPwInput.getText().length() == passwordLength && confirmPwInput.getText().length() == passwordLength) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void validateInputs() {
        String password = newPwInput.getText().toString();
        String confirm = confirmPwInput.getText().toString();
        // The mismatch check runs first, so the simplicity check only ever sees a password that
        // the confirmation already agrees with.
        if (!confirm.equals(password)) {
            showErrorAndReset("交易密码不一致，请重新输入");
            return;
        }

        if (WalletUtil.hasSequentialPattern(password, 6, 6)) {
            showErrorAndReset("密码过于简单，请重新设置");
            return;
        }

        submitNewPassword();
    }

    private void submitNewPassword() {
        // Without an intent nothing is submitted and the screen stays as it is.
        if (getIntent() != null) {
            String smsCode = getIntent().getStringExtra("smsCode");
            String token = getIntent().getStringExtra("token");
            subscribe(((ForgetPswSetNewPresenter) getPresenter()).resetPassword(newPwInput.getText().toString(), smsCode, token));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.bt_nextstep_forget_tra_psw == id) {
            validateInputs();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        if (R.id.set_new_pw_forget_tra_psw == id || R.id.set_again_new_pw_forget_tra_psw == id) {
            keyboardLayout.setInputView(v);
            keyboardLayout.showKeyboard();
        }
        // Returning false leaves the touch unconsumed, so the field still gets its normal touch
        // handling after the keyboard is retargeted.
        return false;
    }

    @Override
    public void onResetSuccess() {
        showResultDialog(getResources().getString(R.string.fund_forget_psw_msg), "密码重置反馈");
    }

    /**
     * Clears both fields and refocuses the first one. Unlike showErrorAndReset, it does not itself
     * disable submit or show the keyboard.
     */
    @Override
    public void onInputCleared() {
        newPwInput.setText("");
        confirmPwInput.setText("");
        newPwInput.requestFocus();
        keyboardLayout.setInputView(newPwInput);
    }
}
