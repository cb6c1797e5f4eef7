/*
 * Drives the wallet-opening screens under Robolectric against the HTTP server that
 * WalletServerRule runs, and checks what the screens show, the Intents they start and the
 * SessionState the server records. The main test walks the launcher, tax-residency, bank-binding,
 * password, SMS and result screens in order, and each screen is built from the Intent the previous
 * one started. The other tests each start one screen from hand-made extras and check a single
 * rule. Small helpers wrap activity building, Intent extras, toasts, clicks, password typing and
 * waiting on server replies through rule.await.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.view.TradeBankBindActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeBankChooseActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeCRSActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeOpenAccActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeOpenAccResultActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeSetTradePwdActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeVerifyActivity;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.app.wallet.widget.FeedbackDialog;
import com.sysaren.linkme.app.wallet.widget.NumberKeyboardView;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Issue 4: open the wallet with a first deposit, from the launcher to the result page, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class OpenWalletTest {

    /**
     * Gives each test its own server and SessionState, and offers await for conditions that depend
     * on a server reply.
     */
    @Rule
    public WalletServerRule rule = new WalletServerRule();

    /**
     * Runs the activity through create, start and resume (setup) so its views and any requests it
     * starts in those steps exist before the test reads them.
     */
    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes alternating key and value strings, so the count must be even: an odd count makes
     * keyValues[i + 1] throw ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent extras(Class<?> type, String... keyValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /**
     * Peeks first so waiting does not use up the Intent, then takes it, so a later call sees only
     * a screen started after this one.
     */
    private Intent awaitNextScreen(Activity screen) {
        rule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * String.valueOf turns a null latest-toast text into "null", so callers can compare with
     * equals or startsWith without a null check.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** All texts shown by a dialog. */
    private static String texts(View v) {
        // A TextView (buttons included) gives its own text with a newline; a ViewGroup gives its
        // children's texts joined in child order; any other view gives an empty string.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Touches a password box (pointing the screen's keyboard at it) and types the digits on that keyboard. */
    private static void typePassword(Activity screen, int boxId, String digits) {
        // Builds a single ACTION_DOWN at (1, 1) with the current uptime, enough for the box to
        // take the keyboard; each digit then goes to onKey as its own char code, for example '1'
        // as 49.
        long now = SystemClock.uptimeMillis();
        screen.findViewById(boxId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        NumberKeyboardView keyboard = screen.findViewById(R.id.view_keyboard);
        for (char c : digits.toCharArray()) keyboard.onKey(c, new int[]{c});
    }

    /** Fills the bank-binding form; the card is typed up to 16 digits first, where the bank lookup runs. */
    private void fillBankBind(TradeBankBindActivity bind, String name, String id, String card) {
        ((EditText) bind.findViewById(R.id.edit_fund_bank_binding_cardholder)).setText(name);
        ((EditText) bind.findViewById(R.id.edit_fund_bank_binding_id_card)).setText(id);
        // The card string must have at least 16 characters, or substring(0, 16) throws.
        EditText cardEdit = bind.findViewById(R.id.edit_fund_open_account_bank_card);
        cardEdit.setText(card.substring(0, 16));
        cardEdit.append(card.substring(16));
        // Blocks until the bank row is shown, so the bank name is read only after the lookup has
        // answered.
        rule.await(() -> bind.findViewById(R.id.rl_fund_bank_binding).getVisibility() == View.VISIBLE);
        ((CheckBox) bind.findViewById(R.id.chk_fund_open_account_protocol)).setChecked(true);
    }

    /**
     * Starts the binding screen with the amounts an earlier step would pass on: 1000 paid in and a
     * 10.0 deduction.
     */
    private static TradeBankBindActivity bankBind() {
        return screen(TradeBankBindActivity.class, extras(TradeBankBindActivity.class, "inMoney", "1000", "deduc_amount", "10.0"));
    }

    @Test
    public void opensWalletFromLauncherToResultPage() {
        // The same SessionState object is read after each step to see what the server stored.
        SessionState state = rule.state();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest's launcher entry resolves to TradeOpenAccActivity before that
        // screen is built from the same Intent.
        assertEquals(TradeOpenAccActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name);

        // first deposit, with the server's deduction of 1% (balance 10.00) from 100.00 on
        TradeOpenAccActivity open = screen(TradeOpenAccActivity.class, main);
        // The deduction block appears only after the server has answered, so the texts are read
        // after this wait.
        rule.await(() -> open.findViewById(R.id.view_deduction).getVisibility() == View.VISIBLE);
        assertEquals("剩余鼓励金10.0元", text(open, R.id.tv_deduction_num));
        click(open, R.id.tv_fund_transfer_in_rule);
        // Uses up the rule-page Intent here, so the getNextStartedActivity call after the button
        // click returns the residency screen's Intent.
        assertEquals(rule.server().url() + "/page/transferInRule", shadowOf(open).getNextStartedActivity().getStringExtra("param_url"));
        ((EditText) open.findViewById(R.id.edit_fund_open_account_money)).setText("1000");
        // Payment is the amount less the offered deduction: 1000 − 10.0 = 990.00, shown with two
        // decimals.
        assertEquals("990.00", text(open, R.id.tv_payment_num));
        assertTrue(open.findViewById(R.id.btn_fund_open_account).isEnabled());
        click(open, R.id.btn_fund_open_account);
        Intent toCrs = shadowOf(open).getNextStartedActivity();
        assertEquals("10.0", toCrs.getStringExtra("deduc_amount"));

        // tax residency: only a China resident goes on
        TradeCRSActivity crs = screen(TradeCRSActivity.class, toCrs);
        // Next stays disabled until a residency choice is made, and choosing non-resident keeps it
        // disabled and shows the notice.
        assertFalse(crs.findViewById(R.id.tv_crs_next).isEnabled());
        ((RadioButton) crs.findViewById(R.id.rb_non_residents)).setChecked(true);
        assertFalse(crs.findViewById(R.id.tv_crs_next).isEnabled());
        assertEquals(View.VISIBLE, crs.findViewById(R.id.tv_crs_notice).getVisibility());
        ((RadioButton) crs.findViewById(R.id.rb_china_residents)).setChecked(true);
        click(crs, R.id.tv_crs_next);

        // holder, id number and card; the bank comes from the card number
        TradeBankBindActivity bind = screen(TradeBankBindActivity.class, shadowOf(crs).getNextStartedActivity());
        // CARDS[0] is the card the server knows, so the lookup fills in the bank and enables the
        // button.
        fillBankBind(bind, NAME, ID_NO, CARDS[0]);
        assertEquals("工商银行", text(bind, R.id.tv_fund_bank_binding_bank_name));
        assertTrue(bind.findViewById(R.id.btn_fund_bank_binding).isEnabled());
        click(bind, R.id.btn_fund_bank_binding);
        Intent toPwd = shadowOf(bind).getNextStartedActivity();
        assertEquals("ICBC", toPwd.getStringExtra("bankSerial"));

        // the trade password, twice
        TradeSetTradePwdActivity pwd = screen(TradeSetTradePwdActivity.class, toPwd);
        typePassword(pwd, R.id.set_password_set_traders_password, PASSWORD);
        typePassword(pwd, R.id.set_again_set_traders_password, PASSWORD);
        assertTrue(pwd.findViewById(R.id.bt_next_step_set_traders_password).isEnabled());
        click(pwd, R.id.bt_next_step_set_traders_password);

        // the SMS code sent to the bank-reserved mobile, then open
        TradeVerifyActivity verify = screen(TradeVerifyActivity.class, shadowOf(pwd).getNextStartedActivity());
        // The tip carries the amount to pay after deduction, 990.0.
        assertTrue(text(verify, R.id.tips).contains("990.0"));
        ((EditText) verify.findViewById(R.id.reg_phone_edit)).setText(MOBILE);
        click(verify, R.id.reg_getcode_btn);
        // Waits both for the server to record a code and for the phone box to lock; the code read
        // from the state is then typed as the user would.
        rule.await(() -> state.lastSmsCode() != null && !verify.findViewById(R.id.reg_phone_edit).isEnabled());
        assertEquals(MOBILE, state.lastSms().mobile);
        ((EditText) verify.findViewById(R.id.reg_code_edit)).setText(state.lastSmsCode());
        assertTrue(verify.findViewById(R.id.reg_submit_btn).isEnabled());
        click(verify, R.id.reg_submit_btn);
        // Submitting waits on the server, so the result Intent is awaited; the verify screen
        // finishes when it opens the result screen.
        Intent toResult = awaitNextScreen(verify);
        assertTrue(verify.isFinishing());
        assertEquals("Y", toResult.getStringExtra("fundRedpack"));

        // Reads the state while holding its monitor, so the fields are seen together as one
        // consistent set.
        synchronized (state) {
            assertEquals(NAME, state.name);
            assertEquals(ID_NO, state.idNo);
            assertEquals(MOBILE, state.mobile);
            assertEquals(PASSWORD, state.tradePassword);
            assertEquals(1, state.cards.size());
            assertEquals(CARDS[0], state.defaultCard().bankAcco);
            // compareTo ignores scale, so 990.00 and 990.0 count as equal where equals would not.
            assertEquals(0, new BigDecimal("990.00").compareTo(state.balance));
            // The whole 10.0 deduction was used, so none is left.
            assertEquals(0, BigDecimal.ZERO.compareTo(state.deduction));
        }

        // the result page, and the red-pack rating 1.5 s later
        TradeOpenAccResultActivity result = screen(TradeOpenAccResultActivity.class, toResult);
        assertEquals("理财钱包已开通，转入金额1000元", text(result, R.id.tv_result_tips));
        // Moves the main looper's clock on 1.5 s so the delayed rating dialog gets posted.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof FeedbackDialog && rating.isShowing());
        // a drag far left of the stars rates one star
        rating.findViewById(R.id.feedback_ratingbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1000, 1, 0));
        ((EditText) rating.findViewById(R.id.feedback_info)).setText("很好");
        // The feedback is stored by the server in SessionState.feedback as a map with "msg" and
        // "star"; the first entry is this dialog's.
        rating.findViewById(R.id.feedback_submit).performClick();
        rule.await(() -> "提交成功".equals(toast()));
        assertEquals("很好", state.feedback.get(0).get("msg"));
        assertEquals("1", state.feedback.get(0).get("star"));

        // The finish button opens the wallet main page by URL, and the screen then finishes, which
        // may happen after the click returns, hence the await.
        click(result, R.id.btn_pay_result_finish);
        assertEquals(rule.server().url() + "/page/mainPage", shadowOf(result).getNextStartedActivity().getStringExtra("param_url"));
        rule.await(result::isFinishing);
    }

    /**
     * Lays out the launcher screen and checks that the amount box is below the top bar and inside
     * the window.
     */
    @Test
    public void launcherShowsItsContentBelowThe48dpBar() {
        TradeOpenAccActivity open = screen(TradeOpenAccActivity.class, extras(TradeOpenAccActivity.class));
        View amount = open.findViewById(R.id.edit_fund_open_account_money);
        int[] at = new int[2];
        amount.getLocationInWindow(at);
        int window = open.getWindow().getDecorView().getHeight();
        assertTrue(amount.getHeight() > 0);
        // 48 dp is turned into pixels with the display density, for example 48 px at density 1.0
        // or 144 px at 3.0.
        assertTrue(at[1] >= Math.round(48 * open.getResources().getDisplayMetrics().density));
        // The box's bottom edge, its top plus its height, must not pass the decor view's height.
        assertTrue(at[1] + amount.getHeight() <= window);
    }

    @Test
    public void deductionIsLeftOutBelowACentAndHiddenWhenTheServerFails() {
        // With a rate of 0.00001, 100 gives 0.001, less than a cent, so the screen offers no
        // deduction: payment stays 100.00 and no deduc_amount extra is passed on.
        rule.state().percent = new BigDecimal("0.00001");
        TradeOpenAccActivity open = screen(TradeOpenAccActivity.class, extras(TradeOpenAccActivity.class));
        rule.await(() -> open.findViewById(R.id.view_deduction).getVisibility() == View.VISIBLE);
        ((EditText) open.findViewById(R.id.edit_fund_open_account_money)).setText("100");
        assertEquals("100.00", text(open, R.id.tv_payment_num));
        click(open, R.id.btn_fund_open_account);
        assertNull(shadowOf(open).getNextStartedActivity().getStringExtra("deduc_amount"));

        // Points the next screen at port 1 on the loopback address, where the test expects no
        // server, so its request fails.
        System.setProperty("wallet.server.url", "http://127.0.0.1:1");
        TradeOpenAccActivity offline = screen(TradeOpenAccActivity.class, extras(TradeOpenAccActivity.class));
        ((EditText) offline.findViewById(R.id.edit_fund_open_account_money)).setText("100");
        // On failure the payment and deduction blocks are both hidden rather than shown with no
        // numbers.
        rule.await(() -> offline.findViewById(R.id.view_payment).getVisibility() == View.GONE);
        assertEquals(View.GONE, offline.findViewById(R.id.view_deduction).getVisibility());
    }

    @Test
    public void badNameOrIdNumberIsRefusedBeforeAnyRequest() {
        // Both checks are expected to fail on the screen itself, so no next screen is started and
        // the server gets no bind request.
        TradeBankBindActivity bind = bankBind();
        fillBankBind(bind, "Tom", ID_NO, CARDS[0]);
        click(bind, R.id.btn_fund_bank_binding);
        assertEquals("请输入符合规范的中文姓名", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        ((EditText) bind.findViewById(R.id.edit_fund_bank_binding_cardholder)).setText(NAME);
        ((EditText) bind.findViewById(R.id.edit_fund_bank_binding_id_card)).setText("110101199003071234");
        click(bind, R.id.btn_fund_bank_binding);
        assertEquals("身份证格式不正确", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    @Test
    public void unknownCardNumberAsksForTheBank() {
        TradeBankBindActivity bind = bankBind();
        // A 19-digit number the server's lookup does not match, so the bank row asks for a choice
        // and the button stays disabled.
        fillBankBind(bind, NAME, ID_NO, "6200001234567890123");
        assertEquals(bind.getString(R.string.fund_bank_choose_tips), text(bind, R.id.tv_fund_bank_binding_bank_name));
        assertFalse(bind.findViewById(R.id.btn_fund_bank_binding).isEnabled());

        click(bind, R.id.rl_fund_bank_binding);
        Intent toChoose = shadowOf(bind).getNextStartedActivity();
        assertEquals(TradeBankChooseActivity.class.getName(), toChoose.getComponent().getClassName());
        TradeBankChooseActivity choose = screen(TradeBankChooseActivity.class, toChoose);
        ListView banks = choose.findViewById(R.id.bank_card_lists);
        // The bank list fills from a server reply; the test expects seven entries.
        rule.await(() -> banks.getAdapter().getCount() == 7);
        // Picks the entry at position 1; the chooser returns it with RESULT_OK and finishes.
        banks.performItemClick(null, 1, 1);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());

        // Delivers the chooser's result Intent back to the binding screen, as the framework would
        // on return.
        shadowOf(bind).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("建设银行", text(bind, R.id.tv_fund_bank_binding_bank_name));
        click(bind, R.id.btn_fund_bank_binding);
        assertEquals("CCB", shadowOf(bind).getNextStartedActivity().getStringExtra("bankSerial"));
    }

    @Test
    public void passwordsThatDifferOrFormAWeakPatternAreRefused() {
        // Built without extras; the password rules are checked on the screen alone.
        TradeSetTradePwdActivity pwd = screen(TradeSetTradePwdActivity.class, extras(TradeSetTradePwdActivity.class));
        typePassword(pwd, R.id.set_password_set_traders_password, PASSWORD);
        typePassword(pwd, R.id.set_again_set_traders_password, "135791");
        click(pwd, R.id.bt_next_step_set_traders_password);
        assertEquals("交易密码不一致，请重新输入", toast());
        // A mismatch clears the second box, so the next attempt types it again.
        assertEquals("", text(pwd, R.id.set_again_set_traders_password));

        typePassword(pwd, R.id.set_password_set_traders_password, "123456");
        typePassword(pwd, R.id.set_again_set_traders_password, "123456");
        click(pwd, R.id.bt_next_step_set_traders_password);
        assertEquals("密码过于简单，请重新设置", toast());
        // Neither refusal starts a screen.
        assertNull(shadowOf(pwd).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefusedByTheServer() {
        // Carries every extra the earlier steps would pass on, so the screen can submit on its
        // own.
        TradeVerifyActivity verify = screen(TradeVerifyActivity.class, extras(TradeVerifyActivity.class, "inMoney", "1000",
                "deduc_amount", "10.0", "bankSerial", "ICBC", "bankcardNum", CARDS[0], "cardholder", NAME,
                "personId", ID_NO, "password", PASSWORD));
        EditText phone = verify.findViewById(R.id.reg_phone_edit);
        phone.setText(MOBILE);
        ((EditText) verify.findViewById(R.id.reg_code_edit)).setText("123456");
        // No code has been requested yet, so the server refuses the submit and the screen shows a
        // dialog.
        click(verify, R.id.reg_submit_btn); // before any SMS: no infoId yet
        rule.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog noSms = ShadowDialog.getLatestDialog();
        assertTrue(texts(noSms.getWindow().getDecorView()).contains("验证码已失效"));
        noSms.dismiss();

        SessionState state = rule.state();
        click(verify, R.id.reg_getcode_btn);
        rule.await(() -> !phone.isEnabled());
        ((EditText) verify.findViewById(R.id.reg_code_edit)).setText(state.lastSmsCode().equals("000000") ? "111111" : "000000");
        click(verify, R.id.reg_submit_btn);
        // Waits for a dialog other than the first one, so the earlier refusal cannot satisfy the
        // wait.
        rule.await(() -> ShadowDialog.getLatestDialog() != noSms);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("短信验证码错误"));
        assertNull(shadowOf(verify).getNextStartedActivity());
        // The refused code leaves the account unopened on the server.
        assertFalse(state.opened());
    }
}
