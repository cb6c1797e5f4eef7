/*
 * Calls the app's models and helper straight against the rule's server and checks what reaches an
 * RxJava subscriber: parsed responses on success, a response carrying its error code on a refusal,
 * and an IOException when nothing listens. run subscribes and blocks on a TestSubscriber; answer
 * also asserts a single value with no error and returns it. SessionState is seeded through the
 * rule, then changed between calls to steer the server's replies.
 */
package com.sysaren.linkme.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.app.wallet.mvp.bankcard.BankCardQueryModel;
import com.sysaren.linkme.app.wallet.mvp.bankcard.BindBankModel;
import com.sysaren.linkme.app.wallet.testing.WalletServerRule;
import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.lib.biswallet.resp.BankInfoResponse;
import com.sysaren.linkme.lib.biswallet.resp.BindBankResponse;
import com.sysaren.linkme.stubs.walletserver.SessionState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.observers.TestSubscriber;

/** The request path of the models (form, 3DES payload, signature, Gson) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    /**
     * Gives each test its own server and SessionState.
     */
    @Rule
    public WalletServerRule rule = new WalletServerRule();

    /**
     * Blocks for at most 10 s; if the request has not ended by then, the subscriber is returned as
     * it stands and the later assertions fail on its contents.
     */
    private static <T> TestSubscriber<T> run(Observable<T> request) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        request.subscribe(subscriber);
        subscriber.awaitTerminalEvent(10, TimeUnit.SECONDS);
        return subscriber;
    }

    /**
     * Fails the test on an error or on any count other than one value, then returns that value.
     */
    private static <T> T answer(Observable<T> request) {
        TestSubscriber<T> subscriber = run(request);
        subscriber.assertNoErrors();
        subscriber.assertValueCount(1);
        return subscriber.getOnNextEvents().get(0);
    }

    @Test
    public void successReachesTheSubscriberParsed() {
        // Seeds a customer with two bound cards, so the list has two entries and index 1 is the
        // second card.
        SessionState state = rule.seedCustomer(2);
        BindBankResponse cards = answer(new BindBankModel().fetchBindBankList());
        assertTrue(cards.isOK());
        assertEquals(2, cards.data.size());
        assertEquals(WalletServerRule.CARDS[1], cards.data.get(1).bankAcco);
        assertEquals("工商银行", cards.data.get(1).bankName);
        // cashAccountid must match the server's record, which shows the field survives the round
        // trip.
        assertEquals(state.cards.get(1).cashAccountid, cards.data.get(1).cashAccountid);
    }

    @Test
    public void errorCodesComeBackWithTheirCode() {
        SessionState state = rule.seedCustomer(2);
        // A card number the server does not know gives a normal response with code 2000, not an
        // Observable error.
        BankInfoResponse unknown = answer(new BankCardQueryModel().fetchBankInfo("6999990010012345671"));
        assertFalse(unknown.isOK());
        assertEquals(2000, unknown.code());

        // After the session is expired, the same list call gives code 602 and expire() is true.
        state.expire();
        BindBankResponse lapsed = answer(new BindBankModel().fetchBindBankList());
        assertFalse(lapsed.isOK());
        assertTrue(lapsed.expire());
        assertEquals(602, lapsed.code());
    }

    @Test
    public void serverTimeIsTheServers() {
        long before = System.currentTimeMillis();
        // The helper returns the server's clock as a decimal millisecond string; the server runs
        // in the same process, so it must lie between the readings taken before and after.
        long time = Long.parseLong(WalletHelper.fetchServerTime());
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void serverDownGivesAStatusThatIsNotSuccessful() throws IOException {
        // Binding to port 0 gets a free port, and try-with-resources closes it again, so a
        // connection to that port is expected to be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("wallet.server.url", "http://127.0.0.1:" + closedPort);
        TestSubscriber<BindBankResponse> down = run(new BindBankModel().fetchBindBankList());
        down.assertNoValues();
        // The failure comes as exactly one onError event with an IOException, and no value.
        assertEquals(1, down.getOnErrorEvents().size());
        assertTrue(down.getOnErrorEvents().get(0) instanceof IOException);
        // With no server, the helper returns null rather than throwing.
        assertNull(WalletHelper.fetchServerTime());
    }
}
