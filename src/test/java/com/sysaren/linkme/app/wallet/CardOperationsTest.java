/*
 * Drives the card menu actions end to end against the stub wallet server held by WalletServerRule.
 * Each action starts from the list and a card's detail, passes through CardPwdCheckActivity with
 * the trade password, and is checked both on screen and in the server's SessionState. The shared
 * helpers come from CardsTest, and seed() gives every test a customer with two bound cards,
 * CARDS[0] being the default. The failure cases check that a wrong password, a failed connection
 * or a server refusal leave that state as it was.
 */
package com.sysaren.linkme.app.wallet;

import static com.sysaren.linkme.app.wallet.CardsTest.detail;
import static com.sysaren.linkme.app.wallet.CardsTest.dialogWith;
import static com.sysaren.linkme.app.wallet.CardsTest.list;
import static com.sysaren.linkme.app.wallet.CardsTest.moreMenu;
import static com.sysaren.linkme.app.wallet.CardsTest.next;
import static com.sysaren.linkme.app.wallet.CardsTest.text;
import static com.sysaren.linkme.app.wallet.CardsTest.type;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.CARDS;
import static com.sysaren.linkme.app.wallet.testing.WalletServerRule.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.sysaren.linkme.app.wallet.mvp.view.CardChangeActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardDetailActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardListActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardPwdCheckActivity;
import com.sysaren.linkme.app.wallet.mvp.view.CardSmsChangeActivity;
import com.sysaren.linkme.app.wallet.mvp.view.TradeForgetPwdToMsgActivity;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.lib.biswallet.bean.CardInfo;
import com.sysaren.linkme.lib.biswallet.bean.PwdCheckEnum;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: delete a card, set the default card, change a card, each behind the trade password. */
@RunWith(RobolectricTestRunner.class)
public class CardOperationsTest {

    @Rule
    public WalletServerRule rule = new WalletServerRule();
    private SessionState state;

    @Before
    public void seed() {
        // The returned state is read after each action, so the assertions check what the server
        // did and not only what the screens show.
        state = rule.seedCustomer(2);
    }

    /** From the list: the detail of the card at position, a button of its menu, then the password screen. */
    private CardPwdCheckActivity passwordScreen(int position, int button, PwdCheckEnum use) {
        // The helper waits for two cards to be listed before tapping, so position 0 is the default
        // card and 1 the other.
        CardDetailActivity detail = detail(rule, list(rule, 2), position);
        moreMenu(detail).getContentView().findViewById(button).performClick();
        Intent intent = next(rule, detail);
        // The menu button decides the use carried in card_info, which is what the password screen
        // then acts on.
        assertEquals(use.getValue(), ((CardInfo) intent.getParcelableExtra("card_info")).use);
        return Robolectric.buildActivity(CardPwdCheckActivity.class, intent).setup().get();
    }

