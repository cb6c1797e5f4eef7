/*
 * This screen is the first step of resetting the trade password: the user confirms identity by
 * name and ID number before an SMS code is requested. initData asks the presenter for the
 * cardholder name, which showCardHolderName puts into a label; if that fails, a dialog offers to
 * retry or leave. Each edit of the ID field rechecks whether the next button may be enabled. Next
 * sends the trimmed name and ID to verifyMobile, onIdentityVerified then requests the SMS code
 * with the returned safe code, and showModifyResult opens the SMS screen with the account details.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.ModifyMobileContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.ForgetPwdPresenter;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.widget.SpecialDialog;

public class TradeForgetPwdToMsgActivity extends BaseMvpActivity implements View.OnClickListener,ModifyMobileContract.View,
         IndexedTextWatcher.TextChangeCallback{

    private ClearEditText idInput;
    private ImageView tipImage;
    private TextView nextButton;
    private TextView nameText;
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        // Recomputes the next button state on each change to the ID field.
        updateNextButton();
    }

    @Override
    public void showCardHolderName(String name) {
            nameText.setText(name);
    }

    @Override
    public void showModifyResult(String accName, String idCardNo, String accMobile, String safeCode, String token) {
        Intent intent=new Intent(this,TradeForgetPswGetSmsActivity.class);
        intent.putExtra("mobile", accMobile);
        intent.putExtra("custName",accName);
        intent.putExtra("identityno",idCardNo);
        intent.putExtra("token",token);
        // The SMS screen receives the mobile, name, ID number and token under these keys, and 1101
        // is the request code for its result. The safe code is not forwarded.
        pushActivityForResult(intent, 1101);
    }

    @Override
    public void onCardUserNameFailed() {
        // Shown when the cardholder name cannot be loaded. Without a name the next button can
        // never be enabled, so the only choices are to retry or to close the screen.
        SpecialDialog sd = new SpecialDialog(this);
        sd.setTitle(getString(R.string.notify_warm_tip));
        sd.setMessage("获取持卡人姓名失败~");
        sd.setPositiveButton(getString(R.string.recapture));
        sd.setNegativeButton(getString(R.string.cancel));
        sd.setCloseButtonInvisible();
        sd.setPadding(0, 0, 0, 0);
        sd.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // Retry repeats the same request that initData makes.
                        subscribe(((ForgetPwdPresenter) getPresenter()).loadCardUserName());
                        break;
                    default:
                        break;
                }
            }
        });
        sd.show();
    }

    @Override
    public void onIdentityVerified(String safeCode) {
        // This is the second request in the chain: the safe code returned by verification is
        // passed straight to sendSmsCode.
        subscribe(((ForgetPwdPresenter) getPresenter()).sendSmsCode(safeCode));
    }


    public ForgetPwdPresenter newPresenter() {
        return new ForgetPwdPresenter();
    }

    @Override
    protected void initComp() {
        super.initComp();
        navigationBar.setTitle(getString(R.string.forget_pw));
        idInput=findViewById(R.id.edit_id_forget_tra_pw);
        tipImage=findViewById(R.id.iv_tip_forget_pw);
        nextButton=findViewById(R.id.edit_nextstep_forget_tra_pw);
        nameText=findViewById(R.id.tv_name_in_bank);

    }


    @Override
    protected void initData() {
        subscribe(((ForgetPwdPresenter) getPresenter()).loadCardUserName());

    }

    @Override
    protected void initListener() {
        super.initListener();
        // The watcher reports back through onIndexedTextChanged on this activity.
        idInput.addTextChangedListener(new IndexedTextWatcher(this));
        tipImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_tip_forget_pw == id) {
            showNameTipDialog();
        } else if (R.id.edit_nextstep_forget_tra_pw == id) {
            String name=nameText.getText().toString();
            String idNumber=idInput.getText().toString();
            // Only empty values are checked here. The 15- or 18-character rule is enforced by
            // updateNextButton keeping the button disabled.
            if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(idNumber)){
                subscribe(((ForgetPwdPresenter) getPresenter()).verifyMobile(name.trim(),idNumber.trim()));

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_forget_tra_psw);
    }

    private void showNameTipDialog() {
        SpecialDialog sd = new SpecialDialog(this);
        sd.setTitle("姓名");
        sd.setMessage("为了您的账户资金安全，姓名需与绑定的银行卡姓名保持一致");
        sd.showOneButton(false);
        sd.setPositiveButton(getString(R.string.fund_im_know_btn));
        sd.setCloseButtonInvisible();
        sd.show();
    }
    private void updateNextButton() {
        String name=nameText.getText().toString().trim();
        String idNumber=idInput.getText().toString().trim();

        // The button is enabled only when the name is non-empty and the ID has a length of 15 or
        // 18 by StringUtil.length. For example, 17 characters keeps it disabled, 15 enables it,
        // and 18 enables it and also toggles the keyboard.
        if (TextUtils.isEmpty(name)||TextUtils.isEmpty(idNumber)||  (StringUtil.length(idNumber) != 15 && StringUtil.length(idNumber) != 18)){
            nextButton.setEnabled(false);
        } else {
            if (StringUtil.length(idNumber) == 18) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state; while the user is typing in the field,
                // this normally closes it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }
}
