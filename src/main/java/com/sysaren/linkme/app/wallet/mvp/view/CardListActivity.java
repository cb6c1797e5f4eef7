/*
 * Shows the user's bound bank cards as a list, with a footer row for adding a card. The list is
 * loaded through the presenter in onStart, and again on one bus event. Each result arrives in
 * showBindBankList, which replaces the adapter contents. initListener uses the footer and list
 * views that initComp creates, so it needs initComp to have run first. A footer click opens card
 * adding, a row click opens the card detail screen with that card and the current card count, and
 * some bus events close the screen.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.adapter.SimpleHolderAdapter;
import com.sysaren.linkme.app.wallet.adapter.ViewHolder;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.BindBankListContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardListPresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletTextUtils;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.util.List;

public class CardListActivity extends BaseMvpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BindBankListContract.View {

    private ListView bankListView;

    private RelativeLayout addBankLayout;

    private SimpleHolderAdapter adapter;

    private View footerView;

    @Override
    public void onBusEvent(BusEvent event) {
        Lg.i("CardListActivity onEventBus :::" + event);
        // Null events are ignored, and ids not listed fall through with no action.
        if (event != null) {
            switch (event.getId()) {
                case 37:
                    finish();
                    break;
                case 38:
                    finish();
                    break;
                case 71:
                    finish();
                    break;
                case 39:
                    // Reload only when the event carries an extra; without one the list is left as
                    // it is.
                    if (event.getExtra() != null) {
                        subscribe(((CardListPresenter) getPresenter()).loadBankCardList());
                    }
                    break;
            }
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public CardListPresenter newPresenter() {
        return new CardListPresenter();
    }

    @Override
    protected void initComp() {
        navigationBar.setLeftIcon(getResources().getDrawable(R.drawable.btn_white_back));
        navigationBar.setBackGroundColor("#333333");
        navigationBar.setTitleColor(Color.WHITE);
        navigationBar.noEndLine();

        setTitle(getString(R.string.fund_my_bank_card));

        bankListView = findViewById(R.id.lv_bank_card_list);
        // No parent is passed, so the footer layout is inflated without parent layout params.
        footerView = LayoutInflater.from(context).inflate(R.layout.include_bank_list_foot_view, null);
        addBankLayout = footerView.findViewById(R.id.rl_bank_list_add_bank_card);

        // The footer is added before setAdapter, which older ListView versions require.
        bankListView.addFooterView(footerView);

        adapter = new SimpleHolderAdapter<BindBankResponse.DataBean>(this, R.layout.item_bank_card_list) {

            @Override
            protected void bindData(ViewHolder holder, BindBankResponse.DataBean item) {
                if (item != null) {
                    if (item.colour != null) {
                        // Only lengths 7 or 9 are parsed, matching "#RRGGBB" and "#AARRGGBB"; for
                        // example "#1E88E5" (7) is used, while "1E88E5" (6) keeps the default holo
                        // blue.
                        int length = item.colour.length();
                        int color = getResources().getColor(R.color.holo_blue_light);
                        if (length == 7 || length == 9) {
                            color = Color.parseColor(item.colour);
                        }
                        View cardView = holder.findView(R.id.rl_card);
                        // mutate gives this row its own drawable state, so recoloring one card
                        // does not recolor others that share the same background resource.
                        GradientDrawable roundRectShape = (GradientDrawable) cardView.getBackground().mutate();
                        roundRectShape.setColor(color);
                    }
                    holder.setText(R.id.tv_bank_name, item.bankName);
                    holder.setText(R.id.tv_bank_card_type, WalletTextUtils.getCardTypeName(item.cardType));
                    // Passes a mask prefix for the hidden digits; how many trailing digits stay
                    // visible depends on WalletTextUtils.
                    holder.setText(R.id.tv_bank_card_num, WalletTextUtils.maskCardNumber(item.bankAcco, "**** **** **** "));
                    // The default marker shows only when mainFlag is exactly "1"; null or any
                    // other value hides it.
                    holder.setVisible(R.id.tv_defult, "1".equals(item.mainFlag));
                    NetworkImageView bankIcon = holder.findView(R.id.bank_icon);
                    NetworkImageView watermark = holder.findView(R.id.img_watermark);
                    watermark.setImageUrl(item.watermark, ImageCacheManager.getInstance().getImageLoader());
                    bankIcon.setImageUrl(item.icon, ImageCacheManager.getInstance().getImageLoader());
                }
            }
        };
        bankListView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        addBankLayout.setOnClickListener(this);
        bankListView.setOnItemClickListener(this);
        TrackingUtil.recordAction(DataRecordType.Actions.WALLET_BANK_LIST, "");
    }

    @Override
    public void onClick(View v) {
        // Only the add-card footer row is handled, and tag is forwarded to the add screen.
        if (R.id.rl_bank_list_add_bank_card == v.getId()) {
            pushActivity(CardAddActivity.createIntent(context, tag));
            TrackingUtil.recordAction(DataRecordType.Actions.WALLET_BANK_LIST_ADD_BANK, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the add or detail screen reloads the list.
        subscribe(((CardListPresenter) getPresenter()).loadBankCardList());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            BindBankResponse.DataBean item = (BindBankResponse.DataBean) adapter.getItem(position);
            if (item != null) {
                Intent info = new Intent(context, CardDetailActivity.class);
                info.putExtra("bankCardInfo", item);
                // cardAmount is the adapter's count, the number of cards currently listed, which
                // does not include the footer row.
                info.putExtra("cardAmount", adapter.getCount());
                startActivity(info);
                TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_CLICK_BIND_BANK, new String[]{"bank", item.bankName});
            }
        }
    }

    @Override
    public void showBindBankList(List<BindBankResponse.DataBean> bankCardList) {
        if (adapter != null) {
            // Clearing first makes each load replace the list rather than append to it, so
            // repeated onStart loads do not duplicate cards.
            adapter.clearItems();
            adapter.addItems(bankCardList);
        }
    }
}
