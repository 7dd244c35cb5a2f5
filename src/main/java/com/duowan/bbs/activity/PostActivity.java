/*
 * Lets a logged-in user write a new thread in the forum given by the fid extra, with a title, a
 * body, an optional photo, an emoji panel and further tool panels. The title and body are saved as
 * drafts while being edited and restored on open, and a cached image path is reloaded as a
 * thumbnail. Background threads report back through PostInitHandler for the forum setup and
 * through ActivityResultHandler for picture results. The static sCurrentActivity and sharedLayout
 * point at the newest instance from onCreate until onDestroy.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.EmojiAdapter;
import com.duowan.bbs.common.BitmapUtils;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.model.Attachment;
import com.duowan.bbs.model.PostDraft;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class PostActivity extends BaseActivity {

    private Context context;
    /**
     * Listeners are built when the activity is constructed, so one instance serves both the emoji
     * button and the face layout.
     */
    private View.OnClickListener emojiClickListener = new EmojiClickListener(this);
    private View.OnClickListener cameraClickListener = new CameraClickListener(this);
    private View.OnClickListener submitClickListener = new SubmitClickListener(this);
    private View.OnLongClickListener photoLongClickListener = new PhotoLongClickListener(this);
    FrameLayout toolbarFrame;
    ImageView faceButton;
    EditText contentEdit;
    EditText titleEdit;
    Spinner typeSpinner;
    Button submitButton;
    ImageView photoView;
    private ImageView cameraButton;
    /**
     * The picture file for this post; onCreate sets it from the cached image path.
     */
    File tempImageFile;
    String cachedTitle;
    String cachedContent;
    String cachedImageName;
    InputMethodManager inputMethodManager;
    private ImageView backButton;
    PostDraft pendingPost;
    int forumId;
    AppContext appContext;
    int typeId;
    Attachment attachment;
    int imageCount;
    ListAdapter faceAdapter;
    /**
     * Property keys under which the drafts of the title, the body and the image path are kept; the
     * constructor fixes them.
     */
    String titleDraftKey;
    String contentDraftKey;
    String imageDraftKey;
    ImageView emojiButton;
    private LinearLayout atLayout;
    private LinearLayout faceLayout;
    private LinearLayout picLayout;
    private LinearLayout mediaLayout;
    private LinearLayout locationLayout;
    private LinearLayout tagLayout;
    LinearLayout gridContainer;
    GridView faceGrid;
    private ImageView moreButton;
    /**
     * Static references to the newest instance and its shared layout. onDestroy clears them so the
     * finished activity is not kept reachable.
     */
    public static LinearLayout sharedLayout;
    public static Context sCurrentActivity;

    public PostActivity() {
        imageCount = 0;
        titleDraftKey = "temp_post_title";
        contentDraftKey = "temp_post_content";
        imageDraftKey = "temp_image";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = AppContext.getInstance();
        context = this;
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(this, "PostNewThread");
        // Without a login, the login screen opens and this activity finishes before any layout is
        // set, so none of the views below are looked up.
        if (!appContext.isLogin()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            this.startActivity(loginIntent);
            finish();
            return;
        }
        this.setContentView(R.layout.post_new_thread);
        this.inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = this.getIntent();
        // Missing fid and typeid extras default to 0.
        this.forumId = intent.getIntExtra("fid", 0);
        this.typeId = intent.getIntExtra("typeid", 0);
        PostActivity.sCurrentActivity = this;
        this.toolbarFrame = (FrameLayout)this.findViewById(R.id.post_toolbar_frame);
        this.backButton = (ImageView)this.findViewById(R.id.post_back);
        PostActivity.sharedLayout = (LinearLayout)this.findViewById(R.id.post_shared_layout);
        this.titleEdit = (EditText)this.findViewById(R.id.post_title);
        this.typeSpinner = (Spinner)this.findViewById(R.id.post_type);
        this.submitButton = (Button)this.findViewById(R.id.post_submit);
        this.contentEdit = (EditText)this.findViewById(R.id.post_content);
        this.cameraButton = (ImageView)this.findViewById(R.id.post_camera);
        this.photoView = (ImageView)this.findViewById(R.id.post_photo);
        this.emojiButton = (ImageView)this.findViewById(R.id.post_emoji);
        this.atLayout = (LinearLayout)this.findViewById(R.id.post_at);
        this.faceLayout = (LinearLayout)this.findViewById(R.id.post_face);
        this.picLayout = (LinearLayout)this.findViewById(R.id.post_pic);
        this.mediaLayout = (LinearLayout)this.findViewById(R.id.post_media);
        this.locationLayout = (LinearLayout)this.findViewById(R.id.post_location);
        this.tagLayout = (LinearLayout)this.findViewById(R.id.post_tag);
        this.gridContainer = (LinearLayout)this.findViewById(R.id.post_grid_container);
        this.moreButton = (ImageView)this.findViewById(R.id.post_more);
        this.backButton.setOnClickListener(UiHelper.createBackListener(this));
        this.photoView.setOnLongClickListener(this.photoLongClickListener);
        this.cameraButton.setOnClickListener(this.cameraClickListener);
        this.submitButton.setOnClickListener(this.submitClickListener);
        this.contentEdit.setOnClickListener(new ContentClickListener(this));
        this.moreButton.setOnClickListener(new MoreClickListener(this));
        // The watchers get the same draft keys that the restore calls below read from on the next
        // open.
        this.contentEdit.addTextChangedListener(UiHelper.createDraftWatcher(this, this.contentDraftKey));
        this.titleEdit.addTextChangedListener(UiHelper.createDraftWatcher(this, this.titleDraftKey));
        this.emojiButton.setOnClickListener(this.emojiClickListener);
        this.atLayout.setOnClickListener(new AtClickListener(this));
        this.faceLayout.setOnClickListener(this.emojiClickListener);
        this.tagLayout.setOnClickListener(new TagClickListener(this));
        this.locationLayout.setOnClickListener(new LocationClickListener(this));
        this.mediaLayout.setOnClickListener(new MediaClickListener(this));
        this.picLayout.setOnClickListener(new PicClickListener(this));
        // The constructor sets both keys, so both restores run.
        if (!StringUtils.isEmpty(this.contentDraftKey)) {
            UiHelper.restoreDraft(this, this.contentEdit, this.contentDraftKey);
        }
        if (!StringUtils.isEmpty(this.titleDraftKey)) {
            UiHelper.restoreDraft(this, this.titleEdit, this.titleDraftKey);
        }
        // A cached image path is shown only if it still decodes; the bitmap is requested at 100 by
        // 100 for the preview, and the file is kept for the post.
        String cachedImage = ((AppContext)this.getApplication()).getProperty(this.imageDraftKey);
        if (!StringUtils.isEmpty(cachedImage)) {
            Bitmap img = BitmapUtils.loadScaledBitmap(cachedImage, 100, 100);
            if (img != null) {
                this.tempImageFile = new File(cachedImage);
                this.photoView.setImageBitmap(img);
                this.photoView.setVisibility(View.VISIBLE);
            }
        }
        // Forum setup runs on a PostLoadThread for forumId and reports back through
        // PostInitHandler.
        PostInitHandler handler = new PostInitHandler(this);
        new PostLoadThread(this, this.forumId, handler).start();
        // The emoji grid starts on page 1. faceGrid must exist before the panel is toggled or
        // hidden.
        this.initFaceGrid(1);
    }

    @Override
    protected void onDestroy() {
        PostActivity.sCurrentActivity = null;
        PostActivity.sharedLayout = null;
        super.onDestroy();
    }

    /**
     * Lets code outside this class switch the emoji grid page, since initFaceGrid is private.
     */
    static void setupFaceGrid(PostActivity activity, int pageIndex) {
        activity.initFaceGrid(pageIndex);
    }

    /**
     * Each call makes a new EmojiAdapter for pageIndex and reattaches the item listener to the
     * same grid view.
     */
    private void initFaceGrid(int pageIndex) {
        this.faceAdapter = new EmojiAdapter(this, pageIndex);
        this.faceGrid = (GridView)this.findViewById(R.id.post_face_grid);
        this.faceGrid.setAdapter(this.faceAdapter);
        this.faceGrid.setOnItemClickListener(new FaceItemClickListener(this));
    }

    /**
     * Closes the panel. The closed icon matches night or day mode, and clearing the tag marks the
     * panel closed for toggleEmojiPanel.
     */
    final void hideEmojiPanel() {
        if (this.appContext.isNightMode()) {
            this.emojiButton.setImageResource(R.drawable.emoji_closed_night);
        } else {
            this.emojiButton.setImageResource(R.drawable.emoji_closed_day);
        }
        this.emojiButton.setTag(null);
        this.faceGrid.setVisibility(View.GONE);
        this.gridContainer.setVisibility(View.GONE);
    }

    // A null tag on the emoji button means the emoji panel is closed.
    static void toggleEmojiPanel(PostActivity activity) {
        // Opening hides the soft keyboard so the grid takes its place; closing shows the keyboard
        // for the body again.
        if (activity.emojiButton.getTag() == null) {
            activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
            if (activity.appContext.isNightMode()) {
                activity.emojiButton.setImageResource(R.drawable.emoji_open_night);
            } else {
                activity.emojiButton.setImageResource(R.drawable.emoji_open_day);
            }
            // Any non-null tag marks the panel open.
            activity.emojiButton.setTag(Integer.valueOf(1));
            activity.faceGrid.setVisibility(View.VISIBLE);
            activity.gridContainer.setVisibility(View.VISIBLE);
        } else {
            activity.inputMethodManager.showSoftInput(activity.contentEdit, 0);
            activity.hideEmojiPanel();
        }
    }

    /**
     * Lists the given choices under the picture_source title; OptionClickListener handles the
     * choice.
     */
    public final void showOptionsDialog(CharSequence[] items) {
        new AlertDialog.Builder(this).setTitle(R.string.picture_source).setIcon(android.R.drawable.ic_dialog_info).setItems(items, new OptionClickListener(this)).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used. Codes 0 and 1 go to an ActivityResultThread that
        // reports through ActivityResultHandler, code 33 inserts the selected friends as mentions,
        // and any other code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode != 0 && requestCode != 1) {
                if (requestCode == 33) {
                    // AppContext.formatMentions turns the friends map from the extra into mention
                    // text, which is inserted at the body's cursor rather than appended.
                    HashMap frds = (HashMap)data.getSerializableExtra("selectedFriends");
                    String mentions = AppContext.formatMentions(frds);
                    this.contentEdit.getText().insert(this.contentEdit.getSelectionStart(), mentions);
                }
            } else {
                ActivityResultHandler handler = new ActivityResultHandler(this);
                new ActivityResultThread(this, requestCode, data, handler).start();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public final void applyTheme() {
        ThemeManager.getInstance().styleBackButton(this.backButton);
        ThemeManager.getInstance().themeButtonBackground(this.submitButton);
        ThemeManager.getInstance().applyStyle(this.context, this.submitButton);
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(R.id.post_root));
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(R.id.header_title));
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(R.id.post_toolbar));
        ThemeManager.getInstance().applyStyle(this.context, this.titleEdit);
        ThemeManager.getInstance().applyStyle(this.context, this.contentEdit);
        // The camera, emoji and more buttons get the same styling as the back button.
        ThemeManager.getInstance().styleBackButton(this.cameraButton);
        ThemeManager.getInstance().styleBackButton(this.emojiButton);
        ThemeManager.getInstance().styleBackButton(this.moreButton);
    }
}
