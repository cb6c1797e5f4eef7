/*
 * Countdown for a resend-code button. start records the current elapsedRealtime through PreCommon,
 * disables the view and posts a runnable on the view that re-posts itself every second. Each tick
 * reports the remaining seconds to the listener and, at zero, re-enables the view and calls
 * onFinish. reset cancels pending ticks, and release also drops the listener.
 */
package com.sysaren.linkme.app.wallet.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.sysaren.linkme.lib.biswallet.config.PreCommon;

/**
 * 功能描述：发送验证码定时器
 */
public class SendCodeTimer {

    private Context context;
    private View view;
    private int seconds = 60;

    private TickListener listener;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Remaining time is recomputed from the recorded start on each tick, so late posts do
            // not make the count drift.
            long remain = remainingSeconds();
            // Ticking continues only while a listener is set; with none, the runnable stops
            // without rescheduling.
            if (listener != null) {
                listener.onTick(remain);
                if (remain <= 0) {
                    reset();
                    listener.onFinish();
                } else {
                    view.postDelayed(this, 1000);
                }
            }
        }
    };

    public SendCodeTimer(Context context, View view, int seconds) {
        this.context = context;
        this.view = view;
        this.seconds = seconds;
    }

    /**
     * 获取剩余时间（秒）
     */
    private long remainingSeconds() {
        long result = 0;

        long recordingTime = PreCommon.getSendMessageCodeTime(context);
        long diffTime = SystemClock.elapsedRealtime() - recordingTime;
        // Example: seconds 60 and 15500 ms elapsed give 60 - 15 = 45. A negative difference,
        // possible because elapsedRealtime restarts at boot, yields 0 and ends the countdown.
        if (diffTime >= 0) {
            result = Math.max(0, seconds - diffTime / 1000);
        }

        return result;
    }

    public void start() {
        PreCommon.saveSendMessageCodeTime(context, SystemClock.elapsedRealtime());

        view.setEnabled(false);
        view.setClickable(false);
        view.post(tickRunnable);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void reset() {
        view.setEnabled(true);
        // Removes any pending tick so a reset timer stops reporting.
        view.removeCallbacks(tickRunnable);
        view.setClickable(true);
    }

    public void release() {
        reset();
        listener = null;
    }

    public interface TickListener {
        void onTick(long time);

        void onFinish();
    }
}
