package com.sysaren.linkme.app.wallet.testing;

import com.sysaren.linkme.app.wallet.util.WalletHelper;
import com.sysaren.linkme.stubs.walletserver.SessionState;
import com.sysaren.linkme.stubs.walletserver.WalletServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Starts the wallet-server stand-in on a free loopback port for each test, points
 * {@code wallet.server.url} at it, and stops it afterwards.
 */
public class WalletServerRule extends ExternalResource {

    public static final String NAME = "张三";
    public static final String ID_NO = "110101199003071233";
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "135790";
    /** Valid card numbers: two of 工商银行 (ICBC), then 建设银行, 农业银行, 中国银行. */
    public static final String[] CARDS = {"6222020200112233446", "6222020200556677884",
            "6217000010012345677", "6228480010012345673", "6216610010012345671"};

    private WalletServer server;
    private String previousUrl;

    @Override
    protected void before() {
        server = WalletServer.start(0);
        previousUrl = System.getProperty("wallet.server.url");
        System.setProperty("wallet.server.url", server.url());
    }

    @Override
    protected void after() {
        server.stop();
        if (previousUrl == null) System.clearProperty("wallet.server.url");
        else System.setProperty("wallet.server.url", previousUrl);
    }

    public WalletServer server() {
        return server;
    }

    /** What the server holds for this process's session. */
    public SessionState state() {
        return server.session(WalletHelper.getSessionId());
    }

    /** An opened wallet (NAME, ID_NO, MOBILE, PASSWORD) holding 1000.00, with the first n CARDS; the first is the default. */
    public SessionState seedCustomer(int cards) {
        SessionState s = state();
        synchronized (s) {
            s.openWallet(NAME, ID_NO, MOBILE, PASSWORD);
            s.balance = new BigDecimal("1000.00");
            for (int i = 0; i < cards; i++) s.addCard(CARDS[i]);
        }
        return s;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
