/*
 * TextWatcher that passes only onTextChanged on to a callback and tags each event with a fixed
 * index, so one callback can tell several input fields apart; the before and after hooks do
 * nothing.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * <p>Description: 自定义{@link android.text.TextWatcher}，方便调用.</p>
 */

public class IndexedTextWatcher implements TextWatcher {
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    private int index = 0;
    private TextChangeCallback listener;

    public IndexedTextWatcher(TextChangeCallback listener) {
        this.listener = listener;
    }

    public IndexedTextWatcher(int index, TextChangeCallback listener) {
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener is not null-checked, so one must be supplied at construction.
        listener.onIndexedTextChanged(index, s, start, before, count);
    }


    public interface TextChangeCallback {
        void onIndexedTextChanged(int index, CharSequence s, int start, int before, int count);
    }
}
