/*
 * Reloads the current page of WebBrowser's webView on each click, using the WebView's own reload.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** WebBrowser's reload button. */
class ReloadClickListener implements View.OnClickListener {

    private final WebBrowser browser;

    ReloadClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        browser.webView.reload();
    }
}
