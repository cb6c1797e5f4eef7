package com.sysaren.linkme.lib.widget.basePopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * A full-screen popup over an activity. The subclass gives the view ({@link #onCreatePopupView()},
 * usually through {@link #createPopupById(int)}), the part of it that animates
 * ({@link #initAnimaView()}), the view whose tap closes the popup ({@link #getClickToDismissView()})
 * and the animations for showing and closing. The back key and taps outside close it too.
 */
public abstract class BasePopupWindow {

    private final Activity activity;
    private final View popupView;
    private final View animaView;
    private final PopupWindow popupWindow;
    private boolean exiting;

    public BasePopupWindow(Activity activity) {
        this.activity = activity;
        popupView = onCreatePopupView();
        animaView = initAnimaView();
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOutsideTouchable(true);
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** The popup's view; called once, from the constructor. */
    protected abstract View onCreatePopupView();

    /** The view the show and exit animations move; called once, from the constructor. */
    protected abstract View initAnimaView();

    /** A tap on this view closes the popup; null for none. */
    protected View getClickToDismissView() {
        return null;
    }

    /** A view Animation played on {@link #initAnimaView()} when the popup shows; null for none. */
    protected Animation initShowAnimation() {
        return null;
    }

    /** An Animator started once the popup has been laid out; null for none. */
    protected Animator initShowAnimator() {
        return null;
    }

    /** An Animator played before the popup closes; null to close at once. */
    protected Animator initExitAnimator() {
        return null;
    }

    public View getPopupWindowView() {
        return popupView;
    }

    /** Inflates a layout for {@link #onCreatePopupView()}. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public void showPopupWindow() {
        if (popupWindow.isShowing() || activity.isFinishing()) {
            return;
        }
        exiting = false;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        Animation showAnimation = initShowAnimation();
        if (showAnimation != null && animaView != null) {
            animaView.startAnimation(showAnimation);
        }
        // After the layout pass, so that the animator can use the measured sizes.
        popupView.post(new Runnable() {
            @Override
            public void run() {
                Animator showAnimator = initShowAnimator();
                if (showAnimator != null) {
                    showAnimator.start();
                }
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /** Plays the exit animator, if any, then closes the popup. */
    public void dismiss() {
        if (!popupWindow.isShowing() || exiting) {
            return;
        }
        Animator exitAnimator = initExitAnimator();
        if (exitAnimator == null) {
            popupWindow.dismiss();
            return;
        }
        exiting = true;
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                exiting = false;
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        exitAnimator.start();
    }
}
