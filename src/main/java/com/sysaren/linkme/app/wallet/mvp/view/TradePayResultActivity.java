/*
 * Shows the outcome of a wallet transfer-in, transfer-out or account operation that another screen
 * passes in through Intent extras. onCreate reads those extras into string fields before the
 * layout is set, and initData then uses accountState and fromWhich to pick which text and button
 * label to show. A successful transfer-in can also ask ShoppingGuidePresenter for a promotional
 * banner; the result comes back through showShoppingGuide, which stores the banner's jump URL for
 * onClick to open. onClick uses the same two fields to decide between closing the screen, posting
 * a bus event or opening a web page.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.ShoppingGuideContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.ShoppingGuidePresenter;
import com.sysaren.linkme.app.wallet.util.TrackingUtil;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.ILibBisCmsContract;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.biswallet.ILibBisWalletContract;
import com.sysaren.linkme.lib.biswallet.config.WalletConfig;
import com.sysaren.linkme.lib.biswallet.resp.ShoppingGuideResponse;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值结果页面
 * 转入成功时查询购物引导活动，点击banner根据url进行跳转
 */

public class TradePayResultActivity extends BaseMvpActivity  implements View.OnClickListener,ShoppingGuideContract.View {
    /**
     * Selects the branch in initData and onClick; the code checks for "fund_turn_in" and
     * "fund_turn_out". When it is null, any click just closes the screen.
     */
    private String fromWhich;
    /**
     * Amount shown in the headline; showTurnInResult replaces it with the real paid amount when a
     * deduction was requested but failed.
     */
    private String payMoney;
    private String openTime;
    /**
     * Status code string that initData matches against fixed values such as "200", "1012" and
     * "1015"; when it is empty, any click just finishes.
     */
    private String accountState;
    private String bankName;
    private String arriveTime;
    private String startTime;

    private TextView finishButton;
    private TextView turnInTips;
    /** 转入鼓励金抵扣提示 */
    private TextView deducTips;
    private TextView arriveTitle;

    /** 到账时间 */
    private TextView arriveTimeText;
    private TextView tipsText;
    /** 转出到账时间提示 */
    private TextView arriveTips ;

    private LinearLayout leftLayout;
    /** 可用时间 */
    private TextView availableTime;
    /** 购物引导banner，显示时需要上报 */
    private ImageView guideImage;
    /**
     * Stays null until showShoppingGuide runs, and banner clicks are ignored while it is null.
     */
    private String guideUrl;
    /**
     * Copies every extra into fields once. An extra that is missing leaves its field null, which
     * the later isEmpty checks and equals calls tolerate.
     */
    private void readExtras() {
        fromWhich = getIntent().getStringExtra(
                "fund_from_which");
        accountState = getIntent().getStringExtra(
                "fund_account_state");
        payMoney = getIntent().getStringExtra(
                "fund_pay_money");
        openTime = getIntent().getStringExtra(
                "fund_open_time");
        arriveTime = getIntent().getStringExtra(
                "fund_arrive_time");
        startTime = getIntent().getStringExtra("fund_start_time");
        bankName = getIntent().getStringExtra(
                "fund_bank_name");
    }

    /**
     * Builds a headline such as "转出申请已提交\n快速转出100元" when fund_is_quickly is true and payMoney is
     * "100". It hides the transfer-in tip and the left layout, and it changes the arrival labels.
     */
    private void showTurnOutResult() {
        boolean isQuickly = getIntent().getBooleanExtra("fund_is_quickly",false);
        StringBuilder tips = new StringBuilder();
        tips.append("转出申请已提交\n");
        tips.append(isQuickly?"快速转出":"普通转出");
        tips.append(payMoney).append("元");
        tipsText.setText(tips);
        turnInTips.setVisibility(View.GONE);
        leftLayout.setVisibility(View.GONE);
        arriveTitle.setText("预计到账时间");
        arriveTips.setText("实际以银行到账时间为准");
        // An empty or missing arrival time leaves the layout's default text in place.
        if (!StringUtil.isEmpty(arriveTime)) {
            arriveTimeText.setText(arriveTime);
        }
    }

