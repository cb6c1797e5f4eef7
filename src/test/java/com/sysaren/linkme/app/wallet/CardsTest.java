/*
 * Tests the card list, a card's detail and the add-card flow against the stub wallet server, and
 * holds the static helpers that CardOperationsTest reuses. Most steps follow one pattern: act on a
 * screen, wait through rule.await for the server's answer to show, then take the Intent the screen
 * started and build the next activity from it by hand, since Robolectric records started
 * activities without launching them. Server side effects are read back from SessionState.
 */
package com.sysaren.linkme.app.wallet;

import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.CARDS;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.MOBILE;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.view.CardAddActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardDetailActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardListActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardSmsAddBankActivity;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Issue 5: the bound cards, a card's detail, adding a card through the SMS screen, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Rule
    public WalletServerRule rule = new WalletServerRule();

    /**
     * Reads the text of the TextView, or subclass such as EditText, found under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, so any text watcher on the box runs as it would for typing.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Peeking first keeps the wait from consuming the intent, and get then takes it off the queue,
     * so a second call waits for the next start.
     */
    static Intent next(WalletServerRule rule, Activity screen) {
        rule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The showing dialog with a view holding the text, or null. */
    static AlertDialog dialogWith(String text) {
        // Every dialog Robolectric recorded as shown; one already dismissed is skipped by the
        // isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (dialog.isShowing() && !found.isEmpty()) return (AlertDialog) dialog;
        }
        return null;
    }

    /** The card list once it shows the given number of cards (the footer adds a row). */
    static CardListActivity list(WalletServerRule rule, int cards) {
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_bank_card_list);
        // Two cards mean three rows because of the footer; waiting on the count also waits for the
        // server's list to arrive.
        rule.await(() -> rows.getAdapter().getCount() == cards + 1);
        return list;
    }

    /** Taps a row of the list and opens the detail screen it starts. */
    static CardDetailActivity detail(WalletServerRule rule, CardListActivity list, int position) {
        ((ListView) list.findViewById(R.id.lv_bank_card_list)).performItemClick(null, position, position);
        // The tap starts the detail screen, which is checked to be CardDetailActivity and then
        // built from the same intent.
        Intent intent = next(rule, list);
        assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CardDetailActivity.class, intent).setup().get();
    }

    /** Taps the navigation bar's right icon ("更多") and returns the menu it opens. */
    static PopupWindow moreMenu(Activity detail) {
        ArrayList<View> found = new ArrayList<>();
        // The icon has no text, so it is found by its content description.
        detail.getWindow().getDecorView().findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // PopupWindows are not part of the activity's views, so the latest one the application
        // recorded is taken.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The add-card screen once the holder's name has arrived. */
    private CardAddActivity addScreen() {
        CardAddActivity add = Robolectric.buildActivity(CardAddActivity.class).setup().get();
        // The name shows only once the server's customer info arrives, so later steps start from a
        // loaded screen.
        rule.await(() -> NAME.equals(text(add, R.id.tv_name_in_bank)));
        return add;
    }

    /** Step 1 with the card number: submits it and waits for the bank section. */
    private TextView lookUp(CardAddActivity add, String card) {
        type(add, R.id.edit_bank_card_number, card);
        TextView submit = add.findViewById(R.id.submit_add_bank_card);
        // A valid number alone enables the button for step 1.
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The bank section turning visible marks the lookup's answer.
        rule.await(() -> add.findViewById(R.id.view_card_type_and_mobile).getVisibility() == View.VISIBLE);
        return submit;
    }

    /** Both steps of the add-card screen, then the SMS screen it opens. */
    private CardSmsAddBankActivity smsScreen(String card) {
        CardAddActivity add = addScreen();
        TextView submit = lookUp(add, card);
        assertEquals("建设银行", text(add, R.id.tv_add_bank_name));
        // In step 2 the button stays off until the mobile is filled in.
        assertFalse(submit.isEnabled());
        type(add, R.id.edit_mobile_in_bank, MOBILE);
        submit.performClick();
        Intent intent = next(rule, add);
        assertEquals(CardSmsAddBankActivity.class.getName(), intent.getComponent().getClassName());
        CardSmsAddBankActivity sms = Robolectric.buildActivity(CardSmsAddBankActivity.class, intent).setup().get();
        assertTrue(text(sms, R.id.tv_verify_tips).contains("8000"));
        return sms;
    }

    @Test
    public void listsTheCardsAndOpensOnesDetail() {
        rule.seedCustomer(2);
        CardListActivity list = list(rule, 2);
        ListView rows = list.findViewById(R.id.lv_bank_card_list);
        // Rows are built straight from the adapter, independent of what the ListView has laid out.
        View first = rows.getAdapter().getView(0, null, rows), second = rows.getAdapter().getView(1, null, rows);
        assertEquals("工商银行", text(second, R.id.tv_bank_name));
        assertEquals("**** **** **** 7884", text(second, R.id.tv_bank_card_num));
        // Only the first row, the default card, shows the default badge.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_defult).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_defult).getVisibility());

        CardDetailActivity detail = detail(rule, list, 1);
        assertEquals("**** 7884", text(detail, R.id.tv_bank_card_num));
        assertEquals("工商银行", text(detail, R.id.tv_bank_name));
        assertEquals("储蓄卡", text(detail, R.id.tv_bank_card_type));
        // Limits are shown with two decimals and the 元 unit.
        assertEquals("50000.00元", text(detail, R.id.tv_single_num));
        assertEquals("200000.00元", text(detail, R.id.tv_mon_num));

        // the menu of a card that is not the default offers to make it the default
        View menu = moreMenu(detail).getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_set_default).getVisibility());
        menu.findViewById(R.id.btn_cancle).performClick();

        // the help line dials its number
        detail.findViewById(R.id.tv_help_phone_num).performClick();
        // No wait is needed here: dialing makes no request.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(detail, R.id.tv_help_phone_num), dial.getDataString());
    }

    @Test
    public void addsACardThroughTheSmsScreenAndTheOpenListShowsIt() {
        SessionState state = rule.seedCustomer(1);
        // The list is opened before the card is added and stays open, so the reload below happens
        // on a live screen.
        CardListActivity list = list(rule, 1);
        CardSmsAddBankActivity sms = smsScreen(CARDS[2]);
        type(sms, R.id.edit_validatecode, state.lastSmsCode());
        sms.findViewById(R.id.submit_mobile_verify).performClick();
        rule.await(sms::isFinishing);
        assertEquals("成功添加银行卡", ShadowToast.getTextOfLatestToast());
        // The server stores the new card with bank serial CCB.
        assertEquals("CCB", state.cardByAcco(CARDS[2]).bankSerial);

        // event 39 reloads the list that stayed open
        ListView rows = list.findViewById(R.id.lv_bank_card_list);
        // Three rows: the two cards plus the footer.
        rule.await(() -> rows.getAdapter().getCount() == 3);
        assertFalse(list.isFinishing());
        // The new card takes row 1.
        assertEquals("建设银行", text(rows.getAdapter().getView(1, null, rows), R.id.tv_bank_name));
    }

    @Test
    public void cardNumberMobileAndSmsCodeRules() {
        SessionState state = rule.seedCustomer(1);
        CardAddActivity add = addScreen();
        TextView submit = add.findViewById(R.id.submit_add_bank_card);
        // 16 to 19 digits
        type(add, R.id.edit_bank_card_number, "622202020011223");
        assertFalse(submit.isEnabled());
        type(add, R.id.edit_bank_card_number, "62220202001122334466");
        assertFalse(submit.isEnabled());

        // an unknown prefix opens the section asking for the bank, and step 2 waits for one
        lookUp(add, "6999990010012345678");
        assertEquals("请选择银行", text(add, R.id.tv_add_bank_name));
        type(add, R.id.edit_mobile_in_bank, MOBILE);
        // Without a chosen bank the button stays off even with a valid mobile.
        assertFalse(submit.isEnabled());

        // a known card with a mobile that is not 11 digits starting with 1
        type(add, R.id.edit_bank_card_number, "");
        lookUp(add, CARDS[2]);
        // 10 digits, then 11 digits starting with 2: both are refused.
        type(add, R.id.edit_mobile_in_bank, "1380013800");
        assertFalse(submit.isEnabled());
        type(add, R.id.edit_mobile_in_bank, "23800138000");
        assertFalse(submit.isEnabled());

        // the server's refusal is shown, and the holder's name stays as it was
        type(add, R.id.edit_bank_card_number, "");
        // CARDS[0] is already bound to the seeded customer, so the server refuses the request.
        lookUp(add, CARDS[0]);
        type(add, R.id.edit_mobile_in_bank, MOBILE);
        submit.performClick();
        rule.await(() -> "该银行卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(NAME, text(add, R.id.tv_name_in_bank));
        assertNull(shadowOf(add).getNextStartedActivity());

        // a wrong SMS code binds nothing and keeps the SMS screen
        CardSmsAddBankActivity sms = smsScreen(CARDS[2]);
        // Picks a code that differs from the one sent, whatever that code is.
        type(sms, R.id.edit_validatecode, "000000".equals(state.lastSmsCode()) ? "000001" : "000000");
        sms.findViewById(R.id.submit_mobile_verify).performClick();
        rule.await(() -> dialogWith("短信验证码错误，请重新输入") != null);
        assertFalse(sms.isFinishing());
        assertNull(state.cardByAcco(CARDS[2]));
        // The refused add also left the existing card in place.
        assertNotNull(state.cardByAcco(CARDS[0]));
    }
}
