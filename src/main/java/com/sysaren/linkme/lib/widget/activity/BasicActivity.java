package com.sysaren.linkme.lib.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaren.linkme.lib.widget.NavigationBar;
import com.sysaren.linkme.volley.ImageCacheManager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the screens. It puts a {@link NavigationBar} above the content the subclass sets, and
 * once that content is first set it runs the hooks initComp() (find the views), initData() (load)
 * and initListener() (wire the views), in that order and only once. It also holds the loading
 * bar, the Rx subscriptions of the screen (unsubscribed in onDestroy) and a main-thread handler.
 */
public class BasicActivity extends Activity {

    private static final String DEFAULT_LOADING_TEXT = "加载中...";

    protected NavigationBar navigationBar;
    protected Handler handler = new Handler(Looper.getMainLooper());

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private FrameLayout contentFrame;
    private View loadingBar;
    private TextView loadingText;
    private boolean hooksRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar replaces the window's own title / action bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageCacheManager.init(getApplicationContext());

        navigationBar = new NavigationBar(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftIconClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightIconClick(v);
            }
        });
        navigationBar.setTitle(getTitle() == null ? null : getTitle().toString());

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(48 * getResources().getDisplayMetrics().density)));
        contentFrame = new FrameLayout(this);
        column.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        FrameLayout root = new FrameLayout(this);
        root.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(createLoadingBar(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
    }

    /** The layout goes below the navigation bar. */
    @Override
    public void setContentView(int layoutResID) {
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
        runHooksOnce();
    }

    /** The view goes below the navigation bar. */
    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The view goes below the navigation bar. */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
        runHooksOnce();
    }

    private void runHooksOnce() {
        if (hooksRun) {
            return;
        }
        hooksRun = true;
        initComp();
        initData();
        initListener();
    }

    /** Finds the views; runs first, once the content is set. */
    protected void initComp() {
    }

    /** Loads what the screen shows; runs after initComp. */
    protected void initData() {
    }

    /** Wires the views; runs after initData. */
    protected void initListener() {
    }

    /** The activity title is also the title of the navigation bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (navigationBar != null) {
            navigationBar.setTitle(title == null ? null : title.toString());
        }
    }

    /** The back icon of the navigation bar: closes the screen. */
    public void onLeftIconClick(View view) {
        finish();
    }

    /** The right icon of the navigation bar: does nothing unless a screen overrides it. */
    public void onRightIconClick(View view) {
    }

    public Activity getActivity() {
        return this;
    }

    public void displayLoadingBar() {
        displayLoadingBar(DEFAULT_LOADING_TEXT);
    }

    /**
     * Covers the screen with a spinner and the text (none if empty); touches do not reach the
     * screen below until {@link #hideLoadingBar()}.
     */
    public void displayLoadingBar(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setText(text);
                loadingText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.bringToFront();
            }
        });
    }

    public void hideLoadingBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /** Keeps the subscription until the screen is destroyed; null is ignored. */
    public void subscribe(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    public void pushActivity(Intent intent) {
        startActivity(intent);
    }

    public void pushActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void pushActivityForResult(Class<?> activityClass, int requestCode) {
        startActivityForResult(new Intent(this, activityClass), requestCode);
    }

    /** Takes the focus from the view and hides the soft keyboard. */
    protected void loseFocus(View view) {
        if (view == null) {
            return;
        }
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private View createLoadingBar() {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0x33000000);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        panel.setPadding(pad, pad, pad, pad);
        panel.setBackgroundColor(0xCC000000);
        panel.addView(new ProgressBar(this));
        loadingText = new TextView(this);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        loadingText.setPadding(0, pad / 2, 0, 0);
        panel.addView(loadingText);
        overlay.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        loadingBar = overlay;
        return overlay;
    }
}
