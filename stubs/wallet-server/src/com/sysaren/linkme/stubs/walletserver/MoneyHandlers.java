/*
 * Moves money between a bound card and the session balance once check confirms an opened wallet, a
 * card, a readable amount and the trade password. Each success appends a Trade through record,
 * which AccountHandlers also uses for the first deposit. Turning in also applies the single limit
 * and the deduction rules, and a quick turn-out is capped by quickQuota less quickUsed.
 */
package com.sysaren.linkme.stubs.walletserver;

import com.sysaren.linkme.stubs.walletserver.SessionState.Card;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Answer;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Call;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Sign;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.fail;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.ok;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.fmt;

/** Turning money in and out of the wallet, and the shopping guide shown on the result page. */
final class MoneyHandlers {
    private MoneyHandlers() {
    }

    static void register(WalletServer w) {
        w.on("TurnInRequest", Sign.ENC, MoneyHandlers::turnIn);
        w.on("TurnOutRequest", Sign.ENC, MoneyHandlers::turnOut);
        w.on("ShoppingGuideRequest", Sign.NONE, MoneyHandlers::shoppingGuide);
    }

    static void record(SessionState s, String kind, Card card, BigDecimal money, BigDecimal deduction) {
        SessionState.Trade t = new SessionState.Trade();
        t.kind = kind; t.cashAccountid = card.cashAccountid; t.money = money; t.deduction = deduction;
        s.trades.add(t);
    }

    /** The card, a positive amount and the password (677): the refusal, or null. */
    private static Answer check(Call c, Card card, BigDecimal money) {
        if (!c.s.opened()) return Rules.notOpened();
        if (card == null) return fail("1011", "请选择银行卡");
        if (money == null) return fail("1011", "请输入正确的金额");
        return Rules.password(c, c.p("tradePassword"), "677");
    }

    /** The balance grows by the money; the deduction asked for is used (8002/8003 when it can't be). */
    static Answer turnIn(Call c) {
        Card card = c.s.card(c.p("cashaccountId"));
        BigDecimal money = c.p("money") == null ? null : WalletServer.money(c.p("money"));
        BigDecimal deduc = Rules.amountOrZero(c.p("deducAmount"));
        Answer refusal = check(c, card, money);
        if (refusal != null || (refusal = Rules.limit(money, card.singleLimit, card.bankName)) != null
                || (refusal = Rules.deduction(c.s, money, deduc)) != null) return refusal;
        c.s.balance = c.s.balance.add(money);
        c.s.deduction = c.s.deduction.subtract(deduc);
        record(c.s, "in", card, money, deduc);
        Map<String, Object> yield = new LinkedHashMap<>();
        yield.put("yieldValidDate", WalletServer.workDay(1));
        yield.put("yieldToAccountDate", WalletServer.workDay(2));
        yield.put("nowDate", LocalDate.now().toString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("money", fmt(money));
        data.put("deductionMoney", fmt(deduc));
        data.put("realityMoney", fmt(money.subtract(deduc)));
        data.put("yieldDate", yield);
        return ok(data);
    }

    /** Quick (realTimeFlag "1", arrives today, within the daily quick quota) or normal (next working day). */
    static Answer turnOut(Call c) {
        Card card = c.s.card(c.p("cashaccountId"));
        BigDecimal money = c.p("applySum") == null ? null : WalletServer.money(c.p("applySum"));
        boolean quick = "1".equals(c.p("realTimeFlag"));
        Answer refusal = check(c, card, money);
        if (refusal != null) return refusal;
        if (money.compareTo(c.s.balance) > 0) return fail("694", "转出金额超过钱包可转出余额" + fmt(c.s.balance) + "元");
        if (quick && money.compareTo(c.s.quickQuota.subtract(c.s.quickUsed)) > 0)
            return fail("695", "超出快速转出当日剩余额度，请选择普通转出");
        c.s.balance = c.s.balance.subtract(money);
        if (quick) c.s.quickUsed = c.s.quickUsed.add(money);
        record(c.s, quick ? "out-quick" : "out", card, money, BigDecimal.ZERO);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("applySum", fmt(money));
        data.put("saleDate", LocalDate.now().toString());
        data.put("dealTime", quick ? LocalDate.now().toString() : WalletServer.workDay(1));
        return ok(data);
    }

    /** An ad for an opened wallet; no data otherwise. */
    static Answer shoppingGuide(Call c) {
        if (!c.s.opened()) return ok(null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("adPicUrl", c.server.url() + "/page/guide.png");
        data.put("adJumpUrl", c.server.url() + "/page/guide");
        return ok(data);
    }
}
