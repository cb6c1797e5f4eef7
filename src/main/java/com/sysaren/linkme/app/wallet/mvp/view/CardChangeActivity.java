/*
 * Lets the user swap the current bound card for another card of the same bank. The card being
 * replaced and a password arrive as intent extras. onStart fills the header from that card and
 * asks CardChangePresenter for the bound cards; the reply in showBindBank filters them and then
 * requests the user name, whose reply stores the mobile number. Tapping a listed card requests a
 * change SMS, and a successful reply opens CardSmsChangeActivity with the old card, new card,
 * mobile, token and password. Bus events either finish the screen or reload the list.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.adapter.ViewHolder;
import com.sysaren.linkme.app.wallet.adapter.SimpleHolderAdapter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.CardChangeContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardChangePresenter;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardChangeSmsResponse;
import com.sysaren.linkme.lib.biswallet.resp.CardUserNameResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 更换绑定银行卡.
 */
public class CardChangeActivity extends BaseMvpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CardChangeContract.View {
    private TextView cardNumText, bankNameText, bankTypeText;
    private NetworkImageView bankIcon;
    private RelativeLayout addCardLayout;
    private TextView addCardText;
    private TextView changeTipText;
    private TextView changeToText;

    private ListView cardListView;
    private View footView;
    /**
     * Cards offered as replacements: same bankSerial as bankCard but a different bankAcco. The
     * list is rebuilt on every successful reply, and onItemClick reads it by list position.
     */
    private List<BindBankResponse.DataBean> bankCards = new ArrayList<BindBankResponse.DataBean>();
    private SimpleHolderAdapter cardAdapter;

