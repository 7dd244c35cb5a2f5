/*
 * Extends the sharesdk library's share activity so that it offers only a copy-link item and
 * reports sharing to analytics. start passes the share text, URLs and picture through the
 * library's launch helper. onCreate then reads a "url" extra, which onShareClick copies to the
 * clipboard before showing a toast, logging the event and closing. onResume and onPause pair the
 * analytics page-start/page-end and session calls under the class's simple name.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.util.ClipboardUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends duowan.com.sharesdk.ShareActivity {
    private String url;
    private static final String TAG = ShareActivity.class.getSimpleName();

    public static void start(Context context, String text, String textM, String htmlUrl, String picUrl) {
        Intent shareIntent = new Intent(context, ShareActivity.class);
        launch(context, shareIntent, text, textM, htmlUrl, picUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds null if the intent carries no "url" extra.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause, so each visible period is
        // counted under TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public List<duowan.com.sharesdk.ShareItem> getShareItems() {
        List<duowan.com.sharesdk.ShareItem> shareList = new ArrayList<duowan.com.sharesdk.ShareItem>();
        // The single item has id 0 and uses the copy-link icon and title.
        shareList.add(new duowan.com.sharesdk.ShareItem(0, R.drawable.share_copy_selector, R.string.copy_link, 0));
        return shareList;
    }

    @Override
    public void onShareClick(View v) {
        // Every click is handled as copy link, whichever view was clicked.
        super.onShareClick(v);
        ClipboardUtil.copy(this, url);
        Toast.makeText(ShareActivity.this, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
        MobclickAgent.onEvent(ShareActivity.this, "分享", new HashMap<String, String>() {
            {
                put("to", "复制链接");
            }
        });
        // Closes the share screen once the link is copied.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShare(final duowan.com.sharesdk.ShareItem type) {
        // Reports the chosen item's title under the same event name that onShareClick uses.
        MobclickAgent.onEvent(ShareActivity.this, "分享", new HashMap<String, String>() {
            {
                put("to", getString(type.titleRes));
            }
        });
    }
}
