/*
 * Registers handlers for bank lookup, the bank list, the encouragement-fund query, the opening
 * SMS, opening by first deposit, opening to pay an order, and rating feedback; each reads the
 * request through Call and answers with ok or fail. Opening takes two calls. openSms checks the
 * name, id number, mobile and card, then keeps a normalised copy of the payload as an "open" SMS
 * under a new numeric infoId. fundRegister or openAccount then runs open to check that SMS, its
 * code and a six-digit password, and bindOpened creates the wallet, marks the SMS used and binds
 * the card. fundRegister checks the single limit and the deduction before bindOpened, so a refused
 * deposit creates no wallet.
 */
package com.sysaren.linkme.stubs.walletserver;

import com.google.gson.JsonObject;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Answer;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Bank;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Call;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Sign;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.fail;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.ok;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.fmt;

/** Banks, the encouragement fund, opening the wallet (first deposit) and opening an account to pay an order. */
final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register(WalletServer w) {
        w.on("BankInfoRequest", Sign.CARD, AccountHandlers::bankInfo);
        w.on("LessBankInfoRequest", Sign.CARD, AccountHandlers::bankInfo);
        w.on("FundBankListRequest", Sign.NONE, AccountHandlers::bankList);
        w.on("QueryUserDeductionRequest", Sign.NONE, AccountHandlers::deduction);
        w.on("SmsVerificationRequest", Sign.ENC, AccountHandlers::openSms);
        w.on("SmsOpenAccRequest", Sign.ENC, AccountHandlers::openSms);
        w.on("FundRegisterRequest", Sign.ENC, AccountHandlers::fundRegister);
        w.on("OpenAccountRequest", Sign.ENC, AccountHandlers::openAccount);
        w.on("FundFeedbackRequest", Sign.NONE, AccountHandlers::feedback);
    }

    private static Map<String, Object> bankJson(Call c, Bank b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("bankSerial", b.bankSerial);
        m.put("bankName", b.bankName);
        m.put("singleLimit", b.singleLimit);
        m.put("dayLimit", b.dayLimit);
        m.put("monthLimit", b.monthLimit);
        m.put("agreement", "《" + b.bankName + "快捷支付服务协议》");
        m.put("url", c.server.url() + "/page/agreement-" + b.bankSerial);
        return m;
    }

    /** The bank of a card number; with money (LessBankInfoRequest) also the single limit (693). */
    static Answer bankInfo(Call c) {
        Bank b = c.server.bankByCard(Rules.digits(c.f("bankAcco")));
        Answer refusal = Rules.bankRefusal(b);
        if (refusal != null) return refusal;
        BigDecimal money = c.f("money") == null ? null : WalletServer.money(c.f("money"));
        if (money != null && (refusal = Rules.limit(money, b.singleLimit, b.bankName)) != null) return refusal;
        return ok(bankJson(c, b));
    }

    /** The supported (debit-card) banks. */
    static Answer bankList(Call c) {
        List<Object> list = new ArrayList<>();
        for (Bank b : c.server.banks) if (!"2".equals(b.cardType)) list.add(bankJson(c, b));
        Map<String, Object> data = new HashMap<>();
        data.put("bankList", list);
        return ok(data);
    }

    static Answer deduction(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalDeduction", fmt(c.s.totalDeduction));
        m.put("state", c.s.deductionState);
        m.put("deduction", fmt(c.s.deduction));
        m.put("minAmount", fmt(c.s.minAmount));
        m.put("percent", c.s.percent.toPlainString());
        m.put("surplusDay", String.valueOf(c.s.surplusDay));
        m.put("nextUseDate", c.s.nextUseDate);
        return ok(m);
    }

    /** The SMS before opening: checks the account info, keeps it under a new infoId. */
    static Answer openSms(Call c) {
        if (c.s.opened()) return Rules.alreadyOpened();
        String acco = Rules.digits(c.p("bankAcco")), mobile = Rules.digits(c.p("mobile")), id = c.p("identityNo");
        if (!Rules.chineseName(c.p("customerAppellation"))) return fail("1011", "请输入正确的姓名");
        if (!Rules.idNo(id)) return fail("1011", "请输入正确的身份证号码");
        if (!Rules.mobile(mobile)) return fail("1011", "请输入正确的手机号码");
        Bank b = Rules.bank(c, acco, c.p("bankSerial"));
        Answer refusal = Rules.bankRefusal(b);
        if (refusal != null) return refusal;
        JsonObject info = c.payload.deepCopy();
        info.addProperty("bankAcco", acco);
        info.addProperty("bankSerial", b.bankSerial);
        info.addProperty("mobile", mobile);
        info.addProperty("identityNo", id.toUpperCase());
        String infoId = c.server.nextId("");
        c.s.issueSms("open", mobile, infoId, info);
        Map<String, Object> data = new HashMap<>();
        data.put("infoId", Long.parseLong(infoId));
        return ok(data);
    }

    /** Creates the customer from the SMS step's info, binds the card as the default one, sets the password. */
    private static Answer open(Call c, String infoId, String verifyCode, String tradePassword) {
        if (c.s.opened()) return Rules.alreadyOpened();
        SessionState.Sms sms = infoId == null ? null : c.s.findSms("open", infoId);
        Answer refusal = Rules.smsCode(sms, verifyCode);
        if (refusal != null) return refusal;
        if (!Rules.sixDigits(tradePassword)) return fail("1011", "交易密码须为6位数字");
        return null;
    }

    private static SessionState.Card bindOpened(Call c, SessionState.Sms sms, String tradePassword) {
        JsonObject i = sms.info;
        c.s.openWallet(i.get("customerAppellation").getAsString(), i.get("identityNo").getAsString(),
                i.get("mobile").getAsString(), tradePassword);
        sms.used = true;
        return c.s.bind(i.get("bankAcco").getAsString(), c.server.bankBySerial(i.get("bankSerial").getAsString()));
    }

    /** Opens the wallet with a first deposit: credits money less the deduction used. */
    static Answer fundRegister(Call c) {
        String infoId = c.p("infoId"), password = c.p("tradePassword");
        Answer refusal = open(c, infoId, c.p("verifyCode"), password);
        if (refusal != null) return refusal;
        SessionState.Sms sms = c.s.findSms("open", infoId);
        BigDecimal money = WalletServer.money(c.p("money") == null ? "" : c.p("money"));
        if (money == null) return fail("1011", "请输入正确的转入金额");
        Bank bank = c.server.bankBySerial(sms.info.get("bankSerial").getAsString());
        BigDecimal deduc = Rules.amountOrZero(c.p("deducAmount"));
        if ((refusal = Rules.limit(money, bank.singleLimit, bank.bankName)) != null
                || (refusal = Rules.deduction(c.s, money, deduc)) != null) return refusal;
        SessionState.Card card = bindOpened(c, sms, password);
        c.s.balance = c.s.balance.add(money).subtract(deduc);
        c.s.deduction = c.s.deduction.subtract(deduc);
        MoneyHandlers.record(c.s, "in", card, money, deduc);
        Map<String, Object> data = new HashMap<>();
        data.put("fundRedpack", money.compareTo(c.s.redpackFrom) >= 0 ? "Y" : "N");
        return ok(data);
    }

    /** Opens the account for a purchase and records the order as paid (1201 for a missing or paid order). */
    static Answer openAccount(Call c) {
        String orderNo = c.p("orderNo"), infoId = c.p("infoId"), password = c.p("tradePassword");
        if (orderNo == null || orderNo.isEmpty()) return fail("1201", "订单号无效");
        if (c.s.paidOrders.contains(orderNo)) return fail("1201", "该订单已支付");
        Answer refusal = open(c, infoId, c.p("verifyCode"), password);
        if (refusal != null) return refusal;
        SessionState.Sms sms = c.s.findSms("open", infoId);
        String handset = Rules.digits(c.p("handset"));
        if (handset != null && !handset.isEmpty() && !handset.equals(sms.mobile))
            return fail("1011", "手机号与接收验证码的手机号不一致");
        SessionState.Card card = bindOpened(c, sms, password);
        c.s.paidOrders.add(orderNo);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", orderNo);
        data.put("cashAccountid", card.cashAccountid);
        return ok(data);
    }

    /** The red-pack rating. */
    static Answer feedback(Call c) {
        String star = c.f("star");
        if (star == null || star.isEmpty()) return fail("1011", "请选择评分");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("actiCode", c.f("actiCode"));
        f.put("star", star);
        f.put("msg", c.f("msg"));
        c.s.feedback.add(f);
        return ok(null);
    }
}
