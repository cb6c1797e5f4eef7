package com.sysaren.linkme.immutable.utils;

import android.content.res.Resources;

/**
 * Screen-size helpers.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * Converts dp to whole pixels on this device's screen, rounding to the nearest pixel.
     */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
