/*
 * Asks for the transaction password before a bank-card action, then runs the action chosen by the
 * use value of the CardInfo in the launching intent. That value picks the presenter (set default,
 * delete, change or verify old password) and the screen setup: title, button text, tip dialogs and
 * when the custom keyboard opens. A full password typed into the input view is sent for
 * verification at once, except when deleting, where the confirm button sends it. The presenter
 * answers through the contract callbacks here, which open the next screen, send a follow-up
 * request, show a toast, or show an error dialog that offers a password reset.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.PayAccountContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardInfoPresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardOperationPresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.VerifyOldPwdPresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.DeleteCardPresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.SetDefaultCardPresenter;
import com.sysaren.linkme.app.wallet.widget.KeyboardLayout;
import com.sysaren.linkme.app.wallet.widget.PasswordInputView;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.bean.PwdCheckEnum;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;

/**
 * 验证密码<P/>
 */
public class CardPwdCheckActivity extends BaseMvpActivity implements View.OnClickListener, View.OnTouchListener
        , PayAccountContract.View, PasswordInputView.PasswordInputListener {

    //输入旧密码
    private PasswordInputView passwordInput;
    //下一步
    private TextView nextButton;
    private TextView tipText;
    private KeyboardLayout keyboardLayout;
    /**
     * Read from the card_info extra; its use field selects the flow in every method below, and
     * most of them read it without a null check, so the intent must carry it.
     */
    private CardInfo cardInfo;

    /**
     * Sets the title and button text for the flow and decides when the keyboard opens: at once for
     * DEFAULT and SET_OLD_PWD, or only after a tip dialog is acknowledged for CHANGE and DELETE.
     */
    private void setupByUse(String use) {
        if (PwdCheckEnum.CHANGE.getValue().equals(use)) {
            setTitle(getString(R.string.fund_bank_card_change));
            nextButton.setText(R.string.next);
            nextButton.setEnabled(false);
            // The tip dialog is posted 500 ms after setup, and the next button stays disabled in
            // this flow.
            nextButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog("若您的银行卡已注销或挂失，导致账户资金无法正常转出时，可使用更换银行卡功能，提交新办理的本人银行卡（仅限同行）和证明资料，经客服审核通过后，即可正常使用。");
                }
            }, 500);
        } else if (PwdCheckEnum.DEFAULT.getValue().equals(use)) {
            setTitle("设置默认卡");
            nextButton.setText(R.string.confirm);
            showKeyboard();
        } else if (PwdCheckEnum.DELETE.getValue().equals(use)) {
            setTitle("解绑银行卡");
            nextButton.setText(R.string.confirm);
            // No keyboard is opened here; the tip dialog's positive button opens it.
            showTipDialog("以下情况不能解绑银行卡\n\n"
                    + "1.该银行卡为销户/冻结状态\n\n"
                    + "2.账户中存在该卡未完成的交易\n\n"
                    + "3.账户中仍有该卡的资金未取出\n\n");
        } else if(PwdCheckEnum.SET_OLD_PWD.getValue().equals(use)){
            setTitle(getString(R.string.fund_change_password));
            showKeyboard();
        }
    }

    /**
     * Trimmed text of the input view; only the DELETE confirm button sends it.
     */
    private String getInputPassword(){
        return passwordInput.getText().toString().trim();
    }

    private void readCardInfo() {
        Intent intent =getIntent();
        if (null !=intent) {
            cardInfo = intent.getParcelableExtra("card_info");
        }
    }

    @Override
    public BasePresenter createPresenter() {
        // Returns null when use matches none of the four flows; callers cast getPresenter() to
        // CardInfoPresenter.
        return createUsePresenter();
    }

    @Override
    public void showVerifiedPassword(String password) {
        // Called after the presenter accepts the password; CHANGE forwards it to the next screen,
        // while DEFAULT sends a follow-up request with it.
        if (PwdCheckEnum.CHANGE.getValue().equals(cardInfo.use)) {
            //更换银行卡
            Intent intent = getIntent();
            if (null != intent) {
                Intent changeIntent = new Intent();
                // Copies the bankCardInfo extra from this screen's own intent, together with the
                // verified password, into the change screen's intent.
                changeIntent.putExtra("bankCardInfo", (Parcelable) intent.getParcelableExtra("bankCardInfo"));
                changeIntent.putExtra("password", password);
                changeIntent.setClass(context, CardChangeActivity.class);
                pushActivity(changeIntent);
            }
        } else if (PwdCheckEnum.DEFAULT.getValue().equals(cardInfo.use)) {
            //设置默认卡
            subscribe(((CardInfoPresenter) getPresenter()).setDefaultCard(password));
        }  else if(PwdCheckEnum.SET_OLD_PWD.getValue().equals(cardInfo.use)){
            subscribe(((CardInfoPresenter) getPresenter()).setDefaultCard(password));
        }
    }

    @Override
    public void showStatus(String message, boolean isNeedJump) {
        // Shows the message with the success icon whatever isNeedJump is.
        ToastUtil.toastWithIcon(context, message, R.drawable.fund_toast_success);
    }

    @Override
    public void clearPasswordInput() {
        passwordInput.setText("");
    }

    @Override
    public void showError(String errMsg) {
        // The keyboard is hidden first so it does not cover the dialog.
        keyboardLayout.hideKeyboard();
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.showTitle(false);
        dialog.setMessage(errMsg);
        dialog.setCloseButtonInvisible();
        dialog.setNegativeButton(getString(R.string.message_change_button_ok));
        dialog.setPositiveButton(getString(R.string.fund_forget_password));
        dialog.setPadding(0, 0, 0, 0);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // OK reopens the keyboard only if it is not already visible, so the user can
                    // retype.
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (!keyboardLayout.isShown()) {
                            keyboardLayout.showKeyboard();
                        }
                        break;
                    // Forget password opens the reset screen and closes the dialog, leaving this
                    // screen in the back stack.
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(context, TradeForgetPwdToMsgActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void jumpToCardList() {
        Lg.d("jumpToCardList");
        Intent intent =new Intent(context, CardListActivity.class);
        pushActivity(intent);
        // Finishing after the push means going back from the card list does not return to this
        // password screen.
        finish();
    }

    //修改交易密码
    @Override
    public void showSuccess(String oldPassword) {
        // Passes the verified old password on to the new-password screen and closes this one.
        Intent intent =new Intent(context, TradeModifySetNewPwActivity.class);
        intent.putExtra("oldPwd", oldPassword);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLengthChanged(int length) {

    }

    @Override
    public void onPasswordComplete(String pwd) {
        // Runs as soon as the input view reports a full password, except in the DELETE flow,
        // where the confirm button sends it. Clearing the field right after the request lets a
        // retry start empty.
        if (PwdCheckEnum.DELETE.getValue().equals(cardInfo.use)) {
            return;
        }
        // Clearing right after sending the request means a retry starts from an empty field.
        subscribe(((CardInfoPresenter) getPresenter()).verifyOldPassword(pwd));
        clearPasswordInput();
    }

    /**
     * Maps use to a presenter: DEFAULT to SetDefaultCardPresenter, DELETE to DeleteCardPresenter,
     * CHANGE to CardOperationPresenter, SET_OLD_PWD to VerifyOldPwdPresenter.
     */
    public CardInfoPresenter createUsePresenter() {
        CardInfoPresenter presenter = null;
        if (PwdCheckEnum.DEFAULT.getValue().equals(cardInfo.use)) {
            presenter = new SetDefaultCardPresenter(cardInfo);
        } else if (PwdCheckEnum.DELETE.getValue().equals(cardInfo.use)) {
            presenter = new DeleteCardPresenter(cardInfo);
        } else if (PwdCheckEnum.CHANGE.getValue().equals(cardInfo.use)) {
            presenter = new CardOperationPresenter(cardInfo);
        }  else if(PwdCheckEnum.SET_OLD_PWD.getValue().equals(cardInfo.use)){
            presenter = new VerifyOldPwdPresenter(cardInfo);
        }
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cardInfo is read before super.onCreate so it is already set when createPresenter and
        // initComp read cardInfo.use.
        readCardInfo();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_traders_pw);
    }

    protected void showTipDialog(String msg) {
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setTitle(getString(R.string.notify_warm_tip));
        dialog.setMessage(msg);
        dialog.setMessageTextColor(R.color.text_gray);
        dialog.showNegitiveButton(false);
        dialog.setCloseButtonInvisible();
        dialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        dialog.setPadding(0, 0, 0, 0);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is handled; the negative button is hidden for this
                // dialog.
                if(which == DialogInterface.BUTTON_POSITIVE){
                    showKeyboard();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    protected void showKeyboard() {
        keyboardLayout.showKeyboard();
    }
    @Override
    protected void initComp() {
        keyboardLayout = findViewById(R.id.key_layout);

        nextButton = findViewById(R.id.bt_next_step_set_modify_password);
        tipText = findViewById(R.id.pw_modify_tip);
        passwordInput = findViewById(R.id.et_enter_old_password);

        // Only SET_OLD_PWD asks for the old password; every other flow asks for the current one.
        if(PwdCheckEnum.SET_OLD_PWD.getValue().equals(cardInfo.use)){
            tipText.setText("请输入旧交易密码，用于验证身份");
        }else {
            tipText.setText("请输入交易密码，用于验证身份");
        }

        // Binds the custom keyboard to the password field before setupByUse may open it.
        keyboardLayout.setInputView(passwordInput);
        // Runs after all views are looked up, because setupByUse changes nextButton and the
        // keyboard.
        setupByUse(cardInfo.use);
    }

    @Override
    protected void initListener() {
        nextButton.setOnClickListener(this);
        passwordInput.setPasswordInputListener(this);
        passwordInput.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.bt_next_step_set_modify_password == v.getId()) {
            // The button sends the password only in the DELETE flow; in the other flows a full
            // password is sent by onPasswordComplete instead.
            if (cardInfo != null && PwdCheckEnum.DELETE.getValue().equals(cardInfo.use)) {
                subscribe(((CardInfoPresenter) getPresenter()).verifyOldPassword(getInputPassword()));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null && R.id.et_enter_old_password == v.getId()) {
            // Rebinds the keyboard to the touched field each time before showing it.
            this.keyboardLayout.setInputView(v);
            keyboardLayout.showKeyboard();
        }
        // Returning false lets the input view still handle the touch itself.
        return false;
    }
}
