/*
 * Checks changing the trade password and resetting a forgotten one, screen by screen, against the
 * server's SessionState. Each test starts from a customer seeded with one card and PASSWORD as the
 * trade password. Screens are built from the Intent the previous one started, through helpers that
 * type on the number keyboard, open a row of the password menu, and walk the reset's first two
 * screens. The tests check both what the screens do and what password the server holds afterwards.
 */
package com.sysaren.linkme.app.wallet;

import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.ID_NO;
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaren.linkme.app.wallet.mvp.view.CardPwdCheckActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeForgetPswGetSmsActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeForgetPswSetNewActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeForgetPwdToMsgActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeModifySetNewPwActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradePwdManActivity;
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

import java.time.Duration;

/** Issue 7: change the trade password, reset a forgotten one, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TradePasswordTest {

    /**
     * Gives each test its own server and SessionState.
     */
    @Rule
    public WalletServerRule rule = new WalletServerRule();
    /**
     * Seeded before each test, and read after each step to see the stored password and sent SMS
     * messages.
     */
    private SessionState state;

    @Before
    public void seed() {
        state = rule.seedCustomer(1);
    }

    /** Touches a password box (which points the screen's keyboard at it) and types the digits on that keyboard. */
    private static void type(Activity screen, int boxId, String digits) {
        // Sends a single ACTION_DOWN at (1, 1) so the box takes the keyboard, then gives each
        // digit to onKey as its char code.
        long now = SystemClock.uptimeMillis();
        screen.findViewById(boxId).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        NumberKeyboardView keyboard = screen.findViewById(R.id.view_keyboard);
        for (char c : digits.toCharArray()) keyboard.onKey(c, new int[]{c});
    }

    /**
     * String.valueOf turns a null latest-toast text into "null", so equals and startsWith never
     * meet null.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Peeks while waiting so the Intent is not used up, then takes it, so each call returns a new
     * screen.
     */
    private Intent awaitNextScreen(Activity screen) {
        rule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Clicks a row of the password menu and returns the Intent it starts. */
    private static Intent fromMenu(int row) {
        // Builds a fresh menu screen on each call, so the Intent returned is the one from this
        // click only.
        TradePwdManActivity menu = Robolectric.buildActivity(TradePwdManActivity.class).setup().get();
        menu.findViewById(row).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The new-password screen as CardPwdCheckActivity opens it, with the old password it verified. */
    private TradeModifySetNewPwActivity modifyScreen(String oldPwd) {
        // Skips the old-password check and opens the screen directly with oldPwd, so a wrong old
        // password reaches the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeModifySetNewPwActivity.class)
                .putExtra("oldPwd", oldPwd);
        return Robolectric.buildActivity(TradeModifySetNewPwActivity.class, intent).setup().get();
    }

    /**
     * Returns the submit button so callers can check whether a refusal disabled it.
     */
    private static TextView submit(TradeModifySetNewPwActivity screen, String pwd, String again) {
        type(screen, R.id.set_new_pw_modify_password, pwd);
        type(screen, R.id.set_new_again_set_modify_password, again);
        TextView submit = screen.findViewById(R.id.bt_set_new_pw_modify_password);
        submit.performClick();
        return submit;
    }

    /** Step 1 of the reset, opened from the menu: the holder's name arrives, the id number is typed and Next pressed. */
    private TradeForgetPwdToMsgActivity forgetScreen(String idNo) {
        TradeForgetPwdToMsgActivity screen = Robolectric.buildActivity(TradeForgetPwdToMsgActivity.class, fromMenu(R.id.rl_fund_forgot_pwd)).setup().get();
        TextView name = screen.findViewById(R.id.tv_name_in_bank);
        // The holder's name comes from a server reply, so it is awaited before checking it equals
        // NAME.
        rule.await(() -> name.getText().length() > 0);
        assertEquals(NAME, name.getText().toString());
        TextView next = screen.findViewById(R.id.edit_nextstep_forget_tra_pw);
        assertFalse(next.isEnabled());
        ((EditText) screen.findViewById(R.id.edit_id_forget_tra_pw)).setText(idNo);
        // Next becomes enabled once an id number is typed; pressing it sends the number to the
        // server.
        assertTrue(next.isEnabled());
        next.performClick();
        return screen;
    }

    /** Steps 1 and 2: returns the set-new screen opened with the given SMS code (null: let the countdown run out, ask again and take the new code). */
    private TradeForgetPswSetNewActivity setNewScreen(String smsCode) {
        Intent toSms = awaitNextScreen(forgetScreen(ID_NO));
        assertEquals(TradeForgetPswGetSmsActivity.class.getName(), toSms.getComponent().getClassName());
        // The next screen gets the mobile masked down to its last four digits, and the tip shows
        // those digits.
        assertEquals("138****8000", toSms.getStringExtra("mobile"));
        TradeForgetPswGetSmsActivity sms = Robolectric.buildActivity(TradeForgetPswGetSmsActivity.class, toSms).setup().get();
        assertTrue(((TextView) sms.findViewById(R.id.tv_tips_forget_tra_pw)).getText().toString().contains("8000"));
        TextView commit = sms.findViewById(R.id.tv_id_forget_pw_commit);
        // Commit stays disabled until a code is typed.
        assertFalse(commit.isEnabled());
        if (smsCode == null) {
            TextView resend = sms.findViewById(R.id.tv_get_sms_code_forget_tra_psw);
            assertFalse(resend.isEnabled());
            // Moves the main looper's clock 61 s, past the resend countdown, so resend becomes
            // enabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(resend.isEnabled());
            resend.performClick();
            rule.await(() -> "发送验证码成功，请注意查收短信".equals(toast()));
            // The resend sends a second SMS, so the state holds two, and lastSmsCode is the newer
            // one.
            assertEquals(2, state.sms.size());
        }
        ((EditText) sms.findViewById(R.id.et_forget_pw_code)).setText(smsCode != null ? smsCode : state.lastSmsCode());
        commit.performClick();
        Intent toSetNew = shadowOf(sms).getNextStartedActivity();
        assertEquals(TradeForgetPswSetNewActivity.class.getName(), toSetNew.getComponent().getClassName());
        return Robolectric.buildActivity(TradeForgetPswSetNewActivity.class, toSetNew).setup().get();
    }

    @Test
    public void changePasswordThenTheServerTakesOnlyTheNewOne() {
        // This Intent is kept and used again below to open a second check screen.
        Intent toCheck = fromMenu(R.id.rl_fund_change_pwd);
        CardPwdCheckActivity check = Robolectric.buildActivity(CardPwdCheckActivity.class, toCheck).setup().get();
        // Typing all six digits starts the check without a click, so the next screen is awaited.
        type(check, R.id.et_enter_old_password, PASSWORD);
        Intent toNew = awaitNextScreen(check);
        assertEquals(PASSWORD, toNew.getStringExtra("oldPwd"));
        TradeModifySetNewPwActivity screen = Robolectric.buildActivity(TradeModifySetNewPwActivity.class, toNew).setup().get();
        submit(screen, "147258", "147258");
        // The screen finishes after the server accepts, and the test then checks the toast and the
        // stored password.
        rule.await(screen::isFinishing);
        assertEquals("修改密码成功", toast());
        assertEquals("147258", state.tradePassword);

        // the old password is now refused, and the dialog offers the forgotten-password screens
        CardPwdCheckActivity again = Robolectric.buildActivity(CardPwdCheckActivity.class, toCheck).setup().get();
        // The old password is now refused, and the dialog's positive button opens the first reset
        // screen.
        type(again, R.id.et_enter_old_password, PASSWORD);
        rule.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TradeForgetPwdToMsgActivity.class.getName(), awaitNextScreen(again).getComponent().getClassName());
        // the new one passes
        type(again, R.id.et_enter_old_password, "147258");
        assertEquals("147258", awaitNextScreen(again).getStringExtra("oldPwd"));
    }

    @Test
    public void resetForgottenPasswordThroughTheThreeScreens() {
        // null takes the countdown-and-resend path before the new password is set.
        TradeForgetPswSetNewActivity screen = setNewScreen(null);
        type(screen, R.id.set_new_pw_forget_tra_psw, "246813");
        type(screen, R.id.set_again_new_pw_forget_tra_psw, "246813");
        screen.findViewById(R.id.bt_nextstep_forget_tra_psw).performClick();
        rule.await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog comes after the server has stored the new password, so the state already
        // holds it.
        assertEquals("246813", state.tradePassword);

        // the feedback dialog leads to the wallet's main page
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent home = awaitNextScreen(screen);
        assertTrue(home.getStringExtra("param_url").endsWith("/page/mainPage"));
    }

    @Test
    public void wrongOldPasswordIdNumberOrSmsCodeChangesNothing() {
        // Starts with an old password other than PASSWORD, so the server refuses the change.
        TradeModifySetNewPwActivity modify = modifyScreen("246802");
        submit(modify, "369258", "369258");
        rule.await(() -> toast().startsWith("交易密码错误"));
        assertFalse(modify.isFinishing());
        // The refusal clears the first box and keeps the screen open.
        assertEquals("", ((TextView) modify.findViewById(R.id.set_new_pw_modify_password)).getText().toString());

        // An id number that differs from ID_NO; the server refuses it and no SMS screen opens.
        TradeForgetPwdToMsgActivity forget = forgetScreen("110101199003071234");
        rule.await(() -> "姓名或身份证号码与开户信息不一致".equals(toast()));
        assertNull(shadowOf(forget).getNextStartedActivity());

        TradeForgetPswSetNewActivity screen = setNewScreen("000000".equals(state.lastSmsCode()) ? "000001" : "000000");
        type(screen, R.id.set_new_pw_forget_tra_psw, "246813");
        type(screen, R.id.set_again_new_pw_forget_tra_psw, "246813");
        screen.findViewById(R.id.bt_nextstep_forget_tra_psw).performClick();
        rule.await(() -> "短信验证码错误，请重新输入".equals(toast()));
        // A refused SMS code clears the new-password box and leaves the stored password as
        // PASSWORD.
        assertEquals("", ((TextView) screen.findViewById(R.id.set_new_pw_forget_tra_psw)).getText().toString());
        assertEquals(PASSWORD, state.tradePassword);
    }

    @Test
    public void newPasswordsThatDifferOrFormAWeakPatternAreRefusedOnTheScreen() {
        TradeModifySetNewPwActivity screen = modifyScreen(PASSWORD);
        // Each row holds the first entry, the second entry and the toast expected for it.
        String[][] refused = {{"147258", "147259", "交易密码不一致，请重新输入"}, {"123456", "123456", "密码过于简单，请重新设置"}};
        for (String[] r : refused) {
            // Clears the last toast, so the await below can only pass on the toast from this
            // round.
            ShadowToast.reset();
            TextView submit = submit(screen, r[0], r[1]);
            rule.await(() -> r[2].equals(toast()));
            // After a refusal the button is disabled and the second box is cleared.
            assertFalse(submit.isEnabled());
            assertEquals("", ((TextView) screen.findViewById(R.id.set_new_again_set_modify_password)).getText().toString());
        }
        assertFalse(screen.isFinishing());
        // Neither refusal reaches the server, so the stored password stays PASSWORD.
        assertEquals(PASSWORD, state.tradePassword);
    }
}
