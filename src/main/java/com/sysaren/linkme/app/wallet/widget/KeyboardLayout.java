/*
 * Container that inflates a layout holding a NumberKeyboardView, listens to its keys, and slides
 * itself down out of view when the done or cancel key is pressed. Hiding and showing animate
 * translationY between 0 and the layout's own height over 300 ms, and keyboardShown turns repeated
 * calls into no-ops. The keyboard listener and the target input view are passed straight through
 * to the keyboard.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.wallet.R;

/**
 * A layout hosting a {@link NumberKeyboardView} that slides in and out.
 */
public class KeyboardLayout extends RelativeLayout implements NumberKeyboardView.KeyPressListener {

    private NumberKeyboardView keyboardView;
    private int keyboardHeight;
    /**
     * Starts true, so showKeyboard does nothing until the layout has been hidden once.
     */
    private boolean keyboardShown = true;

    public KeyboardLayout(Context context) {
        this(context, null, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void animateTranslation(final int from, final int to) {
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, from, to);
        translationAnimator.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationAnimator);
        // The set's duration overrides the animator's own; both are 300 ms.
        animatorSet.setDuration(300).start();

    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.keyboard_contentview, this);
        // The inflated layout must contain a NumberKeyboardView with id view_keyboard; otherwise
        // the lookup returns null and the next call throws.
        keyboardView = findViewById(R.id.view_keyboard);
        keyboardView.setKeyPressListener(this);
    }

    public void showKeyboard() {
        if (!keyboardShown) {
            keyboardShown = true;
            animateTranslation(keyboardHeight, 0);
        }
    }

    public void hideKeyboard() {
        if (keyboardShown) {
            keyboardShown = false;
            animateTranslation(0, keyboardHeight);
        }
    }

    @Override
    public void onKeyPress(int primaryCode, int[] keyCodes) {
        if (primaryCode == Keyboard.KEYCODE_DONE) {
            hideKeyboard();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            hideKeyboard();
        }

    }

    public void onKeyboardHidden() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The hide distance is the layout's measured height; before the first size change it is 0,
        // so hiding at that point moves nothing.
        keyboardHeight = getMeasuredHeight();
    }

    public void setKeyboardListener(NumberKeyboardView.KeyboardListener keyboardListener) {
        keyboardView.setKeyboardListener(keyboardListener);
    }

    public void setInputView(View view) {
        keyboardView.setInputView(view);
    }

}
