/*
 * Base for clickable text spans whose subclasses supply onClick; the spanned text is painted in
 * the given color and the default link underline is removed.
 */
package com.sysaren.linkme.app.wallet.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColorClickableSpan extends ClickableSpan{
    /**颜色*/
    private int color;

    public ColorClickableSpan(int color){
        super();
        this.color=color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
