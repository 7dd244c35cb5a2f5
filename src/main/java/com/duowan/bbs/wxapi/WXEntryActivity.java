/*
 * Plugs the shared SDK's WeChat entry activity into this app's package.
 */
package com.duowan.bbs.wxapi;

public class WXEntryActivity extends duowan.com.sharesdk.wxapi.WXEntryActivity {
}
