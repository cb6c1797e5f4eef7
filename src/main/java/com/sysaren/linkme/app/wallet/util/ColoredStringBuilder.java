/*
 * SpannableStringBuilder that appends text and spans it in one chained call, with every span using
 * exclusive-exclusive flags.
 */
package com.sysaren.linkme.app.wallet.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ColoredStringBuilder extends SpannableStringBuilder {
    private int spanFlags;

    public ColoredStringBuilder() {
        super("");
        spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
    }

    public ColoredStringBuilder(final CharSequence text) {
        super(text);
        spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
    }

    /**
     * Overridden only to return this type, so calls can chain into appendWithSpan.
     */
    @Override
    public ColoredStringBuilder append(final CharSequence text) {
        super.append(text);
        return this;
    }

    private void applySpan(final Object what, final int nStart, final int nEnd) {
        setSpan(what, nStart, nEnd, spanFlags);
    }

    public ColoredStringBuilder appendWithSpan(final CharSequence text, final Object what) {
        append(text);
        // Start is the length after appending minus the text's length, so the span covers exactly
        // the new text: appending "cd" to "ab" spans 2 to 4.
        applySpan(what, length() - text.length(), length());
        return this;
    }
}
