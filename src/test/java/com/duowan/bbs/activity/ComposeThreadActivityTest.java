/*
 * Tests composing a new thread, editing a post, and the friend and picture pickers. Each test runs
 * against a fresh ForumServer with alice and twelve pictures written into the cache's Camera
 * folder, where the picture list is newest first. Activities that the screen under test starts are
 * built from the intents its shadow recorded. pick hands a picker's result back through
 * receiveResult, so each flow runs across several real activities.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class ComposeThreadActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private List<String> pictures;

    @Before
    public void setUp() throws Exception {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        pictures = StandIns.pictures(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera"), 12);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks, and lets a panel that opens 100 ms later open. */
    private static void click(View view) {
        view.performClick();
        // idleFor moves the looper's clock, not real time; 200 ms leaves room past the panel's
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Starts what the view opens for a result, uses it, and hands its result back. */
    private static <T extends Activity> void pick(Activity host, View opener, Class<T> type, Consumer<T> use) {
        click(opener);
        // The intent that the click started for a result; its request code is kept so the result
        // can be matched to it.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        T picker = Robolectric.buildActivity(type, started.intent).setup().visible().get();
        use.accept(picker);
        // The picker's result code and data go back to the host under the request's intent, as
        // they would after the picker finishes.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** 0: the camera */
    private static View tile(Activity picker, int position) {
        // Looks the tile up by adapter position rather than by child index; the position must be
        // laid out, or no holder is found.
        return ((RecyclerView) picker.findViewById(R.id.pic_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void addPictures(Activity compose, int... tiles) {
        RecyclerView panel = compose.findViewById(R.id.add_pic_view);
        // The panel's last child is the add tile. Tile numbers follow tile(), so tile 1 is the
        // newest picture, and confirming returns the choice.
        pick(compose, panel.getChildAt(panel.getChildCount() - 1), SelectPicActivity.class, picker -> {
            for (int tile : tiles) {
                tile(picker, tile).findViewById(R.id.iv_check).performClick();
            }
            picker.findViewById(R.id.btn_comfirm).performClick();
        });
    }

    @Test
    public void newThreadWithTypePicturesAndAFriendIsPublishedAndOpened() {
        ForumServer.Forum lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        // LoL gets types 11 and 12; alice's friends get ids from their names' hash codes.
        forum.writingPart.setThreadTypes(lol, true, "11", "攻略", "12", "讨论");
        for (String name : new String[] {"bob", "carol", "bobby"}) {
            forum.writingPart.addFriends(alice, forum.addUser(name, name.hashCode(), 1));
        }
        SignIn.as(forum, alice);
        // Map.of keeps no order, so 12 is put after 11 into the LinkedHashMap to fix the order of
        // the types.
        LinkedHashMap<String, String> types = new LinkedHashMap<>(Map.of("11", "攻略"));
        types.put("12", "讨论");
        Activity forumPage = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 13 is no longer among the forum's types, so none is chosen.
        ComposeThreadActivity.startNewThread(forumPage, lol.fid, 13, types, true);
        ComposeThreadActivity compose = Robolectric.buildActivity(ComposeThreadActivity.class,
                shadowOf(forumPage).getNextStartedActivity()).setup().visible().get();
        View send = compose.findViewById(R.id.tv_compose);
        ((EditText) compose.findViewById(R.id.et_thread_title)).setText("新人报到");
        // Send stays disabled while only the title is filled; with a body too, sending without a
        // chosen type shows a toast.
        assertEquals(false, send.isEnabled());
        EditText body = compose.findViewById(R.id.et_thread_content);
        body.setText("大家好");
        send.performClick();
        assertEquals("请选择主题分类", ShadowToast.getTextOfLatestToast());

        click(compose.findViewById(R.id.tv_select_type));
        ((RecyclerView) compose.findViewById(R.id.select_type_view)).getChildAt(2).performClick();
        assertEquals("讨论", text(compose, R.id.tv_select_type));
        // The cursor is moved to the body's end so the pictures and the mention are inserted after
        // the text.
        body.setSelection(body.length());
        click(compose.findViewById(R.id.fl_pic));
        addPictures(compose, 1, 3);
        pick(compose, compose.findViewById(R.id.iv_at), SelectFriendActivity.class, picker -> {
            RecyclerView friends = picker.findViewById(R.id.recycler_view);
            IntFunction<String> name = i -> ((TextView) friends.getChildAt(i).findViewById(R.id.tv_username)).getText().toString();
            // Before the search, "carol" is the second friend row; searching "bob" leaves bob and
            // bobby, and the second row, bobby, is picked.
            StandIns.waitFor(() -> friends.getChildCount() > 2 && name.apply(1).equals("carol"));
            ((EditText) picker.findViewById(R.id.et_search)).setText("bob");
            StandIns.waitFor(() -> name.apply(1).equals("bobby"));
            friends.getChildAt(1).performClick();
        });

        send.performClick();
        StandIns.waitFor(compose::isFinishing);
        Intent opened = shadowOf(compose).getNextStartedActivity();
        // Sending finishes the screen and opens the new thread, whose type on the server is 12.
        assertEquals(12, forum.writingPart.typeid(opened.getIntExtra("com.duowan.bbs.TID", 0)));
        ThreadActivity shown = Robolectric.buildActivity(ThreadActivity.class, opened).setup().visible().get();
        // Each of the two pictures shows in the post as one U+FFFC object replacement character,
        // followed by the mention.
        StandIns.waitFor(() -> ThreadActivityTest.posts(shown).contains("大家好\uFFFC\uFFFC@bobby"));
        assertEquals("新人报到", text(shown, R.id.post_title));
    }

    @Test
    public void friendPickerListsAndFiltersAnEleventhFriend() {
        for (int i = 1; i <= 11; i++) {
            // Eleven friends, the last named zoe. findViewById returns the first row's name, so
            // the second wait ends only when zoe heads the filtered list.
            forum.writingPart.addFriends(alice, forum.addUser(i == 11 ? "zoe" : "friend" + i, 3000 + i, 1));
        }
        SignIn.as(forum, alice);
        SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class).setup().visible().get();
        StandIns.waitFor(() -> picker.findViewById(R.id.tv_username) != null);
        ((EditText) picker.findViewById(R.id.et_search)).setText("zoe");
        StandIns.waitFor(() -> picker.findViewById(R.id.tv_username) != null && text(picker, R.id.tv_username).equals("zoe"));
    }

    @Test
    public void editLoadsThePostAndSavesTextAndPictures() throws Exception {
        ForumServer.Forum hs = forum.addForum(forum.addGroup("卡牌"), "炉石传说");
        forum.writingPart.setThreadTypes(hs, false, "21", "卡组");
        ForumServer.ForumThread thread = forum.addThread(hs, alice, "旧标题");
        int aid1 = forum.threadPart.addPicture(ThreadPart.picture(8, 6));
        int aid2 = forum.threadPart.addPicture(ThreadPart.picture(8, 6));
        // The post's message carries one attach tag for each picture, and its aids list holds the
        // same two ids.
        ThreadPart.Post post = forum.threadPart.addPost(thread, alice,
                "旧内容[attach]" + aid1 + "[/attach][attach]" + aid2 + "[/attach]", Arrays.asList(aid1, aid2));
        SignIn.as(forum, alice);
        Activity threadPage = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeThreadActivity.startEditThread(threadPage, thread.tid, post.pid);
        IntentForResult started = shadowOf(threadPage).getNextStartedActivityForResult();
        ComposeThreadActivity compose = Robolectric.buildActivity(ComposeThreadActivity.class, started.intent)
                .setup().visible().get();
        StandIns.waitFor(() -> text(compose, R.id.et_thread_title).equals("旧标题"));
        // The loaded body shows the text with one U+FFFC for each attached picture, and no type is
        // chosen.
        assertEquals("旧内容\uFFFC\uFFFC 选择主题分类", text(compose, R.id.et_thread_content) + " " + text(compose, R.id.tv_select_type));

        EditText body = compose.findViewById(R.id.et_thread_content);
        body.getEditableText().append("，补充");
        click(compose.findViewById(R.id.fl_pic));
        // Deleting the first tile removes aid1; the new picture is then added at the body's end,
        // after the appended text.
        click(((RecyclerView) compose.findViewById(R.id.add_pic_view)).getChildAt(0).findViewById(R.id.iv_delete));
        body.setSelection(body.length());
        addPictures(compose, 1);
        compose.findViewById(R.id.tv_compose).performClick();
        StandIns.waitFor(compose::isFinishing);

        Intent result = shadowOf(compose).getResultIntent();
        // The edit answers its request, code 1003, with RESULT_OK, the thread and post ids, and
        // first set to 1.
        assertEquals(Arrays.asList(1003, Activity.RESULT_OK, thread.tid, post.pid, 1), Arrays.asList(started.requestCode,
                shadowOf(compose).getResultCode(), result.getIntExtra("tid", 0), result.getIntExtra("pid", 0),
                result.getIntExtra("first", 0)));
        int aid3 = post.aids.get(1);
        // On the server the post now holds aid2 and the new upload aid3, and aid1's tag is gone
        // from the message.
        assertEquals(Arrays.asList(aid2, aid3), post.aids);
        assertEquals("旧内容[attach]" + aid2 + "[/attach]，补充[attach]" + aid3 + "[/attach]", post.message);
    }

    /** The pictures, "+" marking the original ones. */
    @SuppressWarnings("unchecked")
    private static List<String> result(Activity picker) {
        // Asserts RESULT_OK, then maps each returned ImageItem to its path, with "+" added when it
        // is marked original.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> paths = new ArrayList<>();
        for (ImageItem item : (List<ImageItem>) shadowOf(picker).getResultIntent().getSerializableExtra("selected_pic")) {
            paths.add(item.path + (item.isOriginal ? "+" : ""));
        }
        return paths;
    }

    @Test
    public void picksUpToTenNewestFirstAndPreviewsToDeselectAndMarkOriginal() {
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), SelectPicActivity.class).putExtra("selected_pic", new ArrayList<>())).setup().visible().get();
        for (int i = 1; i <= 11; i++) {
            tile(picker, i).findViewById(R.id.iv_check).performClick();
        }
        assertEquals("最多选择10张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(10/10)", text(picker, R.id.btn_comfirm));
        // The preview opens on picture 0. Its select clicks go: off (9 chosen), on (10), marked
        // original, off (9), on (10), so it moves to the end and is not original. Page 1, picture
        // 1, is then marked original.
        pick(picker, tile(picker, 1), SelectPicGalleryActivity.class, gallery -> {
            gallery.findViewById(R.id.btn_select).performClick();
            // Selected again after being marked original and deselected, it is not original.
            for (int id : new int[] {R.id.btn_select, R.id.btn_origin, R.id.btn_select, R.id.btn_select}) {
                gallery.findViewById(id).performClick();
            }
            ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
            gallery.findViewById(R.id.btn_origin).performClick();
            gallery.findViewById(R.id.btn_comfirm).performClick();
        });
        // Expected: pictures 1 to 9 with the first marked "+", then picture 0 last.
        List<String> expected = new ArrayList<>(pictures.subList(1, 10));
        expected.set(0, expected.get(0) + "+");
        expected.add(pictures.get(0));
        assertEquals(expected, result(picker));
    }

    @Test
    public void singlePickReturnsOnePictureOrACameraPhoto() throws Exception {
        // Without the selected_pic extra, tapping a tile returns that single picture; tile 2 is
        // picture 1.
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class).setup().visible().get();
        tile(picker, 2).performClick();
        assertEquals(pictures.subList(1, 2), result(picker));

        SelectPicActivity camera = Robolectric.buildActivity(SelectPicActivity.class).setup().visible().get();
        // Tile 0 starts the camera with an output file; a picture is copied there, and RESULT_OK
        // with no data makes the picker return that file's path.
        tile(camera, 0).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(pictures.get(0)).toPath(), photo.toPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(List.of(photo.getPath()), result(camera));
    }
}
