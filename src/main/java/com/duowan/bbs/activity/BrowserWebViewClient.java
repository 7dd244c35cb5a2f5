/*
 * Keeps WebBrowser's links inside its own WebView and shows the progress bar only while a page
 * loads.
 */
package com.duowan.bbs.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebBrowser opens links in place; the progress bar shows while a page loads. */
class BrowserWebViewClient extends WebViewClient {

    private final WebBrowser browser;

    BrowserWebViewClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link in this view and returning true keeps the system from handing it to
        // another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        browser.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hidden when the page is done; onPageStarted shows it again for the next page.
        browser.progressBar.setVisibility(View.GONE);
    }
}
