/*
 * Runs a two-step screen for adding a bank card. In step one the user types a card number; once it
 * measures 16 to 19 characters after StringUtil.reductionNumber, submit asks the presenter for
 * bank info. The view callbacks showBankName, showBankSerial, showChooseBankPrompt and clearInput
 * then fill in, reveal or hide the card type and mobile section and set or clear bankId. Step two
 * is known from that section being visible. Submit then sends the card number, bankId, mobile and
 * holder name to addBankCard, and showAddSmsResult passes the returned ticket with the card
 * details to CardSmsAddBankActivity. refreshSubmitState runs on every edit and decides whether
 * submit is enabled.
 */
package com.sysaren.linkme.app.wallet.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.app.wallet.mvp.BaseMvpActivity;
import com.sysaren.linkme.app.wallet.mvp.BasePresenter;
import com.sysaren.linkme.app.wallet.mvp.contract.AddBankCardContract;
import com.sysaren.linkme.app.wallet.mvp.presenter.BankCardPresenter;
import com.sysaren.linkme.app.wallet.util.ViewUtil;
import com.sysaren.linkme.app.wallet.util.WalletTextUtils;
import com.sysaren.linkme.app.wallet.widget.ClearEditText;
import com.sysaren.linkme.app.wallet.widget.IndexedTextWatcher;
import com.sysaren.linkme.app.wallet.widget.TopTitleView;
import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.biswallet.bean.BankInfo;
import com.sysaren.linkme.lib.biswallet.resp.AddBankCardSmsResponse;
import com.sysaren.linkme.lib.widget.SpecialDialog;

public class CardAddActivity extends BaseMvpActivity implements View.OnClickListener, AddBankCardContract.View, IndexedTextWatcher.TextChangeCallback {

    /**
     * Passed as the source when showAddSmsResult starts CardSmsAddBankActivity.
     */
    public static final String TAG = CardAddActivity.class.getSimpleName();
    /**
     * 页面当中的标题
     */
    private TopTitleView titleView;

    private TextView nameText;
    private ImageView nameTipsIcon;
    private ClearEditText cardNumberEdit;
    /**
     * 注意事项
     */
    private ImageButton attentionButton;
    /**
     * 卡类型和手机号
     */
    private LinearLayout cardTypeAndMobileLayout;
    /**
     * 银行卡类型选择
     */
    private RelativeLayout bankTypeLayout;
    /**
     * 银行卡名称
     */
    private TextView bankNameText;
    /**
     * 银行卡类型
     */
    private TextView bankTypeText;
    private ImageView mobileTipsIcon;
    private ClearEditText mobileEdit;
    private TextView submitButton;

    /**
     * Set by the bank chooser or showBankSerial. Reset to "" whenever the section is hidden or
     * shows placeholder text. The second step cannot be submitted while it is empty.
     */
    private String bankId;
    /**
     * Card number after reductionNumber, captured when step two is submitted and read back by
     * showAddSmsResult to fill BankInfo.
     */
    private String bankAccount;
    /**
     * Rebuilt whenever no cancel dialog is showing, whereas supportedCardsDialog is built once and
     * reused.
     */
    private SpecialDialog cancelDialog;
    private SpecialDialog supportedCardsDialog;


    /**
     * Callers start the screen through this, so the source tag travels under the key extra_source.
     */
    public static Intent createIntent(Context context, String source) {
        Intent intent = new Intent(context, CardAddActivity.class);
        intent.putExtra("extra_source", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of the card and mobile fields
        // whenever Environment.isStg() returns false.
        if (!Environment.isStg()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // 禁止录屏
        }
        setContentView(R.layout.activity_add_bank_card);
    }

    @Override
    protected void initComp() {
        navigationBar.hidden();
        titleView = findViewById(R.id.title_view_add_bank);
        nameText = findViewById(R.id.tv_name_in_bank);
        nameTipsIcon = findViewById(R.id.iv_name_in_bank_tips);
        cardNumberEdit = findViewById(R.id.edit_bank_card_number);
        attentionButton = findViewById(R.id.img_attention_btn);
        cardTypeAndMobileLayout = findViewById(R.id.view_card_type_and_mobile);
        bankTypeLayout = findViewById(R.id.rl_bank_type);
        bankNameText = findViewById(R.id.tv_add_bank_name);
        bankTypeText = findViewById(R.id.tv_add_bank_type);
        mobileTipsIcon = findViewById(R.id.iv_mobile_in_bank_tips);
        mobileEdit = findViewById(R.id.edit_mobile_in_bank);
        submitButton = findViewById(R.id.submit_add_bank_card);
    }

    /**
     * The holder name loads on start. Its failure path is showHolderNameLoadFailed, whose retry
     * button repeats this same call.
     */
    @Override
    protected void initData() {
        // load bank card user name
        subscribe(((BankCardPresenter)getPresenter()).loadCardUserName());
    }

    @Override
    protected void initListener() {
        titleView.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        nameTipsIcon.setOnClickListener(this);
        // Both fields share this activity as the callback, and onIndexedTextChanged ignores the
        // index, so any edit in either field reruns refreshSubmitState.
        cardNumberEdit.addTextChangedListener(new IndexedTextWatcher(this));
        mobileEdit.addTextChangedListener(new IndexedTextWatcher(this));
        mobileTipsIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bankTypeLayout.setOnClickListener(this);
        attentionButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the bank chooser started in onClick. A cancelled chooser leaves
        // bankId and the section unchanged. A chosen bank counts as real, so bankId keeps the
        // returned id.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String bankName = data.getStringExtra("action_bank_choose_name");
            bankId = data.getStringExtra("action_bank_choose_id");
            updateBankInfo(View.VISIBLE, true, bankName, getString(R.string.fund_debit_card));
        }
    }

