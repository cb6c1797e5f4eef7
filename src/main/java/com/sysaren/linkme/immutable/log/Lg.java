package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * The maker's logger: one tag for the whole app, written to android.util.Log.
 */
public final class Lg {

    public static final String TAG = "linkme";

    private Lg() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
