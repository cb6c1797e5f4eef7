package com.sysaren.linkme.stubs.walletserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * What the wallet server holds for one jsessionid. Tests seed it (openWallet, addCard, fields)
 * and read it back (cards, balance, lastSmsCode() ...); the handlers change it. Guard with
 * synchronized (state) when touching it while the app talks to the server.
 */
public final class SessionState {

    /** A bound card. */
    public static final class Card {
        public String cashAccountid, bankAcco, bankSerial, bankName, cardType, colour, singleLimit, dayLimit, monthLimit;
        /** The default card (mainFlag "1"). */
        public boolean main;

        Map<String, Object> toJson(SessionState s) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cashAccountid", cashAccountid);
            m.put("bankAcco", bankAcco);
            m.put("bankSerial", bankSerial);
            m.put("bankName", bankName);
            m.put("nameInbank", bankName);
            m.put("cardType", cardType);
            m.put("colour", colour);
            m.put("singleLimit", singleLimit);
            m.put("dayLimit", dayLimit);
            m.put("monthLimit", monthLimit);
            m.put("mainFlag", main ? "1" : "0");
            m.put("stat", WalletServer.fmt(s.balance));
            m.put("newassets", WalletServer.fmt(s.balance.min(s.quickQuota.subtract(s.quickUsed).max(BigDecimal.ZERO))));
            m.put("nowDate", LocalDate.now().toString());
            m.put("yieldValidDate", WalletServer.workDay(1));
            m.put("yieldToAccountDate", WalletServer.workDay(2));
            return m;
        }
    }

    /** An SMS the server sent: purpose (open, addCard, change, forget), the code, and the key it answered with. */
    public static final class Sms {
        public String purpose, mobile, code, key;
        /** The request payload that asked for it (the account info for open, the card for addCard ...). */
        public JsonObject info;
        public long sentAt;
        public boolean used;
    }

    /** A turn-in ("in") or turn-out ("out" or "out-quick"). */
    public static final class Trade {
        public String kind, cashAccountid;
        public BigDecimal money, deduction;
    }

    public final String jsessionid;
    public boolean expired;
    // the customer, set when the wallet is opened
    public String name, idNo, mobile, tradePassword;
    public BigDecimal balance = new BigDecimal("0.00");
    public final List<Card> cards = new ArrayList<>();
    // the encouragement fund ("鼓励金") offered for deductions
    public BigDecimal deduction = new BigDecimal("10.00"), totalDeduction = new BigDecimal("10.00");
    public BigDecimal percent = new BigDecimal("0.01"), minAmount = new BigDecimal("100.00");
    public String deductionState = "Y", nextUseDate = LocalDate.now().toString();
    public int surplusDay = 30;
    /** The first deposit from which opening the wallet grants a red pack (fundRedpack "Y"). */
    public BigDecimal redpackFrom = new BigDecimal("100.00");
    /** Quick turn-out quota per day and what is used of it. */
    public BigDecimal quickQuota = new BigDecimal("50000.00"), quickUsed = new BigDecimal("0.00");
    public int wrongPasswords;
    public final List<Sms> sms = new ArrayList<>();
    public final Set<String> safeCodes = new LinkedHashSet<>();
    public final Set<String> paidOrders = new LinkedHashSet<>();
    public final List<Trade> trades = new ArrayList<>();
    /** Ratings sent through FundFeedbackRequest: actiCode, star, msg. */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    private final WalletServer server;

    SessionState(WalletServer server, String jsessionid) {
        this.server = server;
        this.jsessionid = jsessionid;
    }

    public boolean opened() {
        return name != null;
    }

    /** Seeds an opened wallet (no cards yet). */
    public SessionState openWallet(String name, String idNo, String mobile, String tradePassword) {
        this.name = name; this.idNo = idNo; this.mobile = mobile; this.tradePassword = tradePassword;
        return this;
    }

    /** Binds a card whose bank is found by its number's prefix; the first card becomes the default. */
    public Card addCard(String bankAcco) {
        WalletServer.Bank bank = server.bankByCard(bankAcco);
        if (bank == null) throw new IllegalArgumentException("no bank for card " + bankAcco);
        return bind(bankAcco, bank);
    }

    Card bind(String bankAcco, WalletServer.Bank bank) {
        Card c = new Card();
        c.cashAccountid = server.nextId("CA");
        c.bankAcco = bankAcco;
        c.bankSerial = bank.bankSerial; c.bankName = bank.bankName; c.cardType = bank.cardType; c.colour = bank.colour;
        c.singleLimit = bank.singleLimit; c.dayLimit = bank.dayLimit; c.monthLimit = bank.monthLimit;
        c.main = cards.isEmpty();
        cards.add(c);
        return c;
    }

    public Card card(String cashAccountid) {
        for (Card c : cards) if (c.cashAccountid.equals(cashAccountid)) return c;
        return null;
    }

    public Card cardByAcco(String bankAcco) {
        for (Card c : cards) if (c.bankAcco.equals(bankAcco)) return c;
        return null;
    }

    public Card defaultCard() {
        for (Card c : cards) if (c.main) return c;
        return null;
    }

    public void setDefault(Card card) {
        for (Card c : cards) c.main = c == card;
    }

    /** From now on every request of this session answers 602. */
    public void expire() {
        expired = true;
    }

    public Sms lastSms() {
        return sms.isEmpty() ? null : sms.get(sms.size() - 1);
    }

    public String lastSmsCode() {
        return sms.isEmpty() ? null : lastSms().code;
    }

    Sms issueSms(String purpose, String mobile, String key, JsonObject info) {
        Sms s = new Sms();
        s.purpose = purpose; s.mobile = mobile; s.key = key; s.info = info;
        s.code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        s.sentAt = System.currentTimeMillis();
        sms.add(s);
        WalletServer.log("SMS to " + mobile + " (" + purpose + ", session " + jsessionid + "): code " + s.code);
        return s;
    }

    /** The newest SMS of a purpose issued with this key, or null. */
    Sms findSms(String purpose, String key) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (s.purpose.equals(purpose) && s.key.equals(key)) return s;
        }
        return null;
    }

    boolean passwordOk(String password) {
        boolean ok = tradePassword != null && tradePassword.equals(password);
        wrongPasswords = ok ? 0 : wrongPasswords + 1;
        return ok;
    }

    String wrongPasswordMsg() {
        return "交易密码错误，您还可以输入" + Math.max(0, 5 - wrongPasswords) + "次";
    }
}
