/*
 * Collects a six-digit trade password twice, through two PasswordInputView fields that share one
 * KeyboardLayout, and passes it to the next screen. The input listener callbacks move the keyboard
 * from the first field to the confirmation field once the first holds six characters. They also
 * enable the next button only while both fields hold six. On next, a mismatch or a WalletUtil
 * sequential pattern clears both fields and restarts entry. Otherwise proceed picks the target
 * screen from the incoming source_chanel extra and starts it.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.SetTradePwdContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.SetTradePwdPresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.widget.KeyboardLayout;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 开通理财钱包 连续输入两次六位交易密码
 */
public class TradeSetTradePwdActivity
    extends BaseMvpActivity
    implements View.OnClickListener, View.OnTouchListener, SetTradePwdContract.SetTradePwdView, PasswordInputView.PasswordInputListener
{

    /**
     * First entry; the keyboard targets it at start and after every reset.
     */
    private PasswordInputView passwordInput;

    private PasswordInputView confirmPasswordInput;

    private KeyboardLayout keyboardLayout;

    /**
     * Next step button, enabled only by updateNextButton when both fields are full.
     */
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // 非测试环境禁止截屏 (FLAG_SECURE)
        if (!Environment.isStg()) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is set
            // only when Environment.isStg() is false, before the layout is inflated.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_set_traders_pwd);
    }

    @Override
    public BasePresenter createPresenter() {
        return createSetTradePwdPresenter();
    }

    public SetTradePwdPresenter createSetTradePwdPresenter() {
        return new SetTradePwdPresenter();
    }

    protected void initComp() {
        super.initComp();
        setTitle("开通理财钱包");
        passwordInput = findViewById(R.id.set_password_set_traders_password);
        confirmPasswordInput = findViewById(R.id.set_again_set_traders_password);
        keyboardLayout = findViewById(R.id.key_layout);
        // The keyboard writes into whichever view it was last given; onTouch, focusConfirmIfFull
        // and resetAfterError re-point it.
        keyboardLayout.setInputView(passwordInput);
        nextButton = findViewById(R.id.bt_next_step_set_traders_password);
        // Both fields start empty, so the button starts disabled.
        nextButton.setEnabled(false);
        View view = findViewById(R.id.view_step);
        ImageView imageview = view.findViewById(R.id.iv_step);
        // Marks this screen as step two and greys out the step-three label.
        imageview.setImageResource(R.drawable.openacc_step2);
        ((TextView)view.findViewById(R.id.tv_step3)).setTextColor(Color.parseColor("#999999"));
    }

    protected void initListener() {
        super.initListener();
        passwordInput.setPasswordInputListener(this);
        confirmPasswordInput.setPasswordInputListener(this);
        // Touch listeners let the user tap either field to redirect the keyboard to it.
        passwordInput.setOnTouchListener(this);
        confirmPasswordInput.setOnTouchListener(this);
        nextButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.bt_next_step_set_traders_password) {
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_SET_TRADE_PWD_NEXT, "");
            submitPassword();
        }
    }

    public void onLeftIconClick(View view) {
        finish();
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        int id = view.getId();
        if (R.id.set_password_set_traders_password == id || R.id.set_again_set_traders_password == id) {
            keyboardLayout.setInputView(view);
            keyboardLayout.showKeyboard();
        }
        // Returning false leaves the touch unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onLengthChanged(int length) {
        // Fires for both fields; focusConfirmIfFull acts only while the first field has focus, so
        // filling the confirmation field does not move focus.
        focusConfirmIfFull(length);
        updateNextButton();
    }

    @Override
    public void onPasswordComplete(String input) {
        // Completion means six characters, so 6 is passed directly to reuse the length-based focus
        // move.
        focusConfirmIfFull(6);
        updateNextButton();
    }

    private void submitPassword() {
        String password = passwordInput.getText().toString();
        // Mismatch is checked first; both inner branches return, so only unequal entries reach the
        // last line. Example: "112233" then "112234" gives the mismatch toast. Equal entries go to
        // hasSequentialPattern(password, 6, 6), and a true result rejects them as too simple.
        if (confirmPasswordInput.getText().toString().equals(password))
            if (WalletUtil.hasSequentialPattern(password, 6, 6))
            {
                resetAfterError("密码过于简单，请重新设置");
                return;
            } else {
                proceed();
                return;
            }
        resetAfterError("交易密码不一致，请重新输入");
    }

    private void focusConfirmIfFull(int length)
    {
        // The focus check keeps a completed confirmation entry from re-triggering the move.
        if (length == 6 && passwordInput.hasFocus())
        {
            confirmPasswordInput.requestFocus();
            keyboardLayout.setInputView(confirmPasswordInput);
        }
    }

    private void updateNextButton()
    {
        if (passwordInput.getText().length() == 6 && confirmPasswordInput.getText().length() == 6)
            nextButton.setEnabled(true);
        else
            nextButton.setEnabled(false);
    }

    /**
     * Clears both entries, refocuses the first field, disables next and shows the keyboard again,
     * so entry restarts from the first field.
     */
    private void resetAfterError(String errStr)
    {
        showAppToast(errStr);
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        passwordInput.requestFocus();
        nextButton.setEnabled(false);
        keyboardLayout.setInputView(passwordInput);
        keyboardLayout.showKeyboard();
    }

    private void proceed()
    {
        Intent intent = null;
        String source_chanel = getIntent().getStringExtra("source_chanel");
        String password = passwordInput.getText().toString();
        // A payment source goes to TradeAddAndPayActivity with the order_id and the password. Any
        // other source goes to TradeVerifyActivity with the password and copied account extras.
        if(com.sysaren.linkme.app.wallet.pay.PayConstants.PAY_SOURCE.equals(source_chanel)){
            String order_id = getIntent().getStringExtra("order_id");
            intent = TradeAddAndPayActivity.createIntent(context, tag, order_id, password);
        }else{
            intent = new Intent(context, TradeVerifyActivity.class);
            intent.putExtra("password", password);
            String inMoneyStr = getIntent().getStringExtra("inMoney");
            String bankcardNumStr = getIntent().getStringExtra("bankcardNum");
            String personIdStr = getIntent().getStringExtra("personId");
            String cardholderStr = getIntent().getStringExtra("cardholder");
            String bankSerialStr = getIntent().getStringExtra("bankSerial");
            // These extras are forwarded only when non-empty, so TradeVerifyActivity sees them as
            // absent rather than blank.
            if(!TextUtils.isEmpty(inMoneyStr)){
                intent.putExtra("inMoney", inMoneyStr);
            }
            if(!TextUtils.isEmpty(bankcardNumStr)){
                intent.putExtra("bankcardNum", bankcardNumStr);
            }
            if(!TextUtils.isEmpty(cardholderStr)){
                intent.putExtra("cardholder", cardholderStr);
            }
            if(!TextUtils.isEmpty(personIdStr)){
                intent.putExtra("personId", personIdStr);
            }
            if(!TextUtils.isEmpty(bankSerialStr)){
                intent.putExtra("bankSerial", bankSerialStr);
            }
            // Unlike the extras above, deduc_amount is copied unconditionally, even when it is
            // null.
            intent.putExtra("deduc_amount", getIntent().getStringExtra("deduc_amount"));
        }
        startActivity(intent);
        // Both fields are cleared after launching the next screen, so the password is not left in
        // them if the user navigates back.
        passwordInput.setText("");
        confirmPasswordInput.setText("");
    }
}
