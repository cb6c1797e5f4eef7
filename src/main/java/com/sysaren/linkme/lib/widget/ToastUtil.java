/*
 * Shows short toasts, either the platform's plain one or one with a custom panel holding an icon
 * above the text. Both entry points reject a null context or empty text before doing any work.
 * They then hand the toast-building code to runOnMain, which runs it at once on the main thread or
 * queues it there through a shared handler.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts. Calls from other threads are posted to the main thread; empty text shows nothing.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so anything posted runs on the main thread
     * whichever thread called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void toast(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The runnable holds the context until it runs, which for posted calls is after
                // the caller has returned.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A toast with an icon above the text, on a dark rounded panel in the middle of the screen.
     */
    public static void toastWithIcon(final Context context, final String text, final int drawableRes) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                float density = context.getResources().getDisplayMetrics().density;
                // 16 dp as pixels, truncated: at density 3.0 this is 48, and the text sits 24
                // below the icon.
                int pad = (int) (16 * density);

                LinearLayout panel = new LinearLayout(context);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setGravity(Gravity.CENTER);
                panel.setPadding(pad, pad, pad, pad);
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xCC000000);
                background.setCornerRadius(8 * density);
                panel.setBackground(background);

                ImageView icon = new ImageView(context);
                icon.setImageResource(drawableRes);
                panel.addView(icon);

                TextView message = new TextView(context);
                message.setText(text);
                message.setTextColor(Color.WHITE);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                message.setGravity(Gravity.CENTER);
                message.setPadding(0, pad / 2, 0, 0);
                panel.addView(message);

                // Replaces the toast's default view, so the text given to makeText is no longer
                // displayed; the message view carries it instead.
                toast.setView(panel);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the toast is built and shown synchronously. Otherwise it is queued
        // and appears after the calling thread has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
