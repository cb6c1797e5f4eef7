package com.sysaren.linkme.lib.biswallet.config;

import android.content.Context;

/**
 * Small wallet settings kept in SharedPreferences.
 */
public class PreCommon {

    private static final String PREFS = "biswallet_pre_common";
    private static final String KEY_SEND_MESSAGE_CODE_TIME = "send_message_code_time";

    /** When the last SMS code was sent, as the caller saved it; 0 if never. */
    public static long getSendMessageCodeTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_SEND_MESSAGE_CODE_TIME, 0L);
    }

    public static void saveSendMessageCodeTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_SEND_MESSAGE_CODE_TIME, time).apply();
    }
}
