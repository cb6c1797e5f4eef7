/*
 * Static helpers for wallet screens: PIN pattern checks, card-number masking, phone-number checks,
 * money formatting, parsing amounts with Chinese unit suffixes, a colored max-transfer label and
 * card-type names. The methods are independent and share no state.
 */
package com.sysaren.linkme.app.wallet.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.immutable.utils.StringUtil;

public class WalletUtil {

    /**
     * Walks each adjacent digit pair, counting consecutive equal pairs and consecutive +1 or -1
     * steps; any other step resets all three counters. Returns true once the equal count reaches
     * nRepeatCount - 1 or a step count reaches nSequentLength - 1, since n digits form n - 1
     * pairs. Example: "1234" with nSequentLength 4 gives up counts 1, 2, 3 and matches; "1112"
     * with nRepeatCount 3 matches at the second pair.
     */
    public static boolean hasSequentialPattern(String pin, int nRepeatCount, int nSequentLength) {
        int nFirstDigit;
        int nNextDigit;
        int nUpSeq = 0;
        int nDownSeq = 0;
        int nDuplicate = 0;
        boolean bCondition = false;

        // The second condition stops before the last index, so a pin of zero or one characters
        // never enters the loop and returns false.
        for (int nIdx = 0; nIdx < pin.length() && nIdx + 1 != pin.length(); nIdx++) {
            // Every character must be a digit, otherwise parseInt throws NumberFormatException.
            nFirstDigit = Integer.parseInt(pin.substring(nIdx, nIdx + 1));
            nNextDigit = Integer.parseInt(pin.substring(nIdx + 1, nIdx + 2));

            switch (nNextDigit - nFirstDigit) {
                case -1:
                    // "10" breaks a descending run
                    if (!(nFirstDigit == 1 && nNextDigit == 0)) {
                        nDownSeq++;
                    } else {
                        nDownSeq = 0;
                    }
                    nUpSeq = 0;
                    nDuplicate = 0;
                    break;
                case 0:
                    nDownSeq = 0;
                    nUpSeq = 0;
                    nDuplicate++;
                    break;
                case 1:
                    nDownSeq = 0;
                    // "01" breaks an ascending run
                    if (!(nFirstDigit == 0 && nNextDigit == 1)) {
                        nUpSeq++;
                    } else {
                        nUpSeq = 0;
                    }
                    nDuplicate = 0;
                    break;
                default:
                    nDownSeq = 0;
                    nUpSeq = 0;
                    nDuplicate = 0;
                    break;
            }

            bCondition = ((nDuplicate == (nRepeatCount - 1))
                    || (nUpSeq == (nSequentLength - 1))
                    || (nDownSeq == (nSequentLength - 1)));
            if (bCondition) {
                break;
            }
        }

        return bCondition;
    }


    /**
     * Returns prefix followed by the last four characters, e.g. "123456789" gives prefix + "6789".
     * Null or four characters or fewer gives an empty string.
     */
    public static String maskCardNumber(String cardNumber, String prefix) {
        StringBuilder sb = new StringBuilder();
        if (cardNumber != null && cardNumber.length() > 4) {
            sb.append(prefix);
            sb.append(cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
        }
        return sb.toString();
    }

    /**
     * Accepts any 11-character string starting with "1"; the other characters are not checked to
     * be digits.
     */
    public static boolean isMobileNumber(final String numInput) {
        return numInput != null && numInput.length() == 11 && numInput.startsWith("1");
    }

    public static String formatMoney(String money) {
        // Null gives "0.00"; otherwise the value from convertToDouble, with 0.0 as its default, is
        // printed with two decimals in the default locale.
        return money != null ? String.format("%.2f", StringUtil.convertToDouble(money, 0.0d)) : "0.00";
    }

    /**
     * Strips one unit suffix and scales the rest: "3万" gives 3 × 10000 = 30000, and "2千万" gives 2
     * × 1000 × 10000 = 20000000. Null or empty returns defVal unchanged.
     */
    public static double parseAmount(String amount, double defVal) {
        double doubleValue = defVal;
        if (amount != null && !"".equals(amount)) {
            // Two-character suffixes are tested before "万", since each also ends in "万" and would
            // otherwise lose only one character.
            if (amount.endsWith("千万")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 2), defVal);
                doubleValue *= 1000.0d;
                doubleValue *= 10000.0d;
            } else if (amount.endsWith("百万")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 2), defVal);
                doubleValue *= 100.0d;
                doubleValue *= 10000.0d;
            } else if (amount.endsWith("十万")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 2), defVal);
                doubleValue *= 10.0d;
                doubleValue *= 10000.0d;
            } else if (amount.endsWith("万")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 1), defVal);
                doubleValue *= 1.0d;
                doubleValue *= 10000.0d;
            } else if (amount.endsWith("千")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 1), defVal);
                doubleValue *= 1.0d;
                doubleValue *= 1000.0d;
            } else if (amount.endsWith("百")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 1), defVal);
                doubleValue *= 1.0d;
                doubleValue *= 100.0d;
            } else if (amount.endsWith("十")) {
                doubleValue = StringUtil.convertToDouble(amount.substring(0, amount.length() - 1), defVal);
                doubleValue *= 1.0d;
                doubleValue *= 10.0d;
            } else {
                doubleValue = StringUtil.convertToDouble(amount, defVal);
            }
        }
        return doubleValue;
    }

    /**
     * Puts the amount between a fixed prefix and a one-character suffix and colors only the
     * amount; a null amount returns null.
     */
    public static SpannableStringBuilder buildMaxTransferText(Context context, String maxTurnOutAmount) {
        SpannableStringBuilder ssb = null;
        if (maxTurnOutAmount == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("最多可转出").append(maxTurnOutAmount).append("元");
        int length = sb.length();
        ssb = new SpannableStringBuilder(sb.toString());
        // The span runs from the prefix length to length - 1, leaving out the trailing "元": for
        // "100" the text has 9 characters and the span is 5 to 8.
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fund_money_color)),
                "最多可转出".length(), length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public static String getCardTypeName(String flag) {
        // "0" and "1" get their own names; any other flag, null included, gives the third.
        return "0".equals(flag) ? "存折"
                : "1".equals(flag) ? "储蓄卡" : "信用卡";
    }
}
