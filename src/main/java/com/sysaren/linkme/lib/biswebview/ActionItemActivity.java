/*
 * The WebView is built in code and is the whole content view. initComp sets it up with JavaScript,
 * DOM storage and the two clients, and initData loads the url. The back icon and the system back
 * key share one rule, and onDestroy releases the WebView.
 */
package com.sysaren.linkme.lib.biswebview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.widget.activity.BasicActivity;

/**
 * The web page screen: a WebView showing the url of the extra {@value #PARAM_URL} under the title
 * of the extra {@value #PARAM_TITLE} (without one, the page's own title). Links open in the same
 * WebView; the back icon goes back through the pages, then closes the screen.
 */
public class ActionItemActivity extends BasicActivity {

    public static final String PARAM_URL = "param_url";
    public static final String PARAM_TITLE = "param_title";

    private WebView webView;
    /**
     * The title extra as given; null or empty lets page titles replace the screen title.
     */
    private String givenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
    }

    @Override
    protected void initComp() {
        givenTitle = getIntent().getStringExtra(PARAM_TITLE);
        // A missing title extra shows a blank title until onReceivedTitle supplies the page's
        // title.
        setTitle(givenTitle == null ? "" : givenTitle);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a WebViewClient set, link clicks load in this WebView instead of leaving for
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Lg.d("ActionItemActivity loading " + url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(givenTitle) && title != null) {
                    setTitle(title);
                }
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra(PARAM_URL);
        // With a null or empty url, nothing loads and the screen stays blank.
        if (TextUtils.isEmpty(url)) {
            Lg.i("ActionItemActivity: no url given");
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onLeftIconClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // At the first page, back falls through to the default behaviour, which closes the
            // screen.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the current load, then frees the WebView; it must not be touched after destroy().
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }
}
