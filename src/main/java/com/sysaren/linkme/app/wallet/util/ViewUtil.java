/*
 * Null-tolerant view helpers, a dp-to-pixel conversion that goes through UiUtil, and decimal
 * rounding for amounts shown on screen.
 */
package com.sysaren.linkme.app.wallet.util;

import android.content.Context;
import android.view.View;

import com.sysaren.linkme.immutable.utils.UiUtil;

import java.math.BigDecimal;

/**
 * 视图工具类
 */
public class ViewUtil {

    /**
     * 设置可见性，view 为 null 时忽略
     */
    public static void setVisibility(View view, int visibility) {
        // Calls setVisibility only when the value changes, and a null view is skipped.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dpToPx(Context context, float dp) {
        // The pixel count comes from the system display density, not from the given context. For
        // example, 10dp at density 2.75 gives 27.5, which rounds to 28.
        return UiUtil.dp(dp);
    }

    /**
     * 四舍五入保留 scale 位小数
     */
    public static BigDecimal round(double value, int scale) {
        // Going through Double.toString keeps the short decimal form, so 2.675 at scale 2 rounds
        // to 2.68. new BigDecimal(2.675) would carry the binary error and give 2.67.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }
}
