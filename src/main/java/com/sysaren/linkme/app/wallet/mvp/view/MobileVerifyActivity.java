/*
 * Base screen for entering an SMS verification code, with a resend countdown and a help dialog for
 * codes that do not arrive. initComp finds the views and makes a 60-second timer. initListener
 * wires clicks, text changes and timer ticks, then starts the countdown at once. Subclasses supply
 * the code request and the submit action, which are triggered from onClick. onDestroy releases the
 * shared timer.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.app.wallet.widget.SendCodeTimer;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import rx.Subscription;

/**
 * Subclasses read codeEdit through getInputCode and may use tipsText, noCodeView and countDown
 * directly.
 */
public abstract class MobileVerifyActivity<P extends BasePresenter> extends BaseMvpActivity<P>
        implements View.OnClickListener, IndexedTextWatcher.TextChangeCallback,
        SendCodeTimer.TickListener {
    protected TextView submitView;
    protected EditText codeEdit;

    protected TextView tipsText;
    protected TextView noCodeView;

    protected SendCodeTimer countDown;
    private Button getCodeButton;

    private SpecialDialog dialog;
    @Override
    public void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        // Submit turns on only at six or more characters whose trimmed form is non-empty; six
        // spaces have length 6 but trim to empty, so the button stays disabled.
        if (s.length() > 5) {
            submitView.setEnabled(!isCodeEmpty());
        } else {
            submitView.setEnabled(false);
        }
    }

    @Override
    public void onTick(long second) {
        // With 42 seconds left the button reads "42s".
        getCodeButton.setText(second + "s");
    }

    public void showMessage(String message) {
        // This local dialog shadows the cached help dialog field, so each call builds and shows a
        // new one.
        SpecialDialog dialog = new SpecialDialog(this);
        dialog.setMessage(message);
        dialog.showPositiveButton(false);
        dialog.setNegativeButton("我知道了");
        dialog.setCloseButtonInvisible();
        dialog.show();
    }

    @Override
    public void onFinish() {
        // The button label switches to resend and the timer is reset, so the next tap can start it
        // again.
        getCodeButton.setText("重新发送");
        countDown.reset();
    }

    private void showSmsHelpDialog() {
        // The help dialog is built once and cached; while it is showing, further taps do nothing,
        // so copies never stack.
        if (null == dialog || !dialog.isShowing()) {
            if (null == dialog) {
                dialog = new SpecialDialog(this);
                dialog.setNoTitle();
                StringBuilder helpDetails = new StringBuilder();
                helpDetails.append("若无法收到短信验证码，一般有以下原因：");
                helpDetails.append("\n");
                helpDetails.append("1、短信被防骚扰应用拦截，请至拦截短信中查看；");
                helpDetails.append("\n");
                helpDetails.append("2、该号码在运营商设置了黑名单，请发送");
                helpDetails.append("“1111”");
                helpDetails.append("至");
                helpDetails.append("1069013395156");
                helpDetails.append("恢复白名单身份；");
                helpDetails.append("\n");
                helpDetails.append("3、网络故障或通信延迟到，请稍后再试。");

                dialog.setMessage(helpDetails.toString());
                dialog.showOneButton(true);
                dialog.setPositiveButton("我知道了");
                dialog.setCloseButtonInvisible();
                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
            dialog.show();
        }
    }

    private boolean isCodeEmpty() {
        // Only whitespace counts as empty here, matching the trimmed value that getInputCode
        // returns.
        return TextUtils.isEmpty(codeEdit.getText().toString().trim());
    }

    protected String getInputCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    protected void initComp() {

        getCodeButton = findViewById(R.id.tv_getcode);
        submitView = findViewById(R.id.submit_mobile_verify);
        codeEdit = findViewById(R.id.edit_validatecode);
        tipsText = findViewById(R.id.tv_verify_tips);
        noCodeView = findViewById(R.id.tv_no_code);

        submitView.setEnabled(false);
        // The timer gets the application context, not this activity, along with the button it
        // drives and a 60-second length.
        countDown = new SendCodeTimer(context.getApplicationContext(), getCodeButton, 60);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {

            String mobile = intent.getStringExtra("mobile");
            if (mobile != null) {
                // Keeps only the last four digits, so "13800001234" becomes "1234" in the tips
                // text.
                mobile = mobile.substring(mobile.length() - 4, mobile.length());
            }

            tipsText.setText(getString(R.string.fund_mobile_verify_tips, mobile));
        }
    }

    @Override
    protected void initListener() {
        getCodeButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        codeEdit.addTextChangedListener(new IndexedTextWatcher(this));

        // The listener is set before start so that the first ticks already reach onTick.
        countDown.setListener(this);
        // The countdown starts as soon as the screen is wired, without a request sent from this
        // class.
        countDown.start();

        noCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_getcode == id) {
            // The countdown restarts before the new code request is subscribed, so the button
            // shows the remaining seconds straight away.
            countDown.start();
            subscribe(requestSubscription());
        } else if (R.id.submit_mobile_verify == id) {
            submitVerifyCode();
        } else if (R.id.tv_no_code == id) {
            showSmsHelpDialog();
        }
    }

    protected abstract Subscription requestSubscription();
    protected abstract void submitVerifyCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComp looks up its views by id in this layout, so those ids must exist in it.
        setContentView(R.layout.fragment_mobile_verifty);
    }

    @Override
    protected void onDestroy() {
        // The null check lets this run even if no timer was made; clearing the field drops the
        // reference after release.
        if (null != countDown) {
            countDown.release();
            countDown = null;
        }
        super.onDestroy();
    }
}
