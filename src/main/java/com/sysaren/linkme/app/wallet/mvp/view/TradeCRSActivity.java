/*
 * Asks the user to declare tax residency before opening the wallet, then moves on to
 * TradeBankBindActivity. The intro text carries a clickable span that opens the tax notice page,
 * whose URL comes from WalletConfig. Choosing rb_china_residents enables the next button and hides
 * the notice, while the non-resident and both options disable the button and show the notice. The
 * next tap passes the inMoney and deduc_amount extras through unchanged.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.util.ColorClickableSpan;
import com.sysaren.linkme.app.wallet.util.ColoredStringBuilder;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;

public class TradeCRSActivity extends BaseMvpActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView crsText;
    private TextView instructionsText;
    private RadioGroup idTypeGroup;
    private TextView noticeText;
    private TextView nextButton;


    @Override
    public BasePresenter createPresenter() {
        // Returns null, so this screen runs without a presenter.
        return null;
    }

    @Override
    protected void initComp() {
        crsText = findViewById(R.id.tv_crs);
        instructionsText = findViewById(R.id.tv_nstructions);
        idTypeGroup = findViewById(R.id.rg_id_type);
        noticeText = findViewById(R.id.tv_crs_notice);
        nextButton = findViewById(R.id.tv_crs_next);
    }

    @Override
    protected void initData() {
        navigationBar.setTitle("开通理财钱包");

        ColoredStringBuilder stringBuilder = new ColoredStringBuilder("根据国家相关部门制定的")
                .appendWithSpan("《非居民金融账户涉税信息尽职调查管理办法》", new ColorClickableSpan(Color.parseColor("#54b0fe")) {
                    @Override
                    public void onClick(View view) {
                        WalletHelper.openWebPage(context, null, WalletConfig.getInstance().getTaxNoticesUrl());
                    }
                })
                .append("，自2017年7月1日起，金融机构需了解并收集账户持有人的税收居民信息，敬请配合！");

        crsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        crsText.setTextColor(Color.parseColor("#000000"));
        crsText.setText(stringBuilder);
        // The span only responds to taps once a LinkMovementMethod is set.
        crsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initListener() {
        idTypeGroup.setOnCheckedChangeListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, such as -1 after a cleared selection, leaves the button and the notice
        // unchanged.
        if (checkedId == R.id.rb_china_residents) {
            nextButton.setEnabled(true);
            noticeText.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_non_residents || checkedId == R.id.rb_both) {
            nextButton.setEnabled(false);
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only nextButton is registered with this listener, so the view id needs no check.
        Intent intent = new Intent(this, TradeBankBindActivity.class);

        // Both extras are copied even when they are null.
        intent.putExtra("inMoney", getIntent().getStringExtra("inMoney"));
        intent.putExtra("deduc_amount", getIntent().getStringExtra("deduc_amount"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crs);
    }
}
