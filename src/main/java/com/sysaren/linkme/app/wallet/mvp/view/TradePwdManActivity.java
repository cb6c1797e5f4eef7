/*
 * Password-management menu with two rows: changing the payment password and recovering a forgotten
 * one. Clicking a row opens the matching flow in another activity and records a tracking action
 * for it.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.bean.PwdCheckEnum;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * 密码管理
 */

public class TradePwdManActivity extends BaseMvpActivity implements View.OnClickListener{
    private RelativeLayout changePwdLayout;
    private RelativeLayout forgotPwdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manger);
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created; the screen loads no data and only starts other activities.
        return null;
    }

    @Override
    protected void initComp() {
        changePwdLayout = findViewById(R.id.rl_fund_change_pwd);
        forgotPwdLayout = findViewById(R.id.rl_fund_forgot_pwd);
    }

    @Override
    protected void initData() {
        // The title is set on navigationBar directly, not through setTitle.
        navigationBar.setTitle("密码管理");
    }

    @Override
    protected void initListener() {
        changePwdLayout.setOnClickListener(this);
        forgotPwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The change flow opens CardPwdCheckActivity with a CardInfo whose use is SET_OLD_PWD,
            // so that screen first checks the old password. It is opened through pushActivity.
            case R.id.rl_fund_change_pwd:
                Intent intent = new Intent();
                CardInfo cardInfo = new CardInfo();
                cardInfo.use = PwdCheckEnum.SET_OLD_PWD.getValue();// 设置老密码
                intent.putExtra("card_info", cardInfo);
                intent.setClass(this, CardPwdCheckActivity.class);
                pushActivity(intent);
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_PWD_MAN_CHANGE,"");
                break;
            case R.id.rl_fund_forgot_pwd:
                // The forgot-password flow needs no extras and is opened with a plain
                // startActivity, unlike the change flow.
                startActivity(new Intent(this,TradeForgetPwdToMsgActivity.class));
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_PWD_MAN_FORGET,"");
                break;
        }
    }
}
