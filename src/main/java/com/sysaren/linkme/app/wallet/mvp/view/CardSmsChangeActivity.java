/*
 * Confirms a bank card change with an SMS code, built on MobileVerifyActivity's verify flow.
 * initData reads the old and new cards, password and token from the launching Intent.
 * requestSubscription sends the change SMS for the old card's account. submitVerifyCode passes
 * both card ids, the entered code, token and password to the presenter's changeCard. The
 * showCardChangeDone callback shows a one-button dialog whose confirm posts bus event 39.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.contract.CardSmsChangeContract;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.presenter.CardSmsChangePresenter;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import rx.Subscription;

/**
 * 修改银行卡短信验证页面
 */
public class CardSmsChangeActivity extends MobileVerifyActivity implements CardSmsChangeContract.CardSmsChangeView{

    /**
     * Set from the old card in initData; it stays null when that extra is missing.
     */
    private String bankName;
    private BindBankResponse.DataBean oldBankCard, newBankCard;
    /**
     * Forwarded from the Intent to changeCard as they are; null when the extras are absent.
     */
    private String password, token;

    @Override
    public BasePresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    protected void initComp() {
        super.initComp();
        // Set after super.initComp so the title and button label replace anything the base class
        // set.
        setTitle("填写验证码");
        submitView.setText("下一步");
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // Both cards are expected in the extras: requestSubscription and submitVerifyCode read
            // cashAccountid from them without a null check.
            oldBankCard = intent.getParcelableExtra("bankCardInfoOld");
            newBankCard = intent.getParcelableExtra("bankCardInfoNew");
            password = intent.getStringExtra("password");
            token = intent.getStringExtra("token");
            if (oldBankCard != null) {
                bankName = oldBankCard.bankName;
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected Subscription requestSubscription() {
        // oldBankCard must already be filled in by initData, since its cashAccountid is read
        // without a check.
        return ((CardSmsChangePresenter) getPresenter()).sendCardChangeSms(oldBankCard.cashAccountid);
    }

    @Override
    protected void submitVerifyCode() {
        // The argument order must match changeCard: new card id, SMS code, token, password, then
        // old card id.
        subscribe(((CardSmsChangePresenter) getPresenter()).changeCard(newBankCard.cashAccountid, getInputCode(), token, password, oldBankCard.cashAccountid));
    }

    @Override
    public void showCardChangeDone() {
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setTitle("操作反馈");
        dialog.setMessage("您的银行卡更换请求已提交，请密切关注后续短信提示，并及时发送审核材料到恒远理财客服邮箱，客服查收资料并进行审核通过后，您更换的银行卡将生效。");
        // Hiding the negative and close buttons leaves the positive button as the dialog's one
        // visible action.
        dialog.showNegitiveButton(false);
        dialog.setCloseButtonInvisible();
        dialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        dialog.setPadding(0, 0, 0, 0);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button posts event 39 and dismisses; other button codes do
                // nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CardSmsChangeActivity.this.postEvent(new BusEvent(39, null));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The casts in requestSubscription and submitVerifyCode expect the presenter to be of this
     * type.
     */
    public CardSmsChangePresenter createPresenter() {
        return new CardSmsChangePresenter();
    }

}
