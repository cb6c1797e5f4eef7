/*
 * Shows the result after money is turned into the wallet, with the amount from the launching
 * intent's "inMoney" extra filled into a tips string. The finish button posts a bus event, opens
 * the wallet main web page and records a tracking action. When the intent carries "fundRedpack"
 * equal to "Y", onResume schedules a feedback dialog 1.5 seconds later, at most once per instance,
 * and onDestroy cancels it if it is still pending.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.widget.FeedbackDialog;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 支付结果页面
 */
public class TradeOpenAccResultActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * 完成按钮
     */
    private TextView finishButton;

    /**
     * 成功提示
     */
    private TextView tipsText;

    /**
     * 开户金额
     */
    private String money;

    /**
     * Built in initListener, and onResume only schedules it when it is non-null, so the dialog is
     * never posted before listeners are set up.
     */
    private Runnable redpackTask;

    /**
     * Set as soon as the task is posted, so later onResume calls on the same instance do not
     * schedule a second dialog.
     */
    private boolean redpackShown = false;

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    private void createRedpackTask() {
        redpackTask = new Runnable() {
            @Override
            public void run() {
                FeedbackDialog dialog = new FeedbackDialog(context);
                dialog.show();
            }
        };
    }

    @Override
    protected void initComp() {
        super.initComp();

        setTitle("支付结果");

        finishButton = findViewById(R.id.btn_pay_result_finish);
        tipsText = findViewById(R.id.tv_result_tips);
    }

    @Override
    protected void initData() {

        // Needs tipsText from initComp and money from onCreate.
        tipsText.setText(getString(R.string.fund_open_result, money));



    }

    @Override
    protected void initListener() {
        super.initListener();
        finishButton.setOnClickListener(this);
        createRedpackTask();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (R.id.btn_pay_result_finish == viewId) {
            postEvent(new BusEvent(37, null));

            WalletHelper.openWebPage(context, "理财钱包",
                    WalletConfig.getInstance().getMainPageUrl());

            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_FIRST_TURN_IN_FINISH,"");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Null when the extra is absent.
        money = intent.getStringExtra("inMoney");
        setContentView(R.layout.activity_money_turn_in_result);
    }

    /**
     * Back icon handler: goes home first, then opens the wallet main page.
     */
    public void onLeftIconClick(View v) {
        WalletHelper.jumpToHome(context);
        WalletHelper.openWebPage(context, "理财钱包",
                WalletConfig.getInstance().getMainPageUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            if ("Y".equals(intent.getStringExtra("fundRedpack")) && !redpackShown
                    && redpackTask != null) {
                // If the activity is destroyed within these 1500 ms, the dialog never shows, and
                // the flag keeps it from being scheduled again.
                handler.postDelayed(redpackTask, 1500);
                redpackShown = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redpackTask != null) {
            // Drops a still pending dialog post so it cannot run after the activity is gone.
            handler.removeCallbacks(redpackTask);
        }
    }
}
