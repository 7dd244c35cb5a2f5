package com.duowan.bbs.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** WebBrowser's progress bar follows the page's loading, its title the page's title. */
class BrowserChromeClient extends WebChromeClient {

    private final WebBrowser browser;

    BrowserChromeClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        browser.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        browser.titleText.setText(title);
    }
}
