/*
 * Checks a card holder's name and an 18-digit identity number. The identity number passes three
 * checks in turn: the 17-digits-plus-check-character format, a real birth date that is not in the
 * future, and a weighted checksum. Any failure returns false, and none throws.
 */
package com.sysaren.linkme.app.wallet.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 持卡人姓名与身份证号校验
 */
public class WalletValidator {

    /** 2 到 20 个汉字，少数民族姓名可用间隔号“·”分隔 */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

    /**
     * Each of the first 17 digits is multiplied by the weight at the same index.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the weighted sum mod 11.
     */
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isChineseName(String name) {
        // The length counts every char, the separator included, so "张·三" has length 3.
        return name != null && name.length() >= 2 && name.length() <= 20 && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * 18 位身份证号：前 17 位数字，出生日期有效且不晚于今天，末位校验码（ISO 7064 MOD 11-2，X 不分大小写）正确
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
        // into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(idCard.substring(6, 14));
            // Birth years starting with 0 are refused even when they parse.
            if (birth.after(new Date()) || idCard.charAt(6) < '1') {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a sum of 35 gives 35 % 11 = 2, and CHECK_CODES.charAt(2) is 'X', so the number
        // must end in X or x.
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
