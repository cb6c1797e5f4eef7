/*
 * Shows one bound bank card passed in the "bankCardInfo" extra. The screen displays the masked
 * number, bank, card type, icons, the three limits and a tappable help number, on a background
 * tinted from the card's colour. The right navigation icon opens a slide-up popup whose buttons
 * lead to CardPwdCheckActivity with a CardInfo for delete, set-default or change. The change path
 * also passes the full card. isMainCard and cardAmount, set in initData, decide which popup
 * buttons appear and whether deletion is allowed.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.WalletUtil;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.CardDetailContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardDetailPresenter;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.bean.PwdCheckEnum;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.ToastUtil;
import com.sysaren.linkme.lib.widget.basePopup.BasePopupWindow;
import com.sysaren.linkme.volley.ImageCacheManager;

/**
 * 银行卡详情页.
 */
public class CardDetailActivity extends BaseMvpActivity implements View.OnClickListener, CardDetailContract.View {
    private TextView cardNumText, bankNameText, cardTypeText;
    private NetworkImageView bankIcon, watermarkIcon;
    private TextView singleLimitText, dayLimitText, monthLimitText;
    private TextView helpPhoneText;
    private View cardView;

    /**
     * Number of bound cards, from the "cardAmount" extra, defaulting to 1; only deleteCard reads
     * it.
     */
    private int cardAmount;
    /**
     * True when the card's mainFlag equals "1". It hides the set-default button and restricts
     * deletion.
     */
    private boolean isMainCard = false;
    private BindBankResponse.DataBean bankCard;

    /**
     * A new instance is built on each open, so its buttons reflect isMainCard at that moment.
     */
    private CardActionPopup morePopup;

    private void showMoreMenu(View anchor) {
        // Any popup still showing is dismissed before a new one is built, so two never stack.
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }

