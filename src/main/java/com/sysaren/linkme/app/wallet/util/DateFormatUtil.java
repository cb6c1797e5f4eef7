/*
 * Turns a yyyy-MM-dd style string into month and day text from its second and third
 * hyphen-separated parts. Input with at most two parts comes back unchanged, and null or empty
 * input gives null.
 */
package com.sysaren.linkme.app.wallet.util;

import android.text.TextUtils;

/**
 * 日期格式化工具
 */
public class DateFormatUtil {

    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 08月11日
     */
    public static String formatDate(String date) {
        String d = null;
        if (!TextUtils.isEmpty(date)) {
            String[] split = date.split("-");
            if (split.length <= 2) {
                return date;
            }
            d = split[1] + "月" + split[2] + "日";
        }
        return d;
    }
}