    /**
     * Back press goes through the same confirm dialog as the title's right button instead of
     * closing at once.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (R.id.iv_name_in_bank_tips == id) {
            showNameTips();
        } else if (R.id.iv_mobile_in_bank_tips == id) {
            showMobileTips();
        } else if (R.id.rl_bank_type == id) {
            startActivityForResult(new Intent(this, TradeBankChooseActivity.class), 1);
        } else if (R.id.submit_add_bank_card == id) {
            // The step comes from view state, not from a field: a hidden card type section means
            // step one, a visible one means step two.
            if (!isCardTypeVisible()) {
                // 第一步 按下的添加银行卡页面 进行网络请求 获取银行卡的相关操作 当网络请求完了之后则需要进行赋值
                String cardNumber = cardNumberEdit.getText().toString().trim();
                // The lookup gets the number after StringUtil.reductionNumber, the same form whose
                // length refreshSubmitState checked before enabling the button.
                subscribe(((BankCardPresenter) getPresenter()).getBankInfo(StringUtil.reductionNumber(cardNumber)));
            } else {
                // 进行网络请求 调用短信验证的流程 调用接口拿到返回的凭证
                bankAccount = StringUtil.reductionNumber(cardNumberEdit.getText().toString().trim());
                subscribe(((BankCardPresenter) getPresenter()).addBankCard(bankAccount, bankId, mobileEdit.getText().toString().trim(), nameText.getText().toString().trim()));
            }
        } else if (R.id.img_attention_btn == id) {
            showSupportedCards();
        }

    }

    @Override
    public BasePresenter createPresenter() {
        return createBankCardPresenter();
    }

    public BankCardPresenter createBankCardPresenter() {
        return new BankCardPresenter();
    }

    @Override
    public void onIndexedTextChanged(int index, CharSequence text, int start, int before, int count) {
        refreshSubmitState();
    }

    @Override
    public void showAddSmsResult(AddBankCardSmsResponse response, String name) { // 最后接口的返回
        // response.data must be non-null here. Its ticket, the bankAccount saved at submit, the
        // current bankId and the reduced mobile go into the BankInfo passed on, with name as the
        // bank name.
        String ticket = response.data.ticket;
        BankInfo bankInfo = new BankInfo();
        bankInfo.bankAcco = bankAccount;
        bankInfo.bankSerial = bankId;
        bankInfo.mobile = StringUtil.reductionNumber(mobileEdit.getText().toString().trim());
        bankInfo.bankname = name;
        bankInfo.ticket = ticket;
        startActivity(CardSmsAddBankActivity.createIntentWithBankInfo(getActivity(), TAG, bankInfo));
    }

    @Override
    public void showCardHolderName(String holderName) {
        nameText.setText(holderName);
    }

    @Override
    public void showHolderNameLoadFailed() {
        // 获取持卡人姓名失败的时候显示这个
        final SpecialDialog dialog = new SpecialDialog(this);
        dialog.setTitle(getString(R.string.notify_warm_tip));
        dialog.setMessage("获取持卡人姓名失败~");
        dialog.setPositiveButton(getString(R.string.recapture));
        dialog.setNegativeButton(getString(R.string.cancel));
        dialog.setCloseButtonInvisible();
        dialog.setPadding(0,0,0,0);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Retry repeats the holder-name load from initData; cancel finishes the activity.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: // 肯定说明 重新请求获取当前的用户姓名
                        subscribe(((BankCardPresenter)getPresenter()).loadCardUserName());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showBankSerial(String bankSerial) {
        // Stored without touching the view. Because updateBankInfo with real false clears bankId,
        // a serial set here survives showBankName but is lost by a later showChooseBankPrompt or
        // clearInput.
        this.bankId = bankSerial;
    }

    @Override
    public void showBankName(String bankName) { // 当获取到相关银行卡信息的时候进行赋值
        updateBankInfo(View.VISIBLE, true, bankName, getString(R.string.fund_debit_card));
    }

    @Override
    public void showChooseBankPrompt() {
        updateBankInfo(View.VISIBLE, false, getString(R.string.fund_bank_choose_tips), "");
    }

    @Override
    public void clearInput() {
        updateBankInfo(View.GONE, false, getString(R.string.fund_bank_choose_tips), "");
    }

    /**
     * type picks shown or hidden, and real says whether bankName is an actual bank. Example:
     * showChooseBankPrompt passes VISIBLE and false, so the tip text shows, bankId becomes "" and
     * submit stays off in step two until a bank is chosen. refreshSubmitState calls this only with
     * GONE, and that path does not call refreshSubmitState back, so the two never recurse.
     */
    private void updateBankInfo(int type, boolean real, String bankName, String bankType) {
        ViewUtil.setVisibility(cardTypeAndMobileLayout, type);
        if (type == View.VISIBLE) {
            if (!real) {
                bankId = "";
            }
            bankNameText.setText(bankName);
            bankTypeText.setText(bankType);
            refreshSubmitState();
        } else {
            // 清空内容
            bankId = "";
        }
    }

