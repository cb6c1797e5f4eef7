/*
 * Shows the banks available for a fund trade and returns the tapped bank to the caller. The list
 * adapter is built empty in initComp. showFundBankList refills it and shows the list and tips
 * while hiding the error layout; showNoBankList does the reverse. A tap on the error layout hides
 * it and asks the presenter to load again. A tap on a row puts the bank's name, serial, agreement
 * name and agreement URL into a result Intent and finishes the activity, and the window is marked
 * secure unless Environment.isStg() returns true.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.adapter.SimpleHolderAdapter;
import com.sysaren.linkme.app.wallet.adapter.ViewHolder;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.FundBankListContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.BankListPresenter;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.biswallet.resp.FundBankListResponse;
import com.sysaren.linkme.volley.ImageCacheManager;

public class TradeBankChooseActivity extends BaseMvpActivity implements View.OnClickListener,FundBankListContract.View{

    private ListView bankListView;
    private FrameLayout networkErrorLayout;
    private TextView tipsText;

    @Override
    public BasePresenter createPresenter() {
        // loadBankList casts getPresenter() to BankListPresenter, so any override of newPresenter
        // must still return that type or the cast fails at load time.
        return newPresenter();
    }

    @Override
    public void showFundBankList(FundBankListResponse response) {
        showBankList(response);
    }

    @Override
    public void showNoBankList() {
        // In this failure state only the error layout stays visible, and it also acts as the retry
        // button wired in initListener.
        ViewUtil.setVisibility(networkErrorLayout, View.VISIBLE);
        ViewUtil.setVisibility(bankListView, View.GONE);
        ViewUtil.setVisibility(tipsText, View.GONE);
    }

    public BankListPresenter newPresenter() {
        return new BankListPresenter();
    }

    @Override
    protected void initComp() {
        navigationBar.setTitle(getString(R.string.fund_bank_choose_title));
        tipsText=findViewById(R.id.tv_bank_choose_tips);
        bankListView = findViewById(R.id.bank_card_lists);
        networkErrorLayout = findViewById(R.id.fl_bank_card_network_error);
        // The adapter is attached here with no items. showBankList fetches it back from the
        // ListView and skips filling when none is attached, so this must run before any results
        // are shown.
        SimpleHolderAdapter<FundBankListResponse.DataBean.BankListBean> adapter = new SimpleHolderAdapter<FundBankListResponse.DataBean.BankListBean>(this,R.layout.list_item_bank_card) {
            @Override
            protected void bindData(ViewHolder holder, FundBankListResponse.DataBean.BankListBean item) {
                NetworkImageView iv = holder.findView(R.id.iv_bank_card);
                // The same placeholder is used while the icon downloads and when the download
                // fails, so a bank with a bad or missing icon URL still shows a picture.
                iv.setDefaultImageResId(R.drawable.icon_bank_default);
                iv.setErrorImageResId(R.drawable.icon_bank_default);
                iv.setImageUrl(item.icon, ImageCacheManager.getInstance().getImageLoader());
                TextView tv = holder.findView(R.id.tv_bank_card_name);
                tv.setText(item.bankName);
                TextView tvBankQuotaSingle = holder.findView(R.id.tv_fund_bank_quota_single);
                // Each limit value is formatted into its own string resource, giving one line each
                // for the single, daily and monthly limits.
                tvBankQuotaSingle.setText(getString(R.string.fund_bank_quota_single, item.singleLimit));
                TextView tvFundBankQuotaDaily = holder.findView(R.id.tv_fund_bank_quota_daily);
                tvFundBankQuotaDaily.setText(getString(R.string.fund_bank_quota_daily, item.dayLimit));
                TextView tvFundBankQuotaMonthly = holder.findView(R.id.tv_fund_bank_quota_monthly);
                tvFundBankQuotaMonthly.setText(getString(R.string.fund_bank_quota_monthly, item.monthLimit));
            }
        };
        bankListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        loadBankList();
    }

    @Override
    protected void initListener() {
        networkErrorLayout.setOnClickListener(this);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleHolderAdapter adapter = (SimpleHolderAdapter) bankListView.getAdapter();
                if (adapter != null) {
                    FundBankListResponse.DataBean.BankListBean bank = (FundBankListResponse.DataBean.BankListBean) adapter.getItem(position);
                    if (bank != null) {
                        // The action string and these extra keys are what the caller reads back,
                        // so renaming any of them breaks the hand-off.
                        Intent intent = new Intent("action_bank_choose");
                        intent.putExtra("action_bank_choose_name", bank.bankName);
                        intent.putExtra("action_bank_choose_id", bank.bankSerial);
                        //增加协议名称和协议地址
                        intent.putExtra("action_bank_agreement",bank.agreement);
                        intent.putExtra("action_bank_agreement_url",bank.url);
                        setResult(RESULT_OK, intent);
                    }
                }
                // finish runs even when no bank is found. In that case no result was set, and the
                // caller receives RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.fl_bank_card_network_error == id) {
            onRetryClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            // FLAG_SECURE keeps the bank list out of screenshots and off non-secure displays; it
            // is skipped only when Environment.isStg() returns true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_bank_card);

    }

    private void showBankList(FundBankListResponse response) {
        ViewUtil.setVisibility(bankListView, View.VISIBLE);
        ViewUtil.setVisibility(tipsText, View.VISIBLE);
        ViewUtil.setVisibility(networkErrorLayout, View.GONE);
        SimpleHolderAdapter adapter = (SimpleHolderAdapter) bankListView.getAdapter();
        if (adapter != null) {
            // Clearing first means a retry or repeated load replaces the rows instead of appending
            // a second copy.
            adapter.clearItems();

            adapter.addItems(response.data.bankList);
        }
    }

    private void loadBankList() {
        // The presenter's load is handed to subscribe, and the list appears only when
        // showFundBankList is later called.
        subscribe(((BankListPresenter) getPresenter()).loadBankList());
    }

    private void onRetryClick() {
        // Only the error layout is hidden on retry. The list stays hidden until showBankList or
        // showNoBankList runs again.
        ViewUtil.setVisibility(networkErrorLayout, View.GONE);
        loadBankList();
    }
}