    private void showTurnInResult() {
        if (!StringUtil.isEmpty(startTime)) {
            availableTime.setText(startTime);
        }
        if (!StringUtil.isEmpty(arriveTime)) {
            arriveTimeText.setText(arriveTime);
        }
        Intent intent = getIntent();
        // 是否使用抵扣
        boolean isUseDeductionMoney = intent.getBooleanExtra("use_deduc",false);
        // The deduction line appears only when use_deduc is set, either as coloured amounts on
        // success or as the error message on failure.
        if(isUseDeductionMoney){
            // 是否使用成功
            boolean deducMoneySuc = intent.getBooleanExtra("is_deduc_suc",false);
            deducTips.setVisibility(View.VISIBLE);
            if(deducMoneySuc) {
                String deducMoney = intent.getStringExtra("deduc_money");
                String realMoney = intent.getStringExtra("real_money");
                String tips = "已使用鼓励金"+deducMoney+"元，实际支付"+realMoney+"元";
                SpannableString deducTipsText = new SpannableString(tips);
                if(!TextUtils.isEmpty(deducMoney)) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#F85211"));
                    // For deducMoney "5" and realMoney "95", tips is "已使用鼓励金5元，实际支付95元". indexOf
                    // finds the first "5", right after 鼓励金, so the span covers that single
                    // character.
                    int begin  =  tips.indexOf(deducMoney);
                    int end = tips.indexOf(deducMoney)+deducMoney.length();
                    deducTipsText.setSpan(foregroundColorSpan,begin,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(!TextUtils.isEmpty(realMoney)) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#F85211"));
                    // lastIndexOf is used because the real amount comes after the deducted amount
                    // in the text. With the example above it finds "95" near the end, not a match
                    // inside the earlier number.
                    int begin  =  tips.lastIndexOf(realMoney);
                    int end = tips.lastIndexOf(realMoney)+realMoney.length();
                    deducTipsText.setSpan(foregroundColorSpan,begin,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                deducTips.setText(deducTipsText);
            }else {
                // When the deduction fails, the headline below shows real_money instead of
                // fund_pay_money.
                payMoney = intent.getStringExtra("real_money");// 实际支付金额
                String deductError = intent.getStringExtra("turn_in_msg");//错误详情
                deducTips.setTextColor(Color.parseColor("#F85211"));
                deducTips.setText(deductError);
            }
        }

        StringBuilder tips = new StringBuilder();
        tips.append("已申请转入\n");

        String money = "￥" + payMoney;
        tips.append(money).append("元");
        String content = tips.toString();
        SpannableString spannableString = new SpannableString(content);
        // 设置转入金额样式
        spannableString.setSpan(new AbsoluteSizeSpan(ViewUtil.dpToPx(
                        this, 24.0F)), content.indexOf(money),
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);



    }

    @Override
    public BasePresenter createPresenter() {
        // initData casts getPresenter() to ShoppingGuidePresenter, so this must keep returning
        // that type.
        return newPresenter();
    }
    @Override
    public void showShoppingGuide(ShoppingGuideResponse shoppingGuide) {
        // The banner becomes visible and the show event is recorded before the image loads, so the
        // event fires even when no image arrives.
        guideUrl = shoppingGuide.data.adJumpUrl;
        guideImage.setVisibility(View.VISIBLE);
        //显示后需要上报
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordAction(DataRecordType.Actions.WALLET_SHOPPING_GUIDE_SHOW,"");

        if (!TextUtils.isEmpty(shoppingGuide.data.adPicUrl)) {
            ILibStorageContract.Factory.getSingleInstance(this).getImageCacheManager().getImage(shoppingGuide.data.adPicUrl, new ImageLoader.ImageListener() {
                public void onErrorResponse(VolleyError volleyError) {

                }

                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isSuccess) {
                    // Volley's ImageLoader can call onResponse without a bitmap before the
                    // download finishes, so only a call that carries a bitmap updates the banner.
                    if (imageContainer.getBitmap() != null) {
                        guideImage.setImageBitmap(imageContainer.getBitmap());
                    }
                }
            });
        }
    }

    public ShoppingGuidePresenter newPresenter() {
        return new ShoppingGuidePresenter();
    }


    @Override
    protected void initComp() {
        finishButton = findViewById(R.id.btn_pay_result_finish);
        tipsText = findViewById(R.id.tv_result_tips);
        turnInTips = findViewById(R.id.tv_turnin_tips);
        deducTips = findViewById(R.id.tv_turnin_tips0);
        leftLayout = findViewById(R.id.rl_left);
        availableTime = findViewById(R.id.tv_avable_time);
        arriveTitle = findViewById(R.id.tv_arrive_title);
        arriveTimeText = findViewById(R.id.tv_arrive_time);
        arriveTips = findViewById(R.id.tv_arrive_tips);
        guideImage = findViewById(R.id.iv_shopping_guide);
    }

    @Override
    protected void initData() {
        setTitle("支付结果");
        // Codes "200", "8004" and "8008" all count as a turn-in result, but only "200" counts for
        // turn-out. Any other code for either flow falls through to the status-only branches
        // below.
        if (("200".equals(accountState)||"8004".equals(accountState)||"8008".equals(accountState))&&"fund_turn_in".equals(fromWhich)) {
            showTurnInResult();
            finishButton.setText(getString(R.string.pay_result_finish_text));
            setTitle("转入结果");

            // The banner request is made only when the CMS switch for this column is open. Its
            // result arrives later through showShoppingGuide.
            if(ILibBisCmsContract.Factory.getSingleInstance().isOpen(ConfigConstant.Column.WALLET_GWJX_SWITCH,true)) {
                subscribe(((ShoppingGuidePresenter) getPresenter()).loadShoppingGuide());
            }

        } else if ("200".equals(accountState)&&"fund_turn_out".equals(fromWhich)) {
            showTurnOutResult();
            finishButton.setText(getString(R.string.pay_result_finish_text));
        } else if ("1012"
                .equals(accountState)) {
            tipsText.setText("已为您开通钱包账户，请重新登陆");
            finishButton.setText("重新登陆");
        } else if ("1013"
                .equals(accountState)
                || "1014"
                .equals(accountState)
                || "1016"
                .equals(accountState)) {
            tipsText.setText("充值失败");
            finishButton.setText("重新充值");
        } else if ("1015"
                .equals(accountState)) {
            tipsText.setText("正在处理中");
            finishButton.setText("完成");
        } else {
            tipsText.setText("账户状态未知,请返回");
            finishButton.setText("返回");
        }


    }

    @Override
    protected void initListener() {
        finishButton.setOnClickListener(this);
        guideImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This check runs before the view id is read, so the finish button and the banner both
        // just close the screen when the state is unknown.
        if (TextUtils.isEmpty(accountState) || fromWhich == null) {
            finish();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_pay_result_finish:
                // When the wallet's finish flag is set, the click posts event 37, opens the wallet
                // main page and clears the flag so the next result screen takes the other path.
                // Otherwise it posts event 38.
                if (ILibBisWalletContract.Factory.getSingleInstance().isFinish()) {
                    postBusEvent(new BusEvent(37, null));
                    WalletHelper.openWebPage(this, "", WalletConfig.getInstance().getMainPageUrl());
                    ILibBisWalletContract.Factory.getSingleInstance().setFinish(false);
                } else {
                    postBusEvent(new BusEvent(38, null));
                }
                if ("fund_turn_in".equals(fromWhich)) {
                    TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_IN_FINISH, "");
                } else if ("fund_turn_out".equals(fromWhich)) {
                    TrackingUtil.recordAction(DataRecordType.Actions.WALLET_TURN_OUT_FINISH, "");
                }
                break;
            case R.id.iv_shopping_guide:
                if(guideUrl!=null){
                    String pageUrl;
                    // The pagesource query parameter is appended to the stored URL. For example,
                    // "/p?a=1" becomes "/p?a=1&pagesource=invest_suc", and "/p" becomes
                    // "/p?&pagesource=invest_suc".
                    if(guideUrl.contains("?")){
                        pageUrl = guideUrl+"&pagesource=invest_suc";
                    }else{
                        pageUrl = guideUrl+"?&pagesource=invest_suc";
                    }
                    WalletHelper.openWebPage(this, "", pageUrl);
                    ILibTrackingContract.Factory.getSingleInstance().getDataRecord().recordActionKeyValue(DataRecordType.Actions.WALLET_SHOPPING_GUIDE_CLK,new String[]{"pagesource","invest_suc"});
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and hides the window in the recent-apps preview. It is
        // skipped only when Environment.isStg() is true.
        if(!Environment.isStg()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The extras are read before setContentView, so the fields are filled before any view
        // setup that uses them.
        readExtras();
        setContentView(R.layout.activity_pay_result);

    }

    /**
     * Posts the same bus event 38 that the finish button sends when the wallet finish flag is not
     * set.
     */
    public void onLeftIconClick(View view) {
        JSONObject jsonObject = new JSONObject();
        try{
            if("fund_turn_in".equals(fromWhich)){
                jsonObject.put("msg","结果页");
            }

        }catch( JSONException e){
            Lg.w(e);
        }
        postBusEvent(new BusEvent(38, null));
    }
}
