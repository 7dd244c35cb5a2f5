/*
 * Stand-in for the share SDK's ShareActivity (duowan.com.sharesdk), which no package registry
 * serves. It shares nothing to an outside service: the sheet it shows holds only the items the
 * subclass adds in getShareItems, whose taps go to onShareClick.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity {

    /**
     * Starts the share sheet of the intent (a subclass of this activity) for the text, its short
     * form textM, the page htmlUrl (also under "url") and the picture picUrl.
     */
    public static void launch(Context context, Intent intent, String text, String textM, String htmlUrl,
                              String picUrl) {
        intent.putExtra("text", text);
        intent.putExtra("textM", textM);
        intent.putExtra("htmlUrl", htmlUrl);
        intent.putExtra("url", htmlUrl);
        intent.putExtra("picUrl", picUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (ShareItem item : getShareItems()) {
            TextView itemView = new TextView(this);
            itemView.setText(item.titleRes);
            itemView.setTextColor(0xFF333333);
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            itemView.setCompoundDrawablePadding(padding);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setTag(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(v);
                }
            });
            sheet.addView(itemView);
        }
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    /** The items the sheet shows; a subclass adds its own. */
    public List<ShareItem> getShareItems() {
        return new ArrayList<ShareItem>();
    }

    /** A tap on an item of getShareItems; the view's tag is its ShareItem. */
    public void onShareClick(View v) {
    }

    /** A share to one of the SDK's own targets; this stand-in has none. */
    public void onShare(ShareItem item) {
    }
}
