package com.duowan.bbs.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ComposeThreadActivityTest {

    /** The composer of a new thread in the forum, opened as the forum's page opens it. */
    static ComposeThreadActivity compose(int fid, LinkedHashMap<String, String> types, boolean required) {
        Activity forumPage = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeThreadActivity.startNewThread(forumPage, fid, 0, types, required);
        return Robolectric.buildActivity(ComposeThreadActivity.class, shadowOf(forumPage).getNextStartedActivity())
                .setup().visible().get();
    }
}
