/*
 * Builds an AlertDialog whose title bar and message area are plain views made in the constructor,
 * while its two buttons are registered in onCreate. Setters may be called before or after the
 * dialog is shown. Title and message changes go straight to the views. Button texts and visibility
 * are stored in fields and pushed by refreshButtons, which skips buttons that onCreate has not yet
 * created. Both buttons route through one dispatcher that forwards to whichever listener is
 * current at tap time.
 */
package com.sysaren.linkme.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title with a close button ("×") beside it, a message, and a
 * positive ("确定") and a negative ("取消") button. Either button may be hidden; the title is
 * shown when it has text and is not switched off. A tap on a button tells the listener set with
 * {@link #setOnClickListener} (which = BUTTON_POSITIVE or BUTTON_NEGATIVE) and then closes the
 * dialog; the close button cancels it.
 */
public class SpecialDialog extends AlertDialog {

    private final TextView titleText;
    private final TextView closeButton;
    private final View titleBar;
    private final TextView messageText;
    private final FrameLayout messageFrame;
    private final int basePadding;

    private boolean titleShown = true;
    private boolean positiveShown = true;
    private boolean negativeShown = true;
    private CharSequence positiveText = "确定";
    private CharSequence negativeText = "取消";
    private DialogInterface.OnClickListener clickListener;

    public SpecialDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Base spacing in pixels from 20 dp, truncated: at density 2.0 it is 40, at 1.5 it is 30.
        // The title, close button and message paddings are all multiples or fractions of it.
        basePadding = (int) (20 * density);

        FrameLayout bar = new FrameLayout(context);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(0xFF333333);
        titleText.setGravity(Gravity.CENTER);
        // Side padding of twice the base keeps the centred title text clear of the close button,
        // which overlaps the top-right corner of the same frame.
        titleText.setPadding(basePadding * 2, basePadding, basePadding * 2, 0);
        bar.addView(titleText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        closeButton = new TextView(context);
        closeButton.setText("×");
        closeButton.setContentDescription("关闭");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        closeButton.setTextColor(0xFF999999);
        closeButton.setPadding(basePadding / 2, basePadding / 4, basePadding / 2, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel rather than dismiss, so a cancel listener on the dialog runs; the
                // button listener is not told.
                cancel();
            }
        });
        bar.addView(closeButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        titleBar = bar;

        messageFrame = new FrameLayout(context);
        messageFrame.setPadding(basePadding, basePadding, basePadding, basePadding / 2);
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageText.setTextColor(0xFF666666);
        messageText.setGravity(Gravity.CENTER);
        messageFrame.addView(messageText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The whole frame becomes the custom title, so hiding titleText alone leaves the close
        // button in place.
        setCustomTitle(titleBar);
        setView(messageFrame);
        // No text is set yet, so this starts the title hidden until setTitle gives it text.
        refreshTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads clickListener at tap time, so setOnClickListener works even after the dialog is
        // shown.
        DialogInterface.OnClickListener dispatch = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener != null) {
                    clickListener.onClick(dialog, which);
                }
            }
        };
        // Registered before super.onCreate, which is where AlertDialog builds its button views
        // from these registrations; texts set later are applied by refreshButtons.
        setButton(BUTTON_POSITIVE, positiveText, dispatch);
        setButton(BUTTON_NEGATIVE, negativeText, dispatch);
        super.onCreate(savedInstanceState);
        // Now getButton returns the real buttons, so visibility stored by earlier calls to the
        // show methods takes effect.
        refreshButtons();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        refreshTitle();
    }

    @Override
    public void setTitle(int titleRes) {
        setTitle(getContext().getText(titleRes));
    }

    /** No title, whatever text is set. */
    public void setNoTitle() {
        showTitle(false);
    }

    public void showTitle(boolean show) {
        titleShown = show;
        refreshTitle();
    }

    @Override
    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getText(messageRes));
    }

    public void setMessageGravity(int gravity) {
        messageText.setGravity(gravity);
    }

    /** @param colorRes a colour resource, e.g. R.color.x */
    public void setMessageTextColor(int colorRes) {
        messageText.setTextColor(getContext().getResources().getColor(colorRes));
    }

    /** Padding around the message, added to the dialog's own margin. */
    public void setPadding(int left, int top, int right, int bottom) {
        // Each argument is added to the default: with basePadding 40, setPadding(0, 10, 0, 0)
        // gives 40, 50, 40, 20. Passing all zeros restores the constructor's padding.
        messageFrame.setPadding(basePadding + left, basePadding + top, basePadding + right, basePadding / 2 + bottom);
    }

    /** Only the positive button (true) or both buttons (false). */
    public void showOneButton(boolean oneButton) {
        // Forces the positive button on even if showPositiveButton(false) was called earlier;
        // false shows both.
        positiveShown = true;
        negativeShown = !oneButton;
        refreshButtons();
    }

    public void showPositiveButton(boolean show) {
        positiveShown = show;
        refreshButtons();
    }

    public void showNegitiveButton(boolean show) {
        negativeShown = show;
        refreshButtons();
    }

    public void setPositiveButton(String text) {
        positiveText = text;
        refreshButtons();
    }

    public void setNegativeButton(String text) {
        negativeText = text;
        refreshButtons();
    }

    public void setCloseButtonInvisible() {
        closeButton.setVisibility(View.GONE);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    private void refreshTitle() {
        // Hidden when switched off or when the text is null or empty, so an empty title hides the
        // bar text even while titleShown is true.
        boolean show = titleShown && !TextUtils.isEmpty(titleText.getText());
        titleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Applies the button texts and visibility once the buttons exist (after onCreate). */
    private void refreshButtons() {
        // Both are null before onCreate, and then only the fields keep the values.
        Button positive = getButton(BUTTON_POSITIVE);
        Button negative = getButton(BUTTON_NEGATIVE);
        if (positive != null) {
            positive.setText(positiveText);
            positive.setVisibility(positiveShown ? View.VISIBLE : View.GONE);
        }
        if (negative != null) {
            negative.setText(negativeText);
            negative.setVisibility(negativeShown ? View.VISIBLE : View.GONE);
        }
    }
}