    /** The password screen opened directly for a use and an account. */
    private static CardPwdCheckActivity passwordScreen(PwdCheckEnum use, String accountId) {
        CardInfo info = new CardInfo();
        info.use = use.getValue();
        info.accountId = accountId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardPwdCheckActivity.class).putExtra("card_info", info);
        return Robolectric.buildActivity(CardPwdCheckActivity.class, intent).setup().get();
    }

    private static void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void deletesACard() {
        CardPwdCheckActivity pwd = passwordScreen(1, R.id.btn_remove_card, PwdCheckEnum.DELETE);
        type(pwd, R.id.et_enter_old_password, PASSWORD);
        // the typed password waits for the confirm button, which sends it
        assertEquals(PASSWORD, text(pwd, R.id.et_enter_old_password));
        pwd.findViewById(R.id.bt_next_step_set_modify_password).performClick();
        // The test waits for the screen to close after the server answers; only then are the toast
        // and the state checked.
        rule.await(pwd::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Deleting position 1 leaves only the default card.
        assertEquals(1, state.cards.size());
        assertEquals(CARDS[0], state.cards.get(0).bankAcco);
        assertOpened(CardListActivity.class, shadowOf(pwd).getNextStartedActivity());
    }

    @Test
    public void makesAnotherCardTheDefault() {
        CardPwdCheckActivity pwd = passwordScreen(1, R.id.btn_set_default, PwdCheckEnum.DEFAULT);
        // Unlike delete, typing the full password is enough here: no confirm button is pressed.
        type(pwd, R.id.et_enter_old_password, PASSWORD);
        rule.await(pwd::isFinishing);
        assertEquals("成功设置默认卡", ShadowToast.getTextOfLatestToast());
        assertEquals(CARDS[1], state.defaultCard().bankAcco);
        assertEquals(2, state.cards.size());
        assertOpened(CardListActivity.class, shadowOf(pwd).getNextStartedActivity());
    }

    @Test
    public void changesTheDefaultCardForAnotherOfTheSameBankThroughTheSmsScreen() {
        // Position 0 is the default card being replaced; the typed password travels on to the
        // change screen as the password extra.
        CardPwdCheckActivity pwd = passwordScreen(0, R.id.btn_change_card, PwdCheckEnum.CHANGE);
        type(pwd, R.id.et_enter_old_password, PASSWORD);
        Intent toChange = next(rule, pwd);
        assertOpened(CardChangeActivity.class, toChange);
        assertEquals(PASSWORD, toChange.getStringExtra("password"));

        CardChangeActivity change = Robolectric.buildActivity(CardChangeActivity.class, toChange).setup().get();
        ListView rows = change.findViewById(R.id.lv_bank_card_list);
        // The change screen loads its rows from the server, so the test waits for both rows before
        // tapping the first.
        rule.await(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        Intent toSms = next(rule, change);
        assertOpened(CardSmsChangeActivity.class, toSms);

        CardSmsChangeActivity sms = Robolectric.buildActivity(CardSmsChangeActivity.class, toSms).setup().get();
        type(sms, R.id.edit_validatecode, state.lastSmsCode());
        // a failed connection says so and changes nothing
        System.setProperty("wallet.server.url", "http://127.0.0.1:1");
        sms.findViewById(R.id.submit_mobile_verify).performClick();
        rule.await(() -> dialogWith("网络异常，请检查后重试") != null);
        System.setProperty("wallet.server.url", rule.server().url());
        // Still two cards: the failed submit changed nothing.
        assertEquals(2, state.cards.size());
        sms.findViewById(R.id.submit_mobile_verify).performClick();
        rule.await(() -> dialogWith("您的银行卡更换请求已提交") != null);
        // After success the old default is gone and CARDS[1] is the default, leaving one card.
        assertEquals(1, state.cards.size());
        assertEquals(CARDS[1], state.defaultCard().bankAcco);

        // acknowledging the notice closes the change screens
        dialogWith("您的银行卡更换请求已提交").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rule.await(() -> sms.isFinishing() && change.isFinishing());
    }

    @Test
    public void aWrongPasswordOrARefusalChangesNothing() {
        // DEFAULT and CHANGE check the password the same way; DELETE has its own request
        for (PwdCheckEnum use : new PwdCheckEnum[]{PwdCheckEnum.DEFAULT, PwdCheckEnum.DELETE}) {
            // Both uses target the account of card 1, so a wrong password must leave that card
            // untouched either way.
            CardPwdCheckActivity pwd = passwordScreen(use, state.cards.get(1).cashAccountid);
            if (use == PwdCheckEnum.DELETE) {
                // the confirm button with nothing typed
                pwd.findViewById(R.id.bt_next_step_set_modify_password).performClick();
            } else {
                type(pwd, R.id.et_enter_old_password, "111111");
            }
            rule.await(() -> dialogWith("交易密码错误") != null);
            dialogWith("交易密码错误").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the wrong-password dialog leads to the forgotten-password screen, and to
            // nothing else.
            assertOpened(TradeForgetPwdToMsgActivity.class, next(rule, pwd));
            assertNull(shadowOf(pwd).getNextStartedActivity());
        }
        assertEquals(2, state.cards.size());
        assertEquals(CARDS[0], state.defaultCard().bankAcco);

        // a refusal after the password was verified is shown, not taken for the password and sent again
        CardPwdCheckActivity pwd = passwordScreen(PwdCheckEnum.DEFAULT, "gone");
        type(pwd, R.id.et_enter_old_password, PASSWORD);
        rule.await(() -> "银行卡不存在".equals(ShadowToast.getTextOfLatestToast()));
        // No forgotten-password screen follows here, unlike the wrong-password case above.
        assertNull(shadowOf(pwd).getNextStartedActivity());
        assertEquals(CARDS[0], state.defaultCard().bankAcco);
    }
}
