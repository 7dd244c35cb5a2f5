/*
 * Stand-in for the share SDK's WXEntryActivity (duowan.com.sharesdk.wxapi), which no package
 * registry serves: the entry through which WeChat reports a share. This stand-in shares nothing
 * to an outside service, so there is never a report to take, and it closes at once.
 */
package duowan.com.sharesdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
