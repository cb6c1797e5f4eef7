package com.sysaren.linkme.stubs.walletserver;

import com.sysaren.linkme.stubs.walletserver.WalletServer.Answer;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Bank;
import com.sysaren.linkme.stubs.walletserver.WalletServer.Call;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static com.sysaren.linkme.stubs.walletserver.WalletServer.Answer.fail;

/** Checks the handlers share. Each returns the refusal to answer, or null when the check passes. */
final class Rules {
    private static final long SMS_VALID_MILLIS = 5 * 60 * 1000;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private Rules() {
    }

    static Answer notOpened() {
        return fail("1011", "您尚未开通钱包");
    }

    static Answer alreadyOpened() {
        return fail("1011", "您已开通钱包，无需重复开户");
    }

    /** The trade password: wrongCode with the tries left when wrong, 678 once five wrong tries lock it. */
    static Answer password(Call c, String password, String wrongCode) {
        if (c.s.wrongPasswords >= 5) return fail("678", "交易密码已锁定，请通过忘记密码重置");
        return c.s.passwordOk(password) ? null : fail(wrongCode, c.s.wrongPasswordMsg());
    }

    /** 1021 when no such SMS was sent, it is used or older than five minutes; 1022 for a wrong code. */
    static Answer smsCode(SessionState.Sms sms, String code) {
        if (sms == null || sms.used || System.currentTimeMillis() - sms.sentAt > SMS_VALID_MILLIS)
            return fail("1021", "验证码已失效，请重新获取");
        return sms.code.equals(code) ? null : fail("1022", "短信验证码错误，请重新输入");
    }

    /** 704 for a credit card, 2000 when no bank is known for the number (or the chosen serial). */
    static Answer bankRefusal(Bank bank) {
        if (bank == null) return fail("2000", "未能识别该银行卡，请选择所属银行");
        return "2".equals(bank.cardType) ? fail("704", "暂不支持信用卡，请使用储蓄卡") : null;
    }

    /** The bank of a card number by its prefix, else by the serial the user chose; null for a malformed number. */
    static Bank bank(Call c, String bankAcco, String bankSerial) {
        if (bankAcco == null || !bankAcco.matches("\\d{16,19}")) return null;
        Bank b = c.server.bankByCard(bankAcco);
        return b != null ? b : c.server.bankBySerial(bankSerial);
    }

    /** 693 when the amount is over the card's single limit. */
    static Answer limit(BigDecimal money, String singleLimit, String bankName) {
        return money.compareTo(new BigDecimal(singleLimit)) > 0
                ? fail("693", "输入的金额超出" + bankName + "单笔限额" + singleLimit + "元，请重新输入") : null;
    }

    /** The deduction asked for must be usable, reached by the amount, and at most the share and the balance. */
    static Answer deduction(SessionState s, BigDecimal money, BigDecimal deduc) {
        if (deduc.signum() == 0) return null;
        if (!"Y".equalsIgnoreCase(s.deductionState)) return fail("8003", "鼓励金暂不可用");
        if (money.compareTo(s.minAmount) < 0) return fail("8002", "存款满" + WalletServer.fmt(s.minAmount) + "元才能使用鼓励金");
        BigDecimal share = money.multiply(s.percent).setScale(2, RoundingMode.HALF_UP);
        if (deduc.compareTo(s.deduction) > 0 || deduc.compareTo(share) > 0)
            return fail("8002", "鼓励金抵扣金额有误，请重新确认");
        return null;
    }

    /** An optional amount: 0.00 when empty, zero or unreadable. */
    static BigDecimal amountOrZero(String v) {
        BigDecimal m = v == null ? null : WalletServer.money(v);
        return m == null ? new BigDecimal("0.00") : m;
    }

    static String digits(String v) {
        return v == null ? null : v.replaceAll("\\s", "");
    }

    static boolean sixDigits(String v) {
        return v != null && v.matches("\\d{6}");
    }

    static boolean mobile(String v) {
        return v != null && v.matches("1\\d{10}");
    }

    static boolean chineseName(String v) {
        return v != null && v.length() >= 2 && v.length() <= 20 && v.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    }

    /** 18-character id number: a real birth date and the ISO 7064 MOD 11-2 check character. */
    static boolean idNo(String v) {
        if (v == null || !v.matches("\\d{17}[\\dXx]")) return false;
        try {
            if (LocalDate.parse(v.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) return false;
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (v.charAt(i) - '0') * WEIGHTS[i];
        return Character.toUpperCase(v.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
