package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The in-app browser, the share sheet and the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The screen the browser and the share sheet are started from. */
    private final Activity caller = Robolectric.setupActivity(Activity.class);

    @Test
    public void browserLoadsAStandInPageSendsOtherSitesToAnotherAppAndBackWalksItsHistory() {
        // A host of the browser's trusted domains that leads to the forum stand-in (test hosts file).
        String page = "http://bbs.games.example:" + StandIns.forum().port() + "/forum.php?mod=viewthread&tid=";
        WebActivity.start(caller, page + 1, "帖子");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page + 1, shadow.getLastLoadedUrl());
        assertEquals("帖子", ((TextView) web.findViewById(R.id.web_toolbar_title)).getText().toString());
        shadow.pushEntryToHistory(page + 1);

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + 2));
        assertEquals(page + 2, shadow.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_toolbar_close).getVisibility());
        shadow.pushEntryToHistory(page + 2);

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.org/");
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.example.org/", outside.getDataString());
        assertEquals(page + 2, shadow.getLastLoadedUrl());

        web.findViewById(R.id.web_toolbar_back).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void shareSheetCopiesTheThreadsAddressAndTheWeChatCallbackFinishes() {
        String address = String.format(AppConfig.THREAD_SHARE_URL, 7);
        ShareActivity.start(caller, "主题", "", address, null);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        List<TextView> items = new ArrayList<>();
        collect(share.getWindow().getDecorView(), items);
        assertEquals(1, items.size());
        assertEquals("复制链接", items.get(0).getText().toString());

        items.get(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        Intent fromWeChat = new Intent().setClassName(app.getPackageName(), WXEntryActivity.class.getName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }

    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
