/*
 * Spannable builder whose append returns this type, so plain and styled text can be chained. Every
 * span is set with exclusive-exclusive flags, so text inserted at a span's edges is not styled.
 */
package com.sysaren.linkme.app.wallet.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ColoredSpanBuilder extends SpannableStringBuilder{

    private int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public ColoredSpanBuilder() {
        super("");
    }

    public ColoredSpanBuilder(CharSequence source) {
        super(source);
    }

    public ColoredSpanBuilder(CharSequence source, Object span) {

        super(source);
        setSpanAt(span, 0, source.length());
    }

    private void setSpanAt(Object what, int start, int end) {
        setSpan(what, start, end, flags);
    }


    @Override
    public ColoredSpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }
    /**
     * 追加文字并为其设置Span（字色、字体等）
     *
     */
    public ColoredSpanBuilder appendSpan(CharSequence text, Object span) {
        append(text);
        // The span covers only the newly appended text: after appending "ab" to "xyz", length is 5
        // and the span runs from 3 to 5.
        setSpanAt(span, length() - text.length(), length());
        return this;
    }


}
