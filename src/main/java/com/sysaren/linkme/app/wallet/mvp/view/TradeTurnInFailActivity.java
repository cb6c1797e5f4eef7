/*
 * Shows the result screen for a failed transfer-in request. The screen has two click targets: the
 * rule text and the finish button. The rule text opens the transfer-in rule web page. The finish
 * button navigates home, opens the main-page URL, and records a finish tracking action. The views
 * looked up in initComp come from the layout that onCreate sets, and initListener attaches clicks
 * to those same views.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

public class TradeTurnInFailActivity extends BasicActivity implements View.OnClickListener {

    private TextView finishButton, ruleText;

    @Override
    protected void initComp() {
        setTitle("申请转入结果");
        finishButton = findViewById(R.id.btn_pay_result_finish);
        ruleText = findViewById(R.id.tv_pat_result_rule);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        finishButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pat_result_rule) {
            WalletHelper.openWebPage(this, "转入说明", WalletConfig.getInstance().getTransferInRule());
        } else if (id == R.id.btn_pay_result_finish) {
            // Home navigation is started before the main-page web view is opened, then the finish
            // action is recorded with an empty extra value.
            WalletHelper.jumpToHome(this);
            WalletHelper.openWebPage(this, null, WalletConfig.getInstance().getMainPageUrl());
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_IN_FINISH, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_turn_in_fail);
    }
}