    /**
     * Card being replaced, read from the "bankCardInfo" extra in initData. showBindBank
     * dereferences it, so it has to be set before the first card list arrives.
     */
    private BindBankResponse.DataBean bankCard;
    /**
     * Set only by a successful showCardUserName reply, and forwarded to the SMS screen.
     */
    private String mobile;
    /**
     * Password from the launching intent, passed on as the "password" extra to
     * CardSmsChangeActivity.
     */
    private String password;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onBusEvent(BusEvent event) {
        Lg.i("CardChangeActivity onEventBus :::" + event);
        if (event != null) {
            // Events 37, 38 and 71 close the screen. 37 is also the id this class posts itself
            // when a reply reports an expired session.
            switch (event.getId()) {
                case 37:
                case 38:
                case 71:
                    finish();
                    break;
                // Event 39 with a non-null extra reloads the list, as when CardSmsAddBankActivity
                // sends it with an empty Bundle. Without an extra the screen closes.
                case 39:
                    if (event.getExtra() != null) {
                        subscribe(((CardChangePresenter) getPresenter()).loadBankCards());
                    } else {
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void showBindBank(BindBankResponse response) {
        // Stays false unless at least one replacement card survives the filter and the adapter
        // exists.
        boolean isChangeToVisible = false;
        if (!response.isOK()) {
            // An expired session triggers a fresh login and posts event 37. Any other failure only
            // shows the server message.
            if (response.expire()) {
                Lg.d("getBankCardList jsessionId 过期, 需要做持续登录...");
                showAppToast("登录凭证过期，请稍后再试");
                WalletHelper.login();
                postBusEvent(new BusEvent(37, null));
            } else {
                showAppToast(response.msg);
            }
        } else {
            if (response.data != null) {
                // Sorted in DataBean's natural order first, so the filtered list keeps that order.
                Collections.sort(response.data);
                // With one bound card there can be no replacement, so the list is emptied.
                // Example: current card has serial A and account 1, and the reply is [A/1, A/2,
                // B/3]. bankCards becomes [A/2] and the "change to" label is shown.
                if (response.data.size() > 1) {
                    bankCards.clear();
                    for (BindBankResponse.DataBean card : response.data) { // 只保留同一银行下当前卡以外的卡
                        if (card.bankSerial.equals(bankCard.bankSerial)
                                && !card.bankAcco.equals(bankCard.bankAcco)) {
                            bankCards.add(card);
                        }
                    }
                    if (bankCards.size() > 0 && cardAdapter != null) {
                        isChangeToVisible = true;
                        cardAdapter.clearItems();
                        cardAdapter.addItems(bankCards);
                    } else {
                        isChangeToVisible = false;
                        if (cardAdapter != null) cardAdapter.clearItems();
                    }
                } else {
                    isChangeToVisible = false;
                    bankCards.clear();
                    if (cardAdapter != null) cardAdapter.clearItems();
                }
                // Updated only when data is present; a null data list leaves the label as it was.
                changeToText.setVisibility(isChangeToVisible ? View.VISIBLE : View.GONE);
            }
        }

        // Runs after every reply, failed or not, so the mobile number is requested each time the
        // list is fetched.
        subscribe(((CardChangePresenter) getPresenter()).loadUserName());
    }

    @Override
    public void showCardChangeSms(CardChangeSmsResponse response, BindBankResponse.DataBean newCard) {
        if (!response.isOK()) {
            if (response.expire()) {
                Lg.d("sendSms jsessionId 过期, 需要做持续登录...");
                showAppToast("登录凭证过期，请稍后再试");
                WalletHelper.login();
                postBusEvent(new BusEvent(37, null));
            } else {
                showAppToast(response.msg);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("bankCardInfoOld", bankCard);
            intent.putExtra("bankCardInfoNew", newCard);
            intent.putExtra("mobile", mobile);
            if (response.data != null) {
                intent.putExtra("token", response.data.token);
            }
            intent.putExtra("password", password);
            intent.setClass(context, CardSmsChangeActivity.class);
            pushActivity(intent);
        }
    }

    @Override
    public void showCardUserName(CardUserNameResponse response) {
        if (response.isOK() && response.data != null) {
            mobile = response.data.mobile;
        } else if (response.expire()) {
            Lg.d("loadNameInBankInfo jsessionId 过期, 需要做持续登录...");
            showAppToast("登录凭证过期，请稍后再试");
            WalletHelper.login();
            postBusEvent(new BusEvent(37, null));
        } else {
            showAppToast(response.msg);
        }
    }

    public CardChangePresenter newPresenter() {
        return new CardChangePresenter();
    }

    @Override
    protected void initComp() {
        bankIcon = findViewById(R.id.img_detail_bank_icon);
        cardNumText = findViewById(R.id.tv_detail_card_num);
        bankNameText = findViewById(R.id.tv_detail_bank_name);
        bankTypeText = findViewById(R.id.tv_detail_bank_type);
        changeToText = findViewById(R.id.tv_card_change_to);
        // The footer holds the tip text and the add-card entry. It is inflated without a parent
        // and then attached below the card rows.
        footView = LayoutInflater.from(context).inflate(
                R.layout.include_change_list_foot_view, null);
        changeTipText = footView.findViewById(R.id.tv_change_card_tip);
        cardListView = findViewById(R.id.lv_bank_card_list);
        cardListView.addFooterView(footView);
        addCardLayout = footView.findViewById(R.id.rl_add_bank_card);
        addCardText = footView.findViewById(R.id.tv_card_change_add_card);

        // Each row shows the bank name, card type name, masked number, a right arrow, and the bank
        // icon loaded through the shared Volley image loader. A null item leaves the row unbound.
        cardAdapter = new SimpleHolderAdapter<BindBankResponse.DataBean>(
                this, R.layout.include_bank_card_detail_item) {
            @Override
            protected void bindData(ViewHolder vh, BindBankResponse.DataBean card) {
                if (card != null) {
                    vh.setText(R.id.tv_detail_bank_name, card.bankName);
                    vh.setText(R.id.tv_detail_bank_type,
                            WalletUtil.getCardTypeName(card.cardType));
                    vh.setText(R.id.tv_detail_card_num,
                            WalletUtil.maskCardNumber(card.bankAcco, "**** "));
                    vh.setVisible(R.id.img_grey_right_arrow, true);
                    ((NetworkImageView) vh.findView(R.id.img_detail_bank_icon))
                            .setImageUrl(card.icon, ImageCacheManager.getInstance()
                                    .getImageLoader());
                }
            }
        };
        cardListView.setAdapter(cardAdapter);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            bankCard = intent.getParcelableExtra("bankCardInfo");
            password = intent.getStringExtra("password");

            // The tip string is formatted with the bank name. Its colored span runs from index 3
            // up to seven characters before the end, with exclusive-inclusive bounds.
            String tipText = getString(R.string.fund_change_bank_card, new Object[]{bankCard.bankName});
            if (bankCard.bankName != null) {
                SpannableString spanColor = SpannableString.valueOf(tipText);
                spanColor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wallet_green)), 3, tipText.length() - 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                changeTipText.setText(spanColor);
            }
        }
    }

    @Override
    protected void initListener() {
        addCardText.setOnClickListener(this);
        cardListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_change_add_card:
                // Opens the add-card flow tagged with this screen's tag, then records the tracking
                // action.
                pushActivity(CardAddActivity.createIntent(context, tag));
                TrackingUtil.recordAction(DataRecordType.Actions.WALLET_CHANGE_BACK_ADD_BANK, "");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_change_view);
        setTitle("更换银行卡");

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index into bankCards, which the adapter mirrors. The footer's position equals
        // the item count, so taps on it fail the size check and do nothing.
        if (bankCards != null && bankCards.size() > position) {
            BindBankResponse.DataBean newCard = bankCards.get(position);
            // The presenter's reply arrives in showCardChangeSms together with newCard.
            subscribe(((CardChangePresenter) getPresenter()).sendChangeSms(bankCard, newCard));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The header is refilled on every start from the card read in initData.
        if (bankCard != null) {
            cardNumText.setText(WalletUtil.maskCardNumber(bankCard.bankAcco, "**** "));
            bankIcon.setImageUrl(bankCard.icon, ImageCacheManager.getInstance().getImageLoader());
            bankNameText.setText(bankCard.bankName);
            bankTypeText.setText(WalletUtil.getCardTypeName(bankCard.cardType));
        }

        // Refetches on each start, so coming back from the add-card or SMS screens refreshes the
        // list.
        subscribe(((CardChangePresenter) getPresenter()).loadBankCards());
    }
}
