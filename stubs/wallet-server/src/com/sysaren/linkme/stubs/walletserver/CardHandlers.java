/*
 * Handles the session's bound cards; every handler except list refuses until the wallet is opened.
 * Adding a card takes two calls: addSms checks the card and mobile and issues an "addCard" SMS
 * under a ticket, and add must bring back that ticket, the code and the same card number before
 * binding. Changing a card works the same way: changeSms issues a "change" SMS under a token,
 * reusing an unused one for the same card. change then checks the code, that the SMS names one of
 * the two cards, and the password, before removing the old card and passing on its default mark.
 */
package com.sysaren.linkme.stubs.walletserver;

import com.google.gson.JsonObject;
import com.sysaren.linkme.stubs.walletserver.SessionState.Card;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Answer;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Bank;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Call;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Sign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.fail;
import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.ok;

/** The bound cards: list, holder, add (SMS + ticket), delete, default, change (SMS + token). */
final class CardHandlers {
    private CardHandlers() {
    }

    static void register(WalletServer w) {
        w.on("BindBankRequest", Sign.ENC, CardHandlers::list);
        w.on("CardUserNameResquest", Sign.NONE, CardHandlers::userName);
        w.on("AddBankCardSmsRequest", Sign.ENC, CardHandlers::addSms);
        w.on("SmsAddCardRequest", Sign.ENC, CardHandlers::addSms);
        w.on("AddCardRequest", Sign.ENC, CardHandlers::add);
        w.on("CardDelRequest", Sign.ENC, CardHandlers::delete);
        w.on("DefaultCardRequest", Sign.ENC, CardHandlers::setDefault);
        w.on("CardChangeSmsRequest", Sign.ENC, CardHandlers::changeSms);
        w.on("CardChangeRequest", Sign.ENC, CardHandlers::change);
    }

    private static Answer noCard() {
        return fail("1011", "银行卡不存在");
    }

    /** The bound cards (an empty list before the wallet is opened). */
    static Answer list(Call c) {
        List<Object> cards = new ArrayList<>();
        for (Card card : c.s.cards) cards.add(card.toJson(c.s));
        return ok(cards);
    }

    static Answer userName(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("customerAppellation", c.s.name);
        m.put("mobile", WalletServer.mask(c.s.mobile));
        return ok(m);
    }

    /** The SMS for adding a card, answered with the ticket that AddCardRequest must bring back. */
    static Answer addSms(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        String acco = Rules.digits(c.p("bankAcco")), mobile = Rules.digits(c.p("mobile")), holder = c.p("customerAppellation");
        Bank b = Rules.bank(c, acco, c.p("bankSerial"));
        Answer refusal = Rules.bankRefusal(b);
        if (refusal != null) return refusal;
        if (c.s.cardByAcco(acco) != null) return fail("1011", "该银行卡已绑定");
        if (!Rules.mobile(mobile)) return fail("1011", "请输入正确的手机号码");
        if (holder != null && !holder.isEmpty() && !holder.equals(c.s.name)) return fail("1011", "持卡人须为开户本人");
        JsonObject info = new JsonObject();
        info.addProperty("bankAcco", acco);
        info.addProperty("bankSerial", b.bankSerial);
        String ticket = c.server.nextId("TK");
        c.s.issueSms("addCard", mobile, ticket, info);
        Map<String, Object> data = new HashMap<>();
        data.put("ticket", ticket);
        return ok(data);
    }

    static Answer add(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        SessionState.Sms sms = c.p("ticket") == null ? null : c.s.findSms("addCard", c.p("ticket"));
        Answer refusal = Rules.smsCode(sms, c.p("verifyCode"));
        if (refusal != null) return refusal;
        String acco = sms.info.get("bankAcco").getAsString();
        if (!acco.equals(Rules.digits(c.p("bankAcco")))) return fail("1011", "银行卡号与获取验证码时不一致");
        if (c.s.cardByAcco(acco) != null) return fail("1011", "该银行卡已绑定");
        sms.used = true;
        Card card = c.s.bind(acco, c.server.bankBySerial(sms.info.get("bankSerial").getAsString()));
        return ok(card.toJson(c.s));
    }

    /** 1030 for a wrong password; the last card can't go while the wallet holds money (1031). */
    static Answer delete(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Card card = c.s.card(c.p("cashaccountId"));
        if (card == null) return noCard();
        Answer refusal = Rules.password(c, c.p("tradePassword"), "1030");
        if (refusal != null) return refusal;
        if (c.s.cards.size() == 1 && c.s.balance.signum() > 0) return fail("1031", "钱包余额不为零，不能解绑唯一的银行卡");
        c.s.cards.remove(card);
        if (card.main && !c.s.cards.isEmpty()) c.s.setDefault(c.s.cards.get(0));
        return ok(null);
    }

    /** 1043 with a msg containing "密码错误" for a wrong password. */
    static Answer setDefault(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Card card = c.s.card(c.p("cashaccountId"));
        if (card == null) return noCard();
        Answer refusal = Rules.password(c, c.p("tradePassword"), "1043");
        if (refusal != null) return refusal;
        c.s.setDefault(card);
        return ok(null);
    }

    /** The SMS for changing a card, to the customer's mobile, answered with a token. */
    static Answer changeSms(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Card card = c.s.card(c.p("cashaccountId"));
        if (card == null) return noCard();
        JsonObject info = new JsonObject();
        info.addProperty("cashaccountId", card.cashAccountid);
        // A resend keeps the token of the card's pending change: the SMS screen holds the first one.
        String token = null;
        for (SessionState.Sms s : c.s.sms)
            if ("change".equals(s.purpose) && !s.used && card.cashAccountid.equals(s.info.get("cashaccountId").getAsString())) token = s.key;
        if (token == null) token = c.server.nextId("TN");
        c.s.issueSms("change", c.s.mobile, token, info);
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        return ok(data);
    }

    /** Replaces the old card with the new one, which takes over the default mark. */
    static Answer change(Call c) {
        if (!c.s.opened()) return Rules.notOpened();
        Card old = c.s.card(c.p("cashaccountidOld")), neu = c.s.card(c.p("cashaccountidNew"));
        if (old == null || neu == null) return noCard();
        if (old == neu) return fail("1011", "请选择另一张银行卡");
        SessionState.Sms sms = c.p("token") == null ? null : c.s.findSms("change", c.p("token"));
        Answer refusal = Rules.smsCode(sms, c.p("smsCode"));
        if (refusal != null) return refusal;
        String smsCard = sms.info.get("cashaccountId").getAsString();
        if (!smsCard.equals(old.cashAccountid) && !smsCard.equals(neu.cashAccountid)) return fail("1021", "验证码已失效，请重新获取");
        if ((refusal = Rules.password(c, c.p("password"), "677")) != null) return refusal;
        sms.used = true;
        c.s.cards.remove(old);
        if (old.main) c.s.setDefault(neu);
        return ok(null);
    }
}