    private void showCancelDialog() {
        // Keeps a second cancel dialog from stacking over one already showing; otherwise a fresh
        // dialog is built on each call.
        if (cancelDialog == null || !cancelDialog.isShowing()) {
            // 退出了银行卡初始化 添加卡页面
            cancelDialog = new SpecialDialog(this);
            cancelDialog.showTitle(false);
            cancelDialog.setMessage(R.string.fund_add_bank_card_cancel);
            cancelDialog.setPositiveButton(getString(R.string.confirm));
            cancelDialog.setNegativeButton(getString(R.string.cancel));
            cancelDialog.setCloseButtonInvisible();
            cancelDialog.setPadding(0, 0, 0, 0);
            cancelDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Positive finishes the activity and then falls into the negative
                            // case's break; negative takes no action here.
                            finish();
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }

                }
            });
            cancelDialog.show();
        }
    }

    private void showMobileTips() {
        SpecialDialog dialog = new SpecialDialog(this);
        dialog.setNoTitle();
        dialog.setCloseButtonInvisible();
        dialog.setMessage(R.string.fund_mobile_in_bank_tips);
        dialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        dialog.showNegitiveButton(false);
        dialog.setCloseButtonInvisible();
        dialog.setPadding(0, 0, 0, 0);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showNameTips() {
        // 添加银行卡 下面的姓名进行的解析
        SpecialDialog dialog = new SpecialDialog(this);
        dialog.setNoTitle();
        dialog.setCloseButtonInvisible();
        dialog.setMessage(R.string.fund_name_in_bank_tips);
        dialog.setPositiveButton(getString(R.string.fund_im_know_btn));
        dialog.showNegitiveButton(false);
        dialog.setCloseButtonInvisible();
        dialog.setPadding(0, 0, 0, 0);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void showSupportedCards() {
        // 支持的银行卡说明
        if (supportedCardsDialog == null || !supportedCardsDialog.isShowing()) {
            // Built only on first use, then the same instance is shown again. The outer check
            // skips show while it is already up.
            if (supportedCardsDialog == null) {
                supportedCardsDialog = new SpecialDialog(this);
                supportedCardsDialog.setNoTitle();
                supportedCardsDialog.setMessage(R.string.fund_supported_cards);
                supportedCardsDialog.showOneButton(true);
                supportedCardsDialog.setPositiveButton("我知道了");
                supportedCardsDialog.setCloseButtonInvisible();
                supportedCardsDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
            supportedCardsDialog.show();
        }
    }

    private void refreshSubmitState() {
        // 刷新submitButton的可用状态
        String cardNumber = cardNumberEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        cardNumber = StringUtil.reductionNumber(cardNumber);
        mobile = StringUtil.reductionNumber(mobile);
        // Lengths are measured after reductionNumber: 16 to 19 characters pass, so 15 or 20 fail.
        // In step one the length alone enables submit. In step two the mobile must also be 11
        // characters and pass isValidPhone, and bankId must be non-empty.
        if (!TextUtils.isEmpty(cardNumber) && cardNumber.length() > 15 && cardNumber.length() < 20) {
            // not verify luhn
            if (isCardTypeVisible()) {
                if (StringUtil.length(mobile) == 11 && !TextUtils.isEmpty(bankId) && WalletTextUtils.isValidPhone(mobile)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                submitButton.setEnabled(true);
            }
        } else {
            // A card number out of range disables submit and returns to step one: the section is
            // hidden and bankId cleared, so the bank must be looked up again.
            submitButton.setEnabled(false);
            ViewUtil.setVisibility(cardTypeAndMobileLayout, View.GONE);
            updateBankInfo(View.GONE, false, getString(R.string.fund_bank_choose_tips), "");
        }
    }

    /**
     * Decides the current step for both onClick and refreshSubmitState.
     */
    private boolean isCardTypeVisible() {
        return cardTypeAndMobileLayout.getVisibility() == View.VISIBLE;
    }

}
