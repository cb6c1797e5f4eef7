/*
 * Runs the open-while-paying flow against the stub wallet server. A user with no wallet sets a
 * trade password, enters card and holder details with the order id carried along, and confirms by
 * SMS, after which the server must hold the new customer, the card and the paid order. Two further
 * tests check that bad holder input is refused on the device before any request, and that a wrong
 * SMS code or a cancel leaves the wallet unopened and the order unpaid. Password boxes are filled
 * through NumberKeyboardView, other fields by setting their text.
 */
package com.sysaren.linkme.app.wallet;

import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.CARDS;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.ID_NO;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.MOBILE;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.NAME;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.view.CardSmsAddBankActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeAddAndPayActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeSetTradePwdActivity;
import com.sysaren.linkme.app.wallet.pay.PayConstants;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.app.wallet.widget.NumberKeyboardView;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: a user with no wallet opens one while paying an order; then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class OpenAndPayTest {

    /**
     * The order id must reach the card screen and end up in paidOrders.
     */
    private static final String ORDER = "ORD20261217001";

    @Rule
    public WalletServerRule rule = new WalletServerRule();
    private SessionState state;

    @Before
    public void noWallet() {
        // No customer is seeded, so the session starts with no wallet.
        state = rule.state();
    }

    private static void type(Activity screen, int boxId, String digits) {
        long now = SystemClock.uptimeMillis();
        // Touches the box before the keys, as a user would, since both password boxes share one
        // keyboard view.
        screen.findViewById(boxId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        NumberKeyboardView keyboard = screen.findViewById(R.id.view_keyboard);
        // Each char doubles as its key code, '1' being 49.
        for (char c : digits.toCharArray()) keyboard.onKey(c, new int[]{c});
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Intent awaitNextScreen(Activity screen) {
        rule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The payment's start: the password set twice, then the card screen with the order. */
    private TradeAddAndPayActivity addAndPay() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TradeSetTradePwdActivity.class)
                .putExtra("source_chanel", PayConstants.PAY_SOURCE).putExtra("order_id", ORDER);
        TradeSetTradePwdActivity pwd = Robolectric.buildActivity(TradeSetTradePwdActivity.class, start).setup().get();
        type(pwd, R.id.set_password_set_traders_password, PASSWORD);
        type(pwd, R.id.set_again_set_traders_password, PASSWORD);
        pwd.findViewById(R.id.bt_next_step_set_traders_password).performClick();
        Intent next = awaitNextScreen(pwd);
        assertEquals(TradeAddAndPayActivity.class.getName(), next.getComponent().getClassName());
        // The order id moves on under a different key, extra_order_id.
        assertEquals(ORDER, next.getStringExtra("extra_order_id"));
        return Robolectric.buildActivity(TradeAddAndPayActivity.class, next).setup().get();
    }

    /** Looks up the card's bank, then fills the holder and ticks the protocol. */
    private TextView holder(TradeAddAndPayActivity screen, String name, String idNo) {
        TextView submit = screen.findViewById(R.id.submit_pay_bank_info);
        // The button is off before the lookup.
        assertFalse(submit.isEnabled());
        fill(screen, R.id.edit_card_number, CARDS[0]);
        submit.performClick();
        // The holder fields appear only after the card's bank is looked up.
        rule.await(() -> screen.findViewById(R.id.view_bank_user_info).getVisibility() == View.VISIBLE);
        assertEquals("工商银行", ((TextView) screen.findViewById(R.id.tv_add_bank_name)).getText().toString());
        fill(screen, R.id.edit_name_in_bank, name);
        fill(screen, R.id.edit_idcard, idNo);
        fill(screen, R.id.edit_bank_mobile, MOBILE);
        // Ticking the protocol is the last condition for enabling submit.
        screen.findViewById(R.id.chk_add_bank_and_pay_protocol).performClick();
        assertTrue(submit.isEnabled());
        return submit;
    }

    private CardSmsAddBankActivity smsScreen(TradeAddAndPayActivity screen) {
        Intent sms = awaitNextScreen(screen);
        assertEquals(CardSmsAddBankActivity.class.getName(), sms.getComponent().getClassName());
        return Robolectric.buildActivity(CardSmsAddBankActivity.class, sms).setup().get();
    }

    private static void submitCode(CardSmsAddBankActivity sms, String code) {
        fill(sms, R.id.edit_validatecode, code);
        sms.findViewById(R.id.submit_mobile_verify).performClick();
    }

    @Test
    public void openTheWalletAndPayTheOrder() {
        TradeAddAndPayActivity screen = addAndPay();
        holder(screen, NAME, ID_NO).performClick();
        CardSmsAddBankActivity sms = smsScreen(screen);
        // The stub records why the last SMS was sent; this one must be for opening a wallet.
        assertEquals("open", state.lastSms().purpose);
        submitCode(sms, state.lastSmsCode());

        // the flow ends with bus event 39, which closes the screens of the flow
        rule.await(() -> sms.isFinishing() && screen.isFinishing());
        // The holder, the password, the card and the order all reached the server through the one
        // confirmation.
        assertEquals(NAME, state.name);
        assertEquals(ID_NO, state.idNo);
        assertEquals(PASSWORD, state.tradePassword);
        assertEquals(CARDS[0], state.defaultCard().bankAcco);
        assertTrue(state.paidOrders.contains(ORDER));
    }

    @Test
    public void invalidHolderIsRefusedBeforeAnyRequest() {
        TradeAddAndPayActivity screen = addAndPay();
        TextView submit = holder(screen, "", ID_NO);
        submit.performClick();
        // An empty name is caught on the device.
        assertEquals("持卡人不能为空", ShadowToast.getTextOfLatestToast());
        // like every other refusal, the focus goes to the ID number
        assertTrue(screen.findViewById(R.id.edit_idcard).isFocused());
        fill(screen, R.id.edit_name_in_bank, "zhang san");
        submit.performClick();
        // A Latin name is refused as not a proper Chinese name.
        assertEquals("请输入符合规范的中文姓名", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.edit_name_in_bank, NAME);
        fill(screen, R.id.edit_idcard, "110101199003071234"); // wrong check digit
        submit.performClick();
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        // None of the three refusals sent an SMS or started a screen.
        assertNull(state.lastSms());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // the messages left the looked-up bank in place: the corrected form goes through
        fill(screen, R.id.edit_idcard, ID_NO);
        submit.performClick();
        smsScreen(screen);
        // The request still carries the ICBC serial from the first lookup.
        assertEquals("ICBC", state.lastSms().info.get("bankSerial").getAsString());
    }

    @Test
    public void wrongSmsCodeOpensNothingAndCancelAsksFirst() {
        TradeAddAndPayActivity screen = addAndPay();
        holder(screen, NAME, ID_NO).performClick();
        CardSmsAddBankActivity sms = smsScreen(screen);
        // A code certain to differ from the one sent.
        String wrong = state.lastSmsCode().equals("000000") ? "111111" : "000000";
        submitCode(sms, wrong);
        // Waits until an alert is showing after the wrong code.
        rule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sms.isFinishing());
        // opened() is false and no order is paid: nothing changed on the server.
        assertFalse(state.opened());
        assertTrue(state.paidOrders.isEmpty());

        // the title's cancel button asks before leaving the payment
        screen.findViewById(R.id.common_topview_btn_right).performClick();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cancel.isShowing());
        // Confirming leaves the payment by finishing the card screen.
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rule.await(screen::isFinishing);
    }
}
