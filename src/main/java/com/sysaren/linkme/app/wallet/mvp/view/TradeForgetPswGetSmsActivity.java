/*
 * Drives the SMS-verification step of resetting a forgotten trade password. It shows the masked
 * number, runs a 60-second resend countdown, and forwards the typed code with a token to
 * TradeForgetPswSetNewActivity. The countdown reads a send time persisted through PreCommon, so
 * each tick recomputes the seconds left from the clock instead of decrementing a counter. A resend
 * goes through the presenter in two hops: verifyMobile leads to onIdentityVerified, whose safe
 * code feeds sendSmsCode, and onSmsSent then replaces the token. The shared handler carries
 * countdownTask and is emptied in onDestroy.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.ForgetPswSmsContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.ForgetPswSmsPresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.biswallet.config.PreCommon;
import com.sysaren.linkme.lib.biswallet.resp.SendSMSForgetResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

public class TradeForgetPswGetSmsActivity extends BaseMvpActivity implements View.OnClickListener, ForgetPswSmsContract.ForgetPswSmsView, IndexedTextWatcher.TextChangeCallback {

    private LinearLayout container;
    private TextView tipsText;
    private TextView smsButton;
    private EditText codeInput;
    private TextView commitButton;

    private TextView noCodeText;

    private SpecialDialog dialog;

    private String mobile;
    private String custName;
    private String identityNo;
    /**
     * Starts as the intent's "token" extra and is overwritten by each onSmsSent response that
     * carries data. The commit click forwards whichever value is current at that moment.
     */
    private String token;

    /**
     * Renders the remaining time as, for example, "45s", with the trailing "s" drawn 10 px smaller
     * than the button text. It reposts itself every second until the time reaches zero, then
     * re-enables input and the button. Because each tick reads the clock, a late post never makes
     * the label drift.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            long time = getRemainingSeconds();
            SpannableString spannable = new SpannableString(time + "s");
            spannable.setSpan(new AbsoluteSizeSpan((int) smsButton.getTextSize() - 10), spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smsButton.setText(spannable);

            if (time <= 0) {
                codeInput.setEnabled(true);
                setSmsButtonState(getString(R.string.recapture), true);
                return;
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Removes any pending countdown tick before writing the label, so a running countdownTask
     * cannot overwrite the text set here.
     */
    private void setSmsButtonState(String str, boolean enable) {
        smsButton.setEnabled(enable);
        handler.removeCallbacks(countdownTask);
        smsButton.setText(str);
        smsButton.setClickable(true);
    }

    /**
     * With no mobile number the screen cannot continue, so it shows a toast and closes. Otherwise
     * the countdown starts before the request goes out, which keeps the button disabled while the
     * presenter works.
     */
    private void requestSmsCode() {
        if (TextUtils.isEmpty(mobile)) {
            showAppToast("获取手机号失败");
            finish();
            return;
        }
        startCountdown();
        subscribe(((ForgetPswSmsPresenter) getPresenter()).verifyMobile(custName, identityNo));
    }

    private void startCountdown() {
        smsButton.setClickable(false);
        smsButton.setEnabled(false);
        // Persisting the start time lets getRemainingSeconds rebuild the countdown from stored
        // state on every tick.
        saveSendTime(SystemClock.elapsedRealtime());
        handler.post(countdownTask);
    }

    /**
     * Turns elapsed milliseconds since the stored send time into whole seconds left out of 60. For
     * example, 15,500 ms elapsed gives 60 - 15 = 45, while 61,000 ms gives -1, which is clamped to
     * 0. A negative difference, as when the stored time is later than the current elapsedRealtime,
     * also yields 0.
     */
    private long getRemainingSeconds() {
        long sendTime = PreCommon.getSendMessageCodeTime(this); //毫秒
        long time = SystemClock.elapsedRealtime() - sendTime;
        if (time >= 0) {
            time = Math.max(0, 60 - time / 1000);
        } else {
            time = 0;
        }

        return time;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ForgetPswSmsPresenter newPresenter() {
        return new ForgetPswSmsPresenter();
    }

    @Override
    public void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count) {
        // The commit button needs at least six characters, so a five-character code leaves it
        // disabled.
        commitButton.setEnabled(s.length() > 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is skipped
        // only when Environment.isStg() is true.
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_forget_psw_get_sms);
    }

    @Override
    protected void initComp() {
        container = findViewById(R.id.activity_get_sms_code_forget_tra_psw);
        tipsText = findViewById(R.id.tv_tips_forget_tra_pw);
        smsButton = findViewById(R.id.tv_get_sms_code_forget_tra_psw);
        codeInput = findViewById(R.id.et_forget_pw_code);
        commitButton = findViewById(R.id.tv_id_forget_pw_commit);
        noCodeText = findViewById(R.id.tv_no_code);
    }

    @Override
    protected void initData() {
        setTitle(getString(R.string.forget_pw));
        mobile = getIntent().getStringExtra("mobile");
        custName = getIntent().getStringExtra("custName");
        identityNo = getIntent().getStringExtra("identityno");
        token = getIntent().getStringExtra("token");
        // Only the last four characters of the number appear in the tip; an 11-character number
        // uses substring(7). A number of three or fewer characters leaves the tip text unchanged.
        if (!TextUtils.isEmpty(mobile) && mobile.length() > 3) {
            tipsText.setText(getString(R.string.fund_mobile_verify_tips, mobile.substring(mobile.length() - 4)));
        }
        // Entering the screen starts the countdown and stamps a new send time without asking the
        // presenter to send a code.
        startCountdown();
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new IndexedTextWatcher(this));
        noCodeText.setOnClickListener(this);
    }

    @Override
    public void onResult(boolean success, String msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.tv_id_forget_pw_commit == id) {
            // The trimmed code and current token go under the "smsCode" and "token" keys, which
            // TradeForgetPswSetNewActivity reads when it submits the new password.
            String code = codeInput.getText().toString().trim();
            Intent intent = new Intent(context, TradeForgetPswSetNewActivity.class);
            intent.putExtra("smsCode", code);
            intent.putExtra("token", token);
            pushActivity(intent);
            //埋点
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_CHECK_BANK_SUBMIT, "");

        } else if (R.id.tv_get_sms_code_forget_tra_psw == id) {
            requestSmsCode();

        } else if (R.id.tv_no_code == id) {
            showNoCodeDialog();
        }
    }

    /**
     * The dialog is built once on first use and then reused; a tap while it is already visible
     * does nothing.
     */
    private void showNoCodeDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (dialog == null) {
            dialog = new SpecialDialog(this);
            dialog.setNoTitle();
            dialog.setMessage("若无法收到短信验证码，一般有以下原因：\n1、短信被防骚扰应用拦截，请至拦截短信中查看；\n2、该号码在运营商设置了黑名单，请发送“1111”至1069013395156恢复白名单身份；\n3、网络故障或通信延迟到，请稍后再试。");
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

    @Override
    protected void onDestroy() {
        // Dropping every pending callback stops countdownTask from touching views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void saveSendTime(long time) {
        PreCommon.saveSendMessageCodeTime(context, time);
    }

    @Override
    public void onSmsSent(SendSMSForgetResponse resp) {
        codeInput.requestFocus();
        // The button stays disabled here; the running countdown re-enables it through
        // setSmsButtonState once it reaches zero.
        smsButton.setEnabled(false);
        if (resp.data != null) {
            token = resp.data.token;
        }
    }

    @Override
    public void onIdentityVerified(String safeCode) {
        // This is the second hop of a resend: the safe code from identity verification is used to
        // request the SMS itself.
        subscribe(((ForgetPswSmsPresenter) getPresenter()).sendSmsCode(safeCode));
    }

    @Override
    public void enableRecapture() {
        // Restores the resend label and stops the countdown even if time remains.
        setSmsButtonState(getString(R.string.recapture), true);
    }
}
