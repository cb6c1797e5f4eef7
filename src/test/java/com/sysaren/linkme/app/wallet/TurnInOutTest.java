/*
 * Robolectric tests that drive the wallet's turn-in, turn-out, card-picker and result screens
 * against a local wallet server, and check both what the screens show and what the server's
 * session holds. Before each test a customer is seeded with 1000.00 and two cards. Screens are
 * built with Robolectric.buildActivity, clicks and text go straight to the views, and the trade
 * password is typed on the dialog's number keyboard. Server replies come asynchronously, so each
 * step that depends on them goes through rule.await. A launched screen is checked through the
 * Intent it was started with, and the result page is then built from that same Intent.
 */
package com.sysaren.linkme.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.view.TradeForgetPwdToMsgActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradePayResultActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeSelPayActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeTurnInActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeTurnInFailActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeTurnOutActivity;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.app.wallet.widget.NumberKeyboardView;
import com.sysaren.linkme.lib.biswallet.ILibBisWalletContract;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;

/** Issue 8: turn money in and out, pick the card, see the result page; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TurnInOutTest {

    /**
     * The rule starts a new server for each test on a free port and points wallet.server.url at
     * it, so each test sees fresh server state.
     */
    @Rule
    public WalletServerRule rule = new WalletServerRule();
    /**
     * The session object the server itself changes; the tests read its balance, deduction, cards
     * and trades directly to see a call's effect.
     */
    private SessionState state;

    @Before
    public void seed() {
        // An opened wallet with password PASSWORD, 1000.00 and CARDS[0] and CARDS[1], the first
        // being the default card.
        state = rule.seedCustomer(2);
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass of it, or this throws
     * ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the trade password on the keyboard of the password dialog that is showing. */
    private static void typePassword(String pwd) {
        // Reads the most recent dialog, so it must run after the commit click has shown the
        // password dialog.
        NumberKeyboardView keyboard = ShadowDialog.getLatestDialog().findViewById(R.id.view_keyboard);
        // One key press per character, with the character's own code as the key code.
        for (char c : pwd.toCharArray()) keyboard.onKey(c, new int[]{c});
    }

    private Intent awaitNextScreen(Activity screen) {
        // The poll uses peek so that the launch is not consumed while waiting.
        rule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the queue, so a later call on the same
        // screen waits for a newer launch instead of seeing this one.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The turn-in screen once its default card and the deduction have loaded. */
    private TradeTurnInActivity turnIn() {
        TradeTurnInActivity screen = Robolectric.buildActivity(TradeTurnInActivity.class).setup().get();
        // The deduction view becoming visible marks that the card and deduction replies have both
        // been applied.
        rule.await(() -> screen.findViewById(R.id.view_deduction).getVisibility() == View.VISIBLE);
        return screen;
    }

    private TradeTurnOutActivity turnOut() {
        TradeTurnOutActivity screen = Robolectric.buildActivity(TradeTurnOutActivity.class).setup().get();
        // The turn-out screen is ready once the card's bank name has been filled in.
        rule.await(() -> text(screen, R.id.tv_bankcard_info).length() > 0);
        return screen;
    }

    private static BigDecimal money(String v) {
        return new BigDecimal(v);
    }

    @Test
    public void turnInWithDeductionShowsTheResultPage() {
        TradeTurnInActivity screen = turnIn();
        // The default card is CARDS[0], 6222020200112233446, an ICBC card, hence the tail 3446
        // shown below.
        assertEquals("工商银行", text(screen, R.id.tv_bankcard_info));
        assertEquals("(尾号3446)", text(screen, R.id.tv_bankcard_num));
        ((EditText) screen.findViewById(R.id.edit_out_detail_money)).setText("200");
        // Of the 200 typed, 2.00 of the encouragement fund is used, so 198.00 is paid, as the
        // result page states below.
        assertEquals("198.00", text(screen, R.id.tv_payment_num));
        screen.findViewById(R.id.btn_turn_in_commit).performClick();
        typePassword(WalletServerRule.PASSWORD);

        Intent result = awaitNextScreen(screen);
        assertEquals(TradePayResultActivity.class.getName(), result.getComponent().getClassName());
        // The turn-in screen closes itself once it has opened the result page.
        assertTrue(screen.isFinishing());
        // BigDecimal.compareTo ignores scale, whereas equals would treat 1200.0 and 1200.00 as
        // different; the balance is 1000.00 + 200 = 1200.00.
        assertEquals(0, money("1200.00").compareTo(state.balance));
        assertEquals(0, money("8.00").compareTo(state.deduction));

        // The result page reads what it shows from the Intent the turn-in screen started it with.
        TradePayResultActivity page = Robolectric.buildActivity(TradePayResultActivity.class, result).setup().get();
        assertEquals("已申请转入\n￥200.00元", text(page, R.id.tv_result_tips));
        assertEquals("已使用鼓励金2.00元，实际支付198.00元", text(page, R.id.tv_turnin_tips0));
        assertEquals(LocalDate.now().toString(), result.getStringExtra("fund_open_time"));
        // "--" is the text the page would show with no availability time.
        assertFalse(text(page, R.id.tv_avable_time).equals("--"));
        // The shopping-guide image appears only after a later asynchronous step, so it is awaited.
        rule.await(() -> page.findViewById(R.id.iv_shopping_guide).getVisibility() == View.VISIBLE);
        // Finish, after a wallet-opening turn-in, opens the wallet's main page
        ILibBisWalletContract.Factory.getSingleInstance().setFinish(true);
        page.findViewById(R.id.btn_pay_result_finish).performClick();
        assertTrue(awaitNextScreen(page).getStringExtra("param_url").endsWith("/page/mainPage"));
        rule.await(page::isFinishing);
    }

    @Test
    public void turnInFailPageOpensTheRulesAndTheMainPage() {
        // Built with no Intent extras, so the page has to work on its defaults.
        TradeTurnInFailActivity page = Robolectric.buildActivity(TradeTurnInFailActivity.class).setup().get();
        page.findViewById(R.id.tv_pat_result_rule).performClick();
        assertTrue(awaitNextScreen(page).getStringExtra("param_url").endsWith("/page/transferInRule"));
        page.findViewById(R.id.btn_pay_result_finish).performClick();
        assertTrue(awaitNextScreen(page).getStringExtra("param_url").endsWith("/page/mainPage"));
    }

    @Test
    public void pickAnotherCardFirst() {
        TradeTurnInActivity screen = turnIn();
        screen.findViewById(R.id.rl_in_bankcard_info).performClick();
        // The picker is started by the click itself, so no await is needed here.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(TradeSelPayActivity.class.getName(), pick.getComponent().getClassName());

        TradeSelPayActivity picker = Robolectric.buildActivity(TradeSelPayActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.list_select_payment_bank_card);
        rule.await(() -> list.getAdapter().getCount() == 3); // two cards and the add-card footer
        // Position 1 is the second card, CARDS[1] with the tail 7884; the view argument may be
        // null for this call.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the turn-in screen, the hand-off the system would make
        // between the two activities.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("(尾号7884)", text(screen, R.id.tv_bankcard_num));

        ((EditText) screen.findViewById(R.id.edit_out_detail_money)).setText("50");
        assertEquals("50.00", text(screen, R.id.tv_payment_num)); // under the deduction's 100.00 threshold
        screen.findViewById(R.id.btn_turn_in_commit).performClick();
        typePassword(WalletServerRule.PASSWORD);
        awaitNextScreen(screen);
        // The trade was charged to the card just picked, not to the default card.
        assertEquals(state.cards.get(1).cashAccountid, state.trades.get(0).cashAccountid);
        // 1000.00 + 50 = 1050.00.
        assertEquals(0, money("1050.00").compareTo(state.balance));
    }

    /**
     * Makes one turn-out through the full flow and returns the Intent of the result page; quick
     * selects the screen's default mode, otherwise the normal radio button is clicked first.
     */
    private Intent turnOutResult(boolean quick, String amount) {
        TradeTurnOutActivity screen = turnOut();
        TextView confirm = screen.findViewById(R.id.btn_out_money);
        if (!quick) screen.findViewById(R.id.rb_out_normal).performClick();
        ((EditText) screen.findViewById(R.id.edit_out_detail_money)).setText(amount);
        if (quick) {
            // The amount alone is not enough in quick mode; the protocol box must also be ticked.
            assertFalse(confirm.isEnabled()); // the quick protocol is not ticked yet
            screen.findViewById(R.id.chk_fund_quickly_turn_out_protocol).performClick();
        }
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        typePassword(WalletServerRule.PASSWORD);
        Intent result = awaitNextScreen(screen);
        assertEquals("fund_turn_out", result.getStringExtra("fund_from_which"));
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing by chance.
        assertEquals(quick, result.getBooleanExtra("fund_is_quickly", !quick));
        return result;
    }

    @Test
    public void turnOutQuickAndNormal() {
        Intent quick = turnOutResult(true, "100");
        assertEquals(LocalDate.now().toString(), quick.getStringExtra("fund_arrive_time"));
        // 1000.00 − 100 = 900.00.
        assertEquals(0, money("900.00").compareTo(state.balance));
        TradePayResultActivity page = Robolectric.buildActivity(TradePayResultActivity.class, quick).setup().get();
        assertEquals("转出申请已提交\n快速转出100元", text(page, R.id.tv_result_tips));

        // A new turn-out screen in the same test, so the balance goes on from 900.00 to 850.00.
        Intent normal = turnOutResult(false, "50");
        assertTrue(LocalDate.parse(normal.getStringExtra("fund_arrive_time")).isAfter(LocalDate.now()));
        assertEquals(0, money("850.00").compareTo(state.balance));
        // The trades are held in call order, so index 0 is the quick turn-out made first.
        assertEquals("out-quick", state.trades.get(0).kind);
        assertEquals("out", state.trades.get(1).kind);
    }

    @Test
    public void wrongPasswordOffersTheForgottenPasswordScreen() {
        TradeTurnInActivity screen = turnIn();
        ((EditText) screen.findViewById(R.id.edit_out_detail_money)).setText("50");
        screen.findViewById(R.id.btn_turn_in_commit).performClick();
        // Differs from PASSWORD "135790", so the server refuses the trade.
        typePassword("111111");
        // Waits until the error prompt has replaced the password dialog as the latest dialog.
        rule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the error prompt leads to the forgotten-password screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(TradeForgetPwdToMsgActivity.class.getName(), awaitNextScreen(screen).getComponent().getClassName());
        assertEquals(0, money("1000.00").compareTo(state.balance));
        // A refused password leaves neither a balance change nor a trade record.
        assertTrue(state.trades.isEmpty());

        TradeTurnOutActivity out = turnOut();
        ((EditText) out.findViewById(R.id.edit_out_detail_money)).setText("10");
        out.findViewById(R.id.chk_fund_quickly_turn_out_protocol).performClick();
        out.findViewById(R.id.btn_out_money).performClick();
        typePassword("111111");
        rule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(TradeForgetPwdToMsgActivity.class.getName(), awaitNextScreen(out).getComponent().getClassName());
        assertEquals(0, money("1000.00").compareTo(state.balance));
    }

    @Test
    public void amountsOverTheBalanceOrLimitAndEmptyAmountsKeepConfirmDisabled() {
        // Set before the screen is built so that the deduction it loads already carries this
        // percent.
        state.percent = new BigDecimal("0.00001");
        TradeTurnInActivity in = turnIn();
        TextView commit = in.findViewById(R.id.btn_turn_in_commit);
        assertFalse(commit.isEnabled());
        EditText inMoney = in.findViewById(R.id.edit_out_detail_money);
        inMoney.setText("100"); // a deduction below a cent is left out
        // 100 × 0.00001 = 0.001, less than a cent, so the full 100.00 is paid.
        assertEquals("100.00", text(in, R.id.tv_payment_num));
        inMoney.setText("60000"); // over the 50000.00 single limit of 工商银行
        assertFalse(commit.isEnabled());
        // The single-limit warning shows at the same time as the button is disabled.
        assertEquals(View.VISIBLE, in.findViewById(R.id.tv_account_single_limit).getVisibility());
        inMoney.setText("");
        assertFalse(commit.isEnabled());

        TradeTurnOutActivity out = turnOut();
        TextView confirm = out.findViewById(R.id.btn_out_money);
        assertFalse(confirm.isEnabled());
        ((EditText) out.findViewById(R.id.edit_out_detail_money)).setText("1000.01");
        // 1000.01 is one cent over the 1000.00 balance.
        assertEquals("超出最大转出额度", ShadowToast.getTextOfLatestToast());
        out.findViewById(R.id.chk_fund_quickly_turn_out_protocol).performClick();
        assertFalse(confirm.isEnabled()); // ticking the protocol does not skip the balance check
        ((EditText) out.findViewById(R.id.edit_out_detail_money)).setText("");
        assertFalse(confirm.isEnabled());
        // None of these inputs reached the server as a trade.
        assertTrue(state.trades.isEmpty());
    }
}
