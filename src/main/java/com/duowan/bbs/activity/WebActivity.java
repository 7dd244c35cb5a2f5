/*
 * Loads a URL in an in-app WebView only when its host ends with one of the listed domain suffixes.
 * Any other URL with a host is handed to an external app, and the activity closes. Links followed
 * inside the page go through the same check in shouldOverrideUrlLoading. Fullscreen content from
 * the page replaces the toolbar and WebView through CustomViewChromeClient; the back key and
 * onStop put them back. The back button steps through web history before leaving.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends BaseFragmentActivity {

    /**
     * Matching is a suffix test on the host. Because each entry starts with a dot, a host equal to
     * an entry without its leading dot does not match.
     */
    private static final String[] TRUSTED_DOMAINS = {".games.example", ".portal.example", ".portal-cn.example", ".voice.example", ".live.example"};

    private String pageUrl;
    private WebView webView;

    private FrameLayout customViewContainer;
    /**
     * This is non-null exactly while page content is shown fullscreen; hasCustomView() relies on
     * that.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private CustomViewChromeClient chromeClient;
    private View toolbar;
    private View toolbarBack;
    private View toolbarClose;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        toolbar = findViewById(R.id.web_toolbar);
        toolbarBack = findViewById(R.id.web_toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarClose = findViewById(R.id.web_toolbar_close);
        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) findViewById(R.id.web_toolbar_title);
            titleView.setText(title);
        }

        webView = (WebView) findViewById(R.id.web_view);
        customViewContainer = (FrameLayout) findViewById(R.id.web_custom);
        pageUrl = getIntent().getStringExtra("url");
        // finish() does not return, but the else branches keep the WebView unconfigured for empty
        // or external URLs.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
        } else {
            // A URL that has no host also makes handleExternalUrl return true, so the activity
            // closes without opening anything.
            if (handleExternalUrl(pageUrl)) {
                finish();
            } else {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // The named JavaScript interfaces are removed before any page is loaded.
                removeUnsafeJavascriptInterfaces();
                webSettings.setSupportZoom(false);
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Third-party cookie control exists only from API 21, so older versions keep
                    // their default.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (TextUtils.isEmpty(url)) {
                            return true;
                        }
                        if (LoginManager.isAqUrl(url)) {
                            finish();
                        } else if (!handleExternalUrl(url)) {
                            // The close button appears once navigation reaches a URL different
                            // from the starting one.
                            if (!pageUrl.equals(url)) {
                                toolbarClose.setVisibility(View.VISIBLE);
                            }
                            webView.loadUrl(url);
                        }
                        return true;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The default handling cancels the load; the error is only logged as an
                        // analytics event.
                        super.onReceivedSslError(view, handler, error);
                        MobclickAgent.onEvent(view.getContext(), "内嵌浏览器_onReceivedSslError");
                    }
                });
                chromeClient = new CustomViewChromeClient();
                webView.setWebChromeClient(chromeClient);
                webView.loadUrl(pageUrl);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a requested portrait orientation clears fullscreen. Any other requested value,
        // including unspecified, sets it.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume is called by reflection, and any exception is ignored.
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first and closes the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While fullscreen content is shown, the back key only leaves fullscreen and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasCustomView()) {
            hideCustomView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Class
                    .forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen also closes fullscreen content, so the layout is restored on return.
        if (hasCustomView()) {
            hideCustomView();
        }
    }

    private boolean hasCustomView() {
        return customView != null;
    }

    private void hideCustomView() {
        if (null != chromeClient) {
            chromeClient.onHideCustomView();
        }
    }

    // Returns false only for URLs on a trusted domain; other URLs with a host are handed to an external app.
    private boolean handleExternalUrl(String url) {
        Uri uri = Uri.parse(url);
        // A URL with no host returns true without launching anything.
        if (uri.getHost() != null) {
            for (String domain : TRUSTED_DOMAINS) {
                if (uri.getHost().endsWith(domain)) {
                    return false;
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is started only if some app can handle it; either way the method returns
            // true.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        return true;
    }

    private void removeUnsafeJavascriptInterfaces() {
        // The removal runs only from API 11 on.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    class CustomViewChromeClient extends WebChromeClient {

        /**
         * The requested orientation is ignored, and the call goes to the two-argument version.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Any earlier fullscreen view is hidden first, so only one is in the container at a
            // time.
            if (customView != null) {
                onHideCustomView();
            }
            customView = view;
            toolbar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(customView);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            toolbar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            // The callback tells the WebView that fullscreen ended. Clearing customView last makes
            // hasCustomView() false and makes repeat calls return early.
            customViewCallback.onCustomViewHidden();
            customView = null;
        }
    }
}
