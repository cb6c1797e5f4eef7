/*
 * Changes an existing trade password. The old password arrives as the "oldPwd" intent extra, and
 * the new one is typed twice into PasswordInputView fields that share a KeyboardLayout. Length
 * callbacks from the fields enable the submit button only while both hold six characters. A click
 * checks that the entries match and are not a simple sequential pattern, then calls the
 * presenter's modifyPassword; onModifySuccess closes the screen.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.ModifyPswContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.ModifyPswPresenter;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.widget.KeyboardLayout;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.immutable.Environment;

public class TradeModifySetNewPwActivity extends BaseMvpActivity implements View.OnClickListener, View.OnTouchListener, ModifyPswContract.ModifyPswView, PasswordInputView.PasswordInputListener {

    private PasswordInputView newPwInput;
    private PasswordInputView confirmPwInput;
    private KeyboardLayout keyboardLayout;
    private TextView submitButton;

    /**
     * updateSubmitButton enables submission only when both fields hold exactly this many
     * characters.
     */
    private int passwordLength = 6;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ModifyPswPresenter newPresenter() {
        return new ModifyPswPresenter();
    }

    @Override
    public void onLengthChanged(int length) {
        updateSubmitButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots and non-secure displays are blocked unless Environment.isStg() is true.
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_modify_set_new_pw);
    }

    @Override
    protected void initComp() {
        super.initComp();
        setTitle("密码管理");

        newPwInput = findViewById(R.id.set_new_pw_modify_password);
        confirmPwInput = findViewById(R.id.set_new_again_set_modify_password);
        submitButton = findViewById(R.id.bt_set_new_pw_modify_password);
        keyboardLayout = findViewById(R.id.key_layout);
        // Typing goes to the new-password field first, until a touch moves the keyboard to the
        // confirmation field.
        keyboardLayout.setInputView(newPwInput);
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
     * Used for both validation failures: it shows the message, wipes both entries, disables submit
     * and reopens the keyboard on the first field.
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

    /**
     * Clears and refocuses without changing the submit button or showing the keyboard, unlike
     * showErrorAndReset.
     */
    @Override
    public void onInputCleared() {
        newPwInput.setText("");
        newPwInput.requestFocus();
        confirmPwInput.setText("");
        keyboardLayout.setInputView(newPwInput);
    }

    @Override
    public void onPasswordComplete(String password) {
        updateSubmitButton();
    }

    /**
     * For example, 6 and 6 characters enable the button, while 6 and 4 disable it.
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
        if (!confirm.equals(password)) {
            showErrorAndReset("交易密码不一致，请重新输入");
            return;
        }

        // Both numeric arguments are 6, the same value as passwordLength. This check is reached
        // only after the two entries agree.
        if (WalletUtil.hasSequentialPattern(password, 6, 6)) {
            showErrorAndReset("密码过于简单，请重新设置");
            return;
        }

        // The old password comes only from the intent, so a missing "oldPwd" extra is passed to
        // the presenter as null.
        subscribe(((ModifyPswPresenter) getPresenter()).modifyPassword(getIntent().getStringExtra("oldPwd"), newPwInput.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.bt_set_new_pw_modify_password) {
            validateInputs();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        if (R.id.set_new_pw_modify_password == id || R.id.set_new_again_set_modify_password == id) {
            keyboardLayout.setInputView(v);
            keyboardLayout.showKeyboard();
        }

        // Returning false leaves the touch to the field's own handling after the keyboard is
        // retargeted.
        return false;
    }

    /**
     * Closing the screen is the only response to success; no message is shown here.
     */
    @Override
    public void onModifySuccess() {
        finish();
    }
}