        morePopup = new CardActionPopup(getActivity());
        morePopup.showPopupWindow();
    }

    private void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void deleteCard() {
        Lg.i("cardAmount : " + cardAmount);
        // A main card can be deleted only when it is the sole card. Example: a main card with
        // cardAmount 2 shows the toast. With cardAmount 1, or for any non-main card, the password
        // check screen opens.
        if (isMainCard && cardAmount > 1) {
            ToastUtil.toast(context, "交易账号下存在多张银行卡，不允许删除默认卡");
        } else {
            Intent intent = new Intent();
            CardInfo cardInfo = new CardInfo();
            // CardPwdCheckActivity receives the purpose through use, plus the cash account id and
            // bank name.
            cardInfo.use = PwdCheckEnum.DELETE.getValue();
            cardInfo.accountId = bankCard.cashAccountid;
            cardInfo.bankName = bankCard.bankName;
            intent.putExtra("card_info", cardInfo);
            intent.setClass(context, CardPwdCheckActivity.class);
            pushActivity(intent);
        }
    }

    private void setDefaultCard() {
        Intent intent = new Intent();
        CardInfo cardInfo = new CardInfo();
        cardInfo.use = PwdCheckEnum.DEFAULT.getValue();
        cardInfo.accountId = bankCard.cashAccountid;
        cardInfo.bankName = bankCard.bankName;
        intent.putExtra("card_info", cardInfo);
        intent.setClass(context, CardPwdCheckActivity.class);
        pushActivity(intent);
    }

    private void changeCard() {
        Intent intent = new Intent();
        CardInfo cardInfo = new CardInfo();
        cardInfo.use = PwdCheckEnum.CHANGE.getValue();
        cardInfo.accountId = bankCard.cashAccountid;
        cardInfo.bankName = bankCard.bankName;
        // Unlike delete and set-default, change also forwards the whole card under "bankCardInfo",
        // the same key CardChangeActivity reads.
        intent.putExtra("bankCardInfo", bankCard);
        intent.putExtra("card_info", cardInfo);
        intent.setClass(context, CardPwdCheckActivity.class);
        pushActivity(intent);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public CardDetailPresenter newPresenter() {
        return new CardDetailPresenter();
    }

    @Override
    protected void initComp() {
        setTitle(getString(R.string.fund_bank_card_detail));
        navigationBar.showRightIcon();
        navigationBar.setRightIcon(getResources().getDrawable(R.drawable.icon_card_detail_more));
        navigationBar.setLeftIcon(getResources().getDrawable(R.drawable.btn_white_back));
        navigationBar.setBackGroundColor("#333333");
        navigationBar.setTitleColor(Color.WHITE);
        navigationBar.noEndLine();
        cardView = findViewById(R.id.rl_card);

        cardNumText = findViewById(R.id.tv_bank_card_num);
        bankNameText = findViewById(R.id.tv_bank_name);
        cardTypeText = findViewById(R.id.tv_bank_card_type);
        helpPhoneText = findViewById(R.id.tv_help_phone_num);

        bankIcon = findViewById(R.id.bank_icon);
        watermarkIcon = findViewById(R.id.img_watermark);

        singleLimitText = findViewById(R.id.tv_single_num);
        dayLimitText = findViewById(R.id.tv_day_num);
        monthLimitText = findViewById(R.id.tv_mon_num);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            bankCard = intent.getParcelableExtra("bankCardInfo");
            // A null mainFlag or any value other than "1" counts as not main.
            isMainCard = "1".equals(bankCard.mainFlag);

            // Colour strings of 7 or 9 characters, such as "#1E88E5" or "#FF1E88E5", go to
            // Color.parseColor; other lengths fall back to holo_blue_light. mutate() gives this
            // view its own drawable state, so the tint does not spread to other users of the same
            // background resource.
            if (bankCard.colour != null) {
                int len = bankCard.colour.length();
                int defaultColor = getResources().getColor(R.color.holo_blue_light);
                int appliedColor = (len == 7 || len == 9) ? Color.parseColor(bankCard.colour) : defaultColor;
                ((GradientDrawable) cardView.getBackground().mutate()).setColor(appliedColor);
            }
            // Read after the colour step; a missing extra leaves 1, which allows deleting a main
            // card.
            cardAmount = intent.getIntExtra("cardAmount", 1);
            cardNumText.setText(WalletUtil.maskCardNumber(bankCard.bankAcco, "**** "));
            bankNameText.setText(bankCard.bankName);
            cardTypeText.setText(WalletUtil.getCardTypeName(bankCard.cardType));
            bankIcon.setImageUrl(bankCard.icon, ImageCacheManager.getInstance().getImageLoader());
            watermarkIcon.setImageUrl(bankCard.watermark, ImageCacheManager.getInstance().getImageLoader());
            // Limits are shown as the raw field value followed by 元.
            singleLimitText.setText(bankCard.singleLimit + "元");
            dayLimitText.setText(bankCard.dayLimit + "元");
            monthLimitText.setText(bankCard.monthLimit + "元");
        }
    }

    @Override
    protected void initListener() {
        helpPhoneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help_phone_num:
                // Dials whatever text the help label currently shows.
                dialPhone(helpPhoneText.getText().toString());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_detail);
    }

    public void onRightIconClick(View icon) {
        showMoreMenu(icon);
    }

    /**
     * Inner class so its buttons can call the activity's delete, default and change helpers and
     * read isMainCard, bankCard and morePopup directly.
     */
    class CardActionPopup extends BasePopupWindow implements View.OnClickListener {
        private Context context;

        public CardActionPopup(Activity activity) {
            super(activity);
            context = activity;
            setupButtons();
        }

        private void setupButtons() {
            getPopupWindowView().findViewById(R.id.btn_remove_card).setOnClickListener(this);
            getPopupWindowView().findViewById(R.id.btn_change_card).setOnClickListener(this);
            getPopupWindowView().findViewById(R.id.btn_cancle).setOnClickListener(this);
            // The set-default button and its divider are made visible and wired only for a
            // non-main card. For the main card they keep their layout visibility and get no
            // listener.
            if (!isMainCard) {
                View defaultButton = getPopupWindowView().findViewById(R.id.btn_set_default);
                defaultButton.setVisibility(View.VISIBLE);
                defaultButton.setOnClickListener(this);
                getPopupWindowView().findViewById(R.id.view_div_line).setVisibility(View.VISIBLE);
            }
        }

        public View getClickToDismissView() {
            return getPopupWindowView();
        }

        public View initAnimaView() {
            return getPopupWindowView().findViewById(R.id.ll_pop_content);
        }

        /**
         * Exit slides the content down by its measured height over 500 ms. The show animator below
         * runs the same path in reverse.
         */
        protected Animator initExitAnimator() {
            return ObjectAnimator.ofFloat(getPopupWindowView().findViewById(R.id.ll_pop_content), "TranslationY", 0, getPopupWindowView().findViewById(R.id.ll_pop_content).getMeasuredHeight()).setDuration(500);
        }

        protected Animation initShowAnimation() {
            return null;
        }

        protected Animator initShowAnimator() {
            return ObjectAnimator.ofFloat(getPopupWindowView().findViewById(R.id.ll_pop_content), "TranslationY", getPopupWindowView().findViewById(R.id.ll_pop_content).getMeasuredHeight(), 0).setDuration(500);
        }

        @Override
        public void onClick(View v) {
            // The popup closes before any action runs. A null card then stops every action.
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }

            int id = v.getId();
            if (bankCard == null) {
                Lg.i("BindBankResponse.DataBean item is null");
                return;
            }

            // Tracking is recorded for remove and change after the action starts; set-default
            // records nothing.
            if (R.id.btn_remove_card == id) {
                deleteCard();
                TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_DETAIL_UNBIND_BANK, "bank", bankCard.bankName);
            } else if (R.id.btn_set_default == id) {
                setDefaultCard();
            } else if (R.id.btn_change_card == id) {
                changeCard();
                TrackingUtil.recordActionKeyValues(DataRecordType.Actions.WALLET_DETAIL_CHANGE_BANK, "bank", bankCard.bankName);
            }
        }

        public View onCreatePopupView() {
            return createPopupById(R.layout.ll_popup_bank_card_detail);
        }
    }
}
