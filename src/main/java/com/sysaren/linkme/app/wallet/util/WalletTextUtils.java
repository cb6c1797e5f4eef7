/*
 * Formatting and check helpers for wallet screens: styled transfer-limit text, two-decimal
 * amounts, card type names, masked card tails, the phone number shape and weak numeric password
 * detection. The methods are independent and share no state.
 */
package com.sysaren.linkme.app.wallet.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.sysaren.linkme.app.wallet.R;
import com.sysaren.linkme.immutable.utils.StringUtil;

public class WalletTextUtils {

    /**
     * 构建最多可转出文本
     */
    public static SpannableStringBuilder buildMaxTransferText(Context context, String maxTransAmount) {
        if (maxTransAmount == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("最多可转出").append(maxTransAmount).append("元");
            int length = builder.length();
            SpannableStringBuilder result= new SpannableStringBuilder(builder.toString());
            // The color span starts after the fixed prefix and ends before the trailing 元. For
            // amount 100.5 the text has 11 characters, so indexes 5 to 10 cover exactly 100.5.
            result.setSpan(
                    new ForegroundColorSpan(
                            context
                                    .getResources()
                                    .getColor(R.color.fund_money_color)),
                    "最多可转出".length(),
                    length - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return result;
        }
    }


    public static String formatAmount(String amount) {

        if (amount != null) {
            // String.format rounds to two places using the default locale, so 3.456 becomes 3.46;
            // null input skips parsing and gives 0.00.
            return String.format("%.2f", StringUtil.convertToDouble(amount, 0.0d));
        } else {
            return "0.00";
        }

    }

    /**
     * 获取卡类型名称
     *
     * @param cardType 卡类型
     */
    public static String getCardTypeName(String cardType) {

        String cardTypeName = "存折";
        // Only "0" and "1" are matched; any other value, including null, is named as a credit
        // card.
        if ("0".equals(cardType)) {

            cardTypeName = "存折";
        } else if ("1".equals(cardType)) {
            cardTypeName = "储蓄卡";
        } else {
            cardTypeName = "信用卡";
        }
        return cardTypeName;
    }

    /**
     * 卡号后四位数字
     */
    public static String maskCardNumber(String cardNumber, String prefix) {
        StringBuilder builder = new StringBuilder();
        // A null number, or one of four characters or fewer, gives an empty string without the
        // prefix. For 12345678 with prefix 尾号 the result is 尾号5678.
        if (cardNumber != null && cardNumber.length() > 4) {
            builder.append(prefix);
            builder.append(cardNumber.substring(cardNumber.length() - 4,
                    cardNumber.length()));
        }
        return builder.toString();
    }

    /**
     * 判断手机号码是否有效
     */

    public static boolean isValidPhone(String phoneNumber) {
        // Only the length of 11 and a leading 1 are checked; the other characters are not
        // validated.
        return phoneNumber != null && phoneNumber.length() == 11
                && phoneNumber.startsWith("1");
    }

    /**
     * 弱口令校验：检测数字串中相同数字的长度（str）或连续递增、递减数字的长度（num）是否达到上限
     */
    public static boolean isWeakPattern(String password, int str, int num) {
        boolean isWeakPatternFlag = false;
        int strLong = 0;
        int numLong = 0;
        int continueLong = 0;
        // Each step compares a digit with the next one, and three counters track runs of equal,
        // ascending and descending pairs; a change of direction resets the other two counters. A
        // run of n equal digits has n-1 equal pairs, so the limits are compared with str - 1 and
        // num - 1.
        for (int charIndex = 0; charIndex < password.length(); charIndex++) {
            if (charIndex + 1 == password.length())//若为最后一个字符，直接跳出循环，不检测
                break;
            // Every character must be a digit, or Integer.parseInt throws NumberFormatException.
            int ch = Integer.parseInt(password.substring(charIndex, charIndex + 1));
            int ch1 = Integer.parseInt(password.substring(charIndex + 1, charIndex + 2));
            if (ch1 - ch == 0) {//控制数字相同长度,例如: 111111
                numLong++;
                continueLong = 0;
                strLong = 0;
            } else if (ch1 - ch == 1) {//控制顺序数字长度 例如:123456
                strLong++;
                numLong = 0;
                continueLong = 0;
            } else if (ch1 - ch == -1) {//控制倒序数字长度 例如:987654
                continueLong++;
                numLong = 0;
                strLong = 0;
            } else if (ch1 - ch != 0 && ch1 - ch != 1 && ch1 - ch != -1) {
                continueLong = 0;
                numLong = 0;
                strLong = 0;
            }

            // A 1 followed by 0 does not count as descending, and a 0 followed by 1 does not count
            // as ascending.
            if (ch == 1 && ch1 == 0) {
                continueLong = 0;
            }
            if (ch == 0 && ch1 == 1) {
                strLong = 0;
            }

            // With str 3 and num 4, 1112 is flagged at the second equal pair, when numLong reaches
            // 2, and 1234 is flagged when strLong reaches 3.
            if (numLong == str - 1 || strLong == num - 1 || continueLong == num - 1) {
                isWeakPatternFlag = true;
                break;
            }
        }
        return isWeakPatternFlag;
    }

}
