package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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

/**
 * Compose screen for a new thread. Title, content and image path are kept as drafts in preferences
 * under fixed keys, so a draft comes back in any forum.
 */
public class PostActivity extends BaseActivity {

    private Context context;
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
        // Window features must be requested before setContentView, as the platform requires.
        requestWindowFeature(1);
        appContext = AppContext.getInstance();
        context = this;
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(this, "PostNewThread");
        // Without a login, the login screen is started and onCreate returns before any view or
        // listener is bound.
        if (!appContext.isLogin()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            this.startActivity(loginIntent);
            finish();
            return;
        }
        this.setContentView(2130903047);
        this.inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
        Intent intent = this.getIntent();
        this.forumId = intent.getIntExtra("fid", 0);
        this.typeId = intent.getIntExtra("typeid", 0);
        // This static reference is cleared in onDestroy so it never points at a destroyed
        // activity.
        PostActivity.sCurrentActivity = this;
        this.toolbarFrame = (FrameLayout)this.findViewById(2131099702);
        this.backButton = (ImageView)this.findViewById(2131099720);
        PostActivity.sharedLayout = (LinearLayout)this.findViewById(2131099722);
        this.titleEdit = (EditText)this.findViewById(2131099723);
        this.typeSpinner = (Spinner)this.findViewById(2131099725);
        this.submitButton = (Button)this.findViewById(2131099721);
        this.contentEdit = (EditText)this.findViewById(2131099724);
        this.cameraButton = (ImageView)this.findViewById(2131099727);
        this.photoView = (ImageView)this.findViewById(2131099726);
        this.emojiButton = (ImageView)this.findViewById(2131099728);
        this.atLayout = (LinearLayout)this.findViewById(2131099714);
        this.faceLayout = (LinearLayout)this.findViewById(2131099715);
        this.picLayout = (LinearLayout)this.findViewById(2131099719);
        this.mediaLayout = (LinearLayout)this.findViewById(2131099718);
        this.locationLayout = (LinearLayout)this.findViewById(2131099717);
        this.tagLayout = (LinearLayout)this.findViewById(2131099716);
        this.gridContainer = (LinearLayout)this.findViewById(2131099713);
        this.moreButton = (ImageView)this.findViewById(2131099729);
        this.backButton.setOnClickListener(UiHelper.createBackListener(this));
        this.photoView.setOnLongClickListener(this.photoLongClickListener);
        this.cameraButton.setOnClickListener(this.cameraClickListener);
        this.submitButton.setOnClickListener(this.submitClickListener);
        this.contentEdit.setOnClickListener(new ContentClickListener(this));
        this.moreButton.setOnClickListener(new MoreClickListener(this));
        // The watchers are attached before the drafts are restored, so restoring writes the same
        // text straight back under its key.
        this.contentEdit.addTextChangedListener(UiHelper.createDraftWatcher(this, this.contentDraftKey));
        this.titleEdit.addTextChangedListener(UiHelper.createDraftWatcher(this, this.titleDraftKey));
        this.emojiButton.setOnClickListener(this.emojiClickListener);
        this.atLayout.setOnClickListener(new AtClickListener(this));
        this.faceLayout.setOnClickListener(this.emojiClickListener);
        this.tagLayout.setOnClickListener(new TagClickListener(this));
        this.locationLayout.setOnClickListener(new LocationClickListener(this));
        this.mediaLayout.setOnClickListener(new MediaClickListener(this));
        this.picLayout.setOnClickListener(new PicClickListener(this));
        if (!StringUtils.isEmpty(this.contentDraftKey)) {
            UiHelper.restoreDraft(this, this.contentEdit, this.contentDraftKey);
        }
        if (!StringUtils.isEmpty(this.titleDraftKey)) {
            UiHelper.restoreDraft(this, this.titleEdit, this.titleDraftKey);
        }
        // The cached image is restored only if it decodes, scaled within 100 by 100. Otherwise
        // tempImageFile stays null and the photo stays hidden.
        String cachedImage = ((AppContext)this.getApplication()).getProperty(this.imageDraftKey);
        if (!StringUtils.isEmpty(cachedImage)) {
            Bitmap img = BitmapUtils.loadScaledBitmap(cachedImage, 100, 100);
            if (img != null) {
                this.tempImageFile = new File(cachedImage);
                this.photoView.setImageBitmap(img);
                this.photoView.setVisibility(0);
            }
        }
        int forumId = this.forumId;
        PostInitHandler handler = new PostInitHandler(this);
        // Forum data loads on a background thread and its results arrive through PostInitHandler.
        new PostLoadThread(this, forumId, handler).start();
        // The emoji grid starts on page 1; setupFaceGrid switches pages by rebuilding the adapter.
        this.initFaceGrid(1);
    }

    @Override
    protected void onDestroy() {
        PostActivity.sCurrentActivity = null;
        PostActivity.sharedLayout = null;
        super.onDestroy();
    }

    static void setupFaceGrid(PostActivity activity, int pageIndex) {
        activity.initFaceGrid(pageIndex);
    }

    private void initFaceGrid(int pageIndex) {
        this.faceAdapter = new EmojiAdapter(this, pageIndex);
        this.faceGrid = (GridView)this.findViewById(2131099730);
        this.faceGrid.setAdapter(this.faceAdapter);
        this.faceGrid.setOnItemClickListener(new FaceItemClickListener(this));
    }

    /**
     * Clearing the tag marks the panel closed, so the next toggle opens it again. The icon follows
     * night mode.
     */
    final void hideEmojiPanel() {
        if (this.appContext.isNightMode()) {
            this.emojiButton.setImageResource(2130837596);
        } else {
            this.emojiButton.setImageResource(2130837595);
        }
        this.emojiButton.setTag(null);
        this.faceGrid.setVisibility(8);
        this.gridContainer.setVisibility(8);
    }

    // A null tag on the emoji button means the emoji panel is closed.
    static void toggleEmojiPanel(PostActivity activity) {
        if (activity.emojiButton.getTag() == null) {
            // Opening the panel hides the keyboard and closing it shows the keyboard again, so the
            // toggle never leaves both up.
            activity.inputMethodManager.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
            if (activity.appContext.isNightMode()) {
                activity.emojiButton.setImageResource(2130837965);
            } else {
                activity.emojiButton.setImageResource(2130837964);
            }
            activity.emojiButton.setTag(Integer.valueOf(1));
            activity.faceGrid.setVisibility(0);
            activity.gridContainer.setVisibility(0);
        } else {
            activity.inputMethodManager.showSoftInput(activity.contentEdit, 0);
            activity.hideEmojiPanel();
        }
    }

    public final void showOptionsDialog(CharSequence[] items) {
        new AlertDialog.Builder(this).setTitle(2131230803).setIcon(android.R.drawable.ic_dialog_info).setItems(items, new OptionClickListener(this)).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Request codes 0 and 1 are processed on a background
        // thread, 33 inserts the chosen friends as mentions, and other codes are ignored.
        if (resultCode == -1) {
            if (requestCode != 0 && requestCode != 1) {
                if (requestCode == 33) {
                    HashMap frds = (HashMap)data.getSerializableExtra("selectedFriends");
                    String str = AppContext.formatMentions(frds);
                    // Mentions are inserted at the cursor position rather than appended.
                    this.contentEdit.getText().insert(this.contentEdit.getSelectionStart(), str);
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
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(2131099673));
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(2131099705));
        ThemeManager.getInstance().applyBackground(this.context, this.findViewById(2131099707));
        ThemeManager.getInstance().applyStyle(this.context, this.titleEdit);
        ThemeManager.getInstance().applyStyle(this.context, this.contentEdit);
        ThemeManager.getInstance().styleBackButton(this.cameraButton);
        ThemeManager.getInstance().styleBackButton(this.emojiButton);
        ThemeManager.getInstance().styleBackButton(this.moreButton);
    }
}
