/*
 * Lists the user's bound bank cards so one can be chosen, and returns the chosen card to the
 * caller as an activity result. The list either comes from the caller as a JSON string passed
 * through createIntent, or is loaded through BindBankListPresenter, which delivers it to
 * showBanks. The "extra_source" value chooses the title, the limit text on each row, and whether
 * tapping "add card" is tracked. A footer row opens CardAddActivity, and an error layout reloads
 * the list when tapped.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.adapter.ViewHolder;
import com.sysaren.linkme.app.wallet.adapter.SimpleHolderAdapter;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.BindBankListPresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.PaymentContract;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 存入页的银行选择
 */
public class TradeSelPayActivity extends BaseMvpActivity implements View.OnClickListener,
        PaymentContract.View {

    private ListView bankListView;
    private FrameLayout networkErrorLayout;
    private LinearLayout addBankFooter;
    private SimpleHolderAdapter<BindBankResponse.DataBean> bankAdapter;
    private String selectedBankName;
    private String source;

    /**
     * The extra keys set here are the ones initData reads back, so a caller must pass the bank
     * list as JSON. Passing null or an empty string makes the screen load the list itself.
     */
    public static Intent createIntent(Context context, String data, String source) {
        Intent intent = new Intent(context, TradeSelPayActivity.class);
        intent.putExtra("extra_bank_list", data);
        intent.putExtra("extra_source", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_select_payment);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void showBanks(List<BindBankResponse.DataBean> data) {
        // A null or empty list shows the error layout, which the user can tap to reload.
        if (null != data) {
            if (data.size() > 0) {
                showBankList(data);
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }
    }

    @Override
    public void showEmpty() {
        ViewUtil.setVisibility(networkErrorLayout, View.VISIBLE);
        ViewUtil.setVisibility(bankListView, View.GONE);
    }

    public BindBankListPresenter newPresenter() {
        return new BindBankListPresenter();
    }

    @Override
    protected void initComp() {
        bankListView = findViewById(R.id.list_select_payment_bank_card);
        networkErrorLayout = findViewById(R.id.fl_select_payment_network_error);
        addBankFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_footer_select_payment, null);
        bankListView.addFooterView(addBankFooter);
        bankAdapter = new SimpleHolderAdapter<BindBankResponse.DataBean>(this, R.layout.list_item_select_payment) {
            @Override
            protected void bindData(ViewHolder helper, BindBankResponse.DataBean item) {
                // Rows hide the arrow icon but keep its space, and fall back to the default bank
                // icon while loading or on error.
                ViewUtil.setVisibility(helper.findView(R.id.iv_right_arrow), View.INVISIBLE);
                NetworkImageView bankView = helper.findView(R.id.iv_select_payment_bank_card);
                bankView.setDefaultImageResId(R.drawable.icon_bank_default);
                bankView.setErrorImageResId(R.drawable.icon_bank_default);
                bankView.setImageUrl(item.icon, ImageCacheManager.getInstance().getImageLoader());
                TextView bankNameView = helper.findView(R.id.tv_select_payment_bank_card_name);
                bankNameView.setText(item.bankName);
                String bankAcco = item.bankAcco;
                String endNum = bankAcco;
                // Only the last four characters of the account are shown. For example,
                // "6222020012345678" becomes "5678". Accounts of four or fewer characters are
                // shown whole.
                if (bankAcco.length() > 4) {
                    endNum = bankAcco.substring(bankAcco.length() - 4, bankAcco.length());
                }
                TextView bankCardNumView = helper.findView(R.id.tv_bank_card_tail_number);
                bankCardNumView.setText(TradeSelPayActivity.this.getString(R.string.fund_bank_card_tail_number, endNum));
                TextView bankQuotaView = helper.findView(R.id.tv_select_payment_bank_quota);
                // For the "turnout" source the row shows the maximum-transfer text built from the
                // card's stat. For any other source it shows the single, daily and monthly limits.
                if (source != null && "turnout".equals(source)) {
                    bankQuotaView.setText(WalletUtil.buildMaxTransferText(context, item.stat));
                } else {
                    bankQuotaView.setText(TradeSelPayActivity.this.getString(R.string.fund_bank_quota, item.singleLimit, item.dayLimit, item.monthLimit));
                }
            }
        };
        bankListView.setAdapter(bankAdapter);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            String bankList = getIntent().getStringExtra("extra_bank_list");
            // source must be read here, before any rows are bound, because bindData and the title
            // choice below both depend on it.
            source = getIntent().getStringExtra("extra_source");
            if (TextUtils.isEmpty(bankList)) {
                subscribe(((BindBankListPresenter) getPresenter()).loadBankList());
            } else {
                // 解析页面传下来的bankList
                parseBankList(bankList);
            }
        } else {
            showEmpty();
        }
        // A null source, for example when no intent was present, gets the payment title.
        if ("turnout".equals(source)) {
            navigationBar.setTitle(R.string.fund_select_bank_card);
        } else {
            navigationBar.setTitle(R.string.fund_select_payment_title);
        }
    }

    @Override
    protected void initListener() {
        networkErrorLayout.setOnClickListener(this);
        addBankFooter.setOnClickListener(this);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (bankAdapter != null) {
                    BindBankResponse.DataBean bankCard = (BindBankResponse.DataBean) bankAdapter.getItem(i);
                    if (bankCard != null) {
                        Intent dataIntent = new Intent("action_bank_choose");
                        dataIntent.putExtra("action_bank_choose", bankCard);
                        // The card is returned under the same key as the intent action, so the
                        // caller reads it with "action_bank_choose". The screen closes even when
                        // no card is found at that position, and then no result is set.
                        setResult(RESULT_OK, dataIntent);
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.fl_select_payment_network_error == id) {
            reloadBankList();
        } else if (R.id.rl_select_payment_add_bank_card == id) {
            // Opens the add-card screen with request code 1. The add-card action is tracked only
            // when source is "turnin".
            pushActivityForResult(CardAddActivity.createIntent(getActivity(), tag), 1);
            if ("turnin".equals(source)) {
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TUEN_IN_ADD_BANK, "");
            }
        }
    }

    private void showBankList(List<BindBankResponse.DataBean> data) {
        ViewUtil.setVisibility(bankListView, View.VISIBLE);
        ViewUtil.setVisibility(networkErrorLayout, View.GONE);
        if (bankAdapter != null) {
            bankAdapter.clearItems();
            bankAdapter.addItems(data);
        }
        // data is non-empty here because showBanks routes null and empty lists to showEmpty.
        selectedBankName = data.get(0).nameInbank;
    }

    private void parseBankList(String bankList) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<BindBankResponse.DataBean>>() {
        }.getType();
        // Gson builds the list from the JSON using the element type captured by the TypeToken.
        List<BindBankResponse.DataBean> bankGroup = gson.fromJson(bankList, listType);
        if (bankGroup != null) {
            showBanks(bankGroup);
            // A list that came from the caller hides the add-card footer, so adding a card is
            // offered only when the list is loaded from the server.
            addBankFooter.setVisibility(View.GONE);
        }
    }

    private void reloadBankList() {
        // Hides the error layout before the new request, so a later empty or failed result can
        // show it again.
        ViewUtil.setVisibility(networkErrorLayout, View.GONE);
        subscribe(((BindBankListPresenter) getPresenter()).loadBankList());
    }
}
