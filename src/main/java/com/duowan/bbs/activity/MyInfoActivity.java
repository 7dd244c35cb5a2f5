/*
 * Shows the user's profile page when AppContext reports a login uid, and a guest panel when it
 * does not. onCreate binds the views and click listeners, then either shows the guest layout or
 * calls loadUserInfo. loadUserInfo opens a loading dialog, creates UserInfoHandler on the main
 * looper and starts UserInfoThread. The handler then fills in the name, group, score, counts and
 * push checkbox. onActivityResult and onResume compare the stored loggedIn and loginUid with
 * AppContext to decide whether to switch layouts and reload, so those two fields must match what
 * the page shows. applyTheme restyles the views through the ThemeManager singleton.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.model.UserInfo;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class MyInfoActivity extends BaseActivity {

    TextView textValue1;
    TextView textValue2;
    TextView textValue3;
    TextView textValue4;
    TextView textValue5;
    private View bindButton;
    private String sessionId;
    private Context context;
    private View backButton;
    /**
     * Read from the "isFromInner" extra and false by default. It decides whether the back button
     * is shown and what onBackPressed does.
     */
    private boolean fromInner;
    TextView textNotify1;
    TextView textNotify2;
    TextView textNotify3;
    TextView textNotify4;
    CheckBox checkNotify;
    private LinearLayout layoutAccount;
    LinearLayout layoutPrivacy;
    TextView textNotify5;
    ImageView avatarView;
    TextView nickView;
    TextView groupView;
    TextView scoreView;
    private View clickableRow;
    /**
     * The last profile delivered by UserInfoHandler. It stays null until the first successful
     * load.
     */
    UserInfo userInfo;
    /**
     * Recreated by every loadUserInfo call, so each reload gets a fresh handler bound to the main
     * looper.
     */
    Handler refreshHandler;
    /**
     * The uid seen at the last load, with 0 meaning no login. onResume compares it with AppContext
     * to notice an account switch.
     */
    int loginUid;
    AppContext appContext;
    
    private View.OnClickListener avatarClickListener = new AvatarProfileClickListener(this);
    private View.OnClickListener forumClickListener = new ForumClickListener(this);
    private View.OnClickListener threadClickListener = new ThreadClickListener(this);
    private View.OnClickListener bindClickListener = new BindClickListener(this);
    private View.OnClickListener settingsClickListener = new MyInfoSettingsClickListener(this);
    private View.OnClickListener profileClickListener = new ProfileClickListener(this);
    private View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);
    private View.OnClickListener messageClickListener = new MessageClickListener(this);
    private CompoundButton.OnCheckedChangeListener notifyCheckedListener = new NotifyCheckedListener(this);
    private View.OnClickListener rowClickListener = new RowClickListener(this);
    
    View layoutLogged;
    TextView textRow1;
    TextView textRow2;
    TextView textRow3;
    TextView textRow4;
    private ImageView avatarImage;
    /**
     * Replaced on every load and dismissed by UserInfoHandler whether the load succeeded or
     * failed.
     */
    LoadingDialog loadingDialog;
    LinearLayout layoutGuest;
    /**
     * Whether the page currently shows the logged-in layout. onResume pairs it with loginUid to
     * choose between the guest view and a reload.
     */
    private boolean loggedIn;
    private boolean needsRefresh;
    private View profileRow;
    private View settingsRow;
    private View threadsRow;
    private View forumRow;
    private View favoriteRow;
    private View messageRow;
    TextView textLabel1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        setContentView(R.layout.activity_myinfo);

        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(MyInfoActivity.this, "MyInfo");
        context = this;

        // getIntent is checked for null before the extra is read. Without the extra, fromInner
        // keeps its default of false.
        Intent intent = getIntent();
        if (intent != null) {
            fromInner = intent.getBooleanExtra("isFromInner", false);
        }

        backButton = findViewById(R.id.back_btn);
        // The back button appears only when the page was opened from inside the app. Otherwise it
        // is hidden and onBackPressed takes over navigation.
        if (fromInner) {
        	backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(UiHelper.createBackListener(this));
        } else {
        	backButton.setVisibility(View.GONE);
        }
        layoutLogged = findViewById(R.id.myinfo_logged);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nickView = (TextView) findViewById(R.id.user_nick);
        groupView = (TextView) findViewById(R.id.user_group);
        scoreView = (TextView) findViewById(R.id.user_score);
        clickableRow = findViewById(R.id.user_row);
        clickableRow.setOnClickListener(rowClickListener);
        
        avatarImage = (ImageView) findViewById(R.id.avatar_image);
        textRow1 = (TextView) findViewById(R.id.row_text1);
        textRow2 = (TextView) findViewById(R.id.row_text2);
        textRow3 = (TextView) findViewById(R.id.row_text3);
        textRow4 = (TextView) findViewById(R.id.row_text4);
        profileRow = findViewById(R.id.profile_row);
        favoriteRow = findViewById(R.id.favorite_row);
        forumRow = findViewById(R.id.forum);
        settingsRow = findViewById(R.id.settings_row);
        threadsRow = findViewById(R.id.threads_row);
        messageRow = findViewById(R.id.message_row);

        textLabel1 = (TextView) findViewById(R.id.nofity_label1);
        textValue1 = (TextView) findViewById(R.id.notify_value1);
        textValue2 = (TextView) findViewById(R.id.notify_value2);
        textValue3 = (TextView) findViewById(R.id.notify_value3);
        textValue4 = (TextView) findViewById(R.id.notify_value4);
        textValue5 = (TextView) findViewById(R.id.notify_value5);
        layoutGuest = (LinearLayout) findViewById(R.id.myinfo_guest);
        textNotify1 = (TextView) findViewById(R.id.nofity_text1);
        textNotify2 = (TextView) findViewById(R.id.nofity_text2);
        textNotify3 = (TextView) findViewById(R.id.nofity_text3);
        textNotify4 = (TextView) findViewById(R.id.nofity_text4);
        textNotify5 = (TextView) findViewById(R.id.nofity_text5);
        checkNotify = (CheckBox) findViewById(R.id.notify_check);
        layoutAccount = (LinearLayout) findViewById(R.id.account_layout);
        layoutPrivacy = (LinearLayout) findViewById(R.id.block_privacy);
        // Each listener object is created with the fields and holds this activity, so every one
        // exists before it is attached here.
        avatarImage.setOnClickListener(avatarClickListener);
        profileRow.setOnClickListener(profileClickListener);
        favoriteRow.setOnClickListener(favoriteClickListener);
        forumRow.setOnClickListener(forumClickListener);
        settingsRow.setOnClickListener(settingsClickListener);
        threadsRow.setOnClickListener(threadClickListener);
        messageRow.setOnClickListener(messageClickListener);
        // The listener is registered here, so a later setChecked call from UserInfoHandler also
        // reaches notifyCheckedListener whenever the state actually changes.
        checkNotify.setOnCheckedChangeListener(notifyCheckedListener);
        bindButton = findViewById(R.id.btn_bind);
        bindButton.setOnClickListener(bindClickListener);
        
        // A uid of 0 means no login, so only the guest layout is shown and nothing is loaded. Any
        // other value stores the session id and starts the profile load.
        loginUid = appContext.getLoginUid();
        if (loginUid == 0) {
            loggedIn = false;
            layoutGuest.setVisibility(View.VISIBLE);
            layoutLogged.setVisibility(View.GONE);
        } else {
            loggedIn = true;
            sessionId = appContext.getSessionId();
            loadUserInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode, so any child activity that returns
        // RESULT_OK triggers a reload. Other result codes are ignored.
        switch(resultCode) {
        case RESULT_OK:
            // the login is taken in here, so the resume that follows does not load a second time
            loggedIn = appContext.getLoginUid() > 0;
            loginUid = appContext.getLoginUid();
            // The layouts are swapped before loading so the logged-in views are visible when the
            // handler fills them.
            layoutGuest.setVisibility(View.GONE);
            layoutLogged.setVisibility(View.VISIBLE);
            loadUserInfo();
            needsRefresh = true;
            break;
        }
    }

    /**
     * Creates the handler before starting the thread, so the handler already exists when the
     * thread delivers its result. Each call starts another thread and shows another dialog; calls
     * are not merged.
     */
    final void loadUserInfo() {
    	loadingDialog = new LoadingDialog(this);
    	loadingDialog.show();
        refreshHandler = new UserInfoHandler(this);
        new UserInfoThread(this).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // First case: the page believed it was logged in, but AppContext now reports uid 0. It
        // falls back to the guest layout without loading.
        if (loggedIn && appContext.getLoginUid() == 0) {
            loggedIn = false;
            layoutGuest.setVisibility(View.VISIBLE);
            layoutLogged.setVisibility(View.GONE);
        } else if (!loggedIn && appContext.getLoginUid() > 0
                || loggedIn && loginUid != appContext.getLoginUid()
                || appContext.hasPendingChange() && AppContext.refreshPending) {
            // Because && binds tighter than ||, a reload happens in three cases. The page shows a
            // guest but AppContext now has a uid (false, 42), or the page is logged in but the uid
            // changed (42 stored, 57 now), or a change is pending while the static refreshPending
            // flag is set. Clearing the flag first means this activity does not act on it again
            // until it is set anew.
            AppContext.refreshPending = false;
            // loginUid and loggedIn are updated before loading, so the next onResume sees them as
            // matching and does not reload again.
            loginUid = appContext.getLoginUid();
            loggedIn = true;
            layoutGuest.setVisibility(View.GONE);
            layoutLogged.setVisibility(View.VISIBLE);
            loadUserInfo();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // When opened from inside the app, back behaves normally. Otherwise it opens the main
        // screen, and if openMain throws any exception the home screen is opened instead.
        if (fromInner) {
            super.onBackPressed();
        } else {
            try {
                UiHelper.openMain(this);
            } catch (Exception e) {
                UiHelper.openHome(this);
            }
        }
    }
    
    @Override
    public final void applyTheme() {
    	// Mixes cached fields with fresh findViewById lookups. The lookups cover views never
    	// stored in fields, such as the labels, dividers and section backgrounds.
    	ThemeManager themeManager = ThemeManager.getInstance();
    	themeManager.applyBackButton(backButton);
        themeManager.applyAvatarBorder(avatarImage);
        themeManager.applyAvatarShadow(avatarImage);
        themeManager.applyAvatarImage(avatarView);
        
    	themeManager.applyBackground(context, findViewById(R.id.myinfo_screen));
    	
    	themeManager.applyDivider(context, findViewById(R.id.btn_divider));
    	themeManager.applyBackground(context, findViewById(R.id.notify_logged));
    	themeManager.applyBackground(context, layoutGuest);
    	themeManager.applyTextColor(context, findViewById(R.id.myinfo_guest_hint));
    	themeManager.applyBackground(findViewById(R.id.btn_bind));
    	themeManager.applyTextColor(context, findViewById(R.id.btn_bind));
    	themeManager.applyDivider(context, findViewById(R.id.user_divider));
    	themeManager.applyTextColor(context, clickableRow);
    	themeManager.applyTextColor(context, findViewById(R.id.profile_text));
    	themeManager.applyTextColor(context, findViewById(R.id.favorite_text));
    	themeManager.applyTextColor(context, findViewById(R.id.thread_text));
    	themeManager.applyTextColor(context, findViewById(R.id.forum_text));
    	themeManager.applyTextColor(context, findViewById(R.id.message_text));
    	themeManager.applyTextColor(context, findViewById(R.id.settings_text));
    	themeManager.applyTextColor(context, findViewById(R.id.notify_label));
    	themeManager.applyTextColor(context, findViewById(R.id.nofity_text1));
    	themeManager.applyTextColor(context, findViewById(R.id.notify_label2));
    	themeManager.applyTextColor(context, findViewById(R.id.nofity_text2));
    	themeManager.applyTextColor(context, findViewById(R.id.notify_label3));
    	themeManager.applyTextColor(context, findViewById(R.id.nofity_text3));
    	themeManager.applyTextColor(context, findViewById(R.id.notify_label4));
    	themeManager.applyTextColor(context, findViewById(R.id.nofity_text4));
    	themeManager.applyTextColor(context, findViewById(R.id.notify_label5));
    	themeManager.applyTextColor(context, findViewById(R.id.nofity_text5));
    	// The user row that opens the profile gets the highlight and row style in addition to its
    	// text color.
    	themeManager.applyHighlight(clickableRow);
    	themeManager.applyRowStyle(context, clickableRow);
    	// Each navigation text view gets its own icon from the theme, matching the six rows that
    	// have click listeners.
    	themeManager.applyProfileIcon(context, findViewById(R.id.profile_text));
    	themeManager.applyFavoriteIcon(context, findViewById(R.id.favorite_text));
    	themeManager.applyThreadIcon(context, findViewById(R.id.thread_text));
    	themeManager.applyForumIcon(context, findViewById(R.id.forum_text));
    	themeManager.applyMessageIcon(context, findViewById(R.id.message_text));
    	themeManager.applySettingsIcon(context, findViewById(R.id.settings_text));
    	themeManager.applyTextColor(context, findViewById(R.id.row_label1));
    	themeManager.applyTextColor(context, findViewById(R.id.row_label2));
    	themeManager.applyTextColor(context, findViewById(R.id.row_label3));
    	themeManager.applyTextColor(context, findViewById(R.id.row_label4));
        themeManager.applyTextColor(context, textLabel1);
        themeManager.applyTextColor(context, textValue1);
        themeManager.applyTextColor(context, textValue2);
        themeManager.applyTextColor(context, textValue3);
        themeManager.applyTextColor(context, textValue4);
        themeManager.applyTextColor(context, textValue5);
        themeManager.applyCardBackground(context, findViewById(R.id.title_divider));
        themeManager.applyCardBackground(context, findViewById(R.id.row_divider1));
        themeManager.applyCardBackground(context, findViewById(R.id.row_divider2));
        themeManager.applyCardBackground(context, findViewById(R.id.row_divider3));
        // Row backgrounds go to the same six navigation rows wired to listeners in onCreate.
        themeManager.applyRowBackground(profileRow);
        themeManager.applyRowBackground(favoriteRow);
        themeManager.applyRowBackground(forumRow);
        themeManager.applyRowBackground(settingsRow);
        themeManager.applyRowBackground(threadsRow);
        themeManager.applyRowBackground(messageRow);
    }

    /**
     * On the main thread after UserInfoThread: the user's name, group, score, counts and unread
     * counts fill the page. UserInfoActivity has its own handler of this name.
     */
    static class UserInfoHandler extends Handler {
        /**
         * The handler keeps a direct reference to the activity and writes its fields and views
         * from handleMessage.
         */
        private final MyInfoActivity activity;

        UserInfoHandler(MyInfoActivity activity) {
            // Bound to the main looper so handleMessage can touch views no matter which thread
            // created the handler.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        /**
         * Success is signalled by what == 1, with a UserInfo in obj and two counts in arg1 and
         * arg2.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed before the status check, so it closes on failure as well as
            // on success.
            com.duowan.bbs.util.UiHelper.dismissDialog(activity.loadingDialog);
            // Any other what value shows the network toast and leaves both the page and userInfo
            // unchanged.
            if (msg.what != 1) {
                UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
                return;
            }
            UserInfo info = (UserInfo) msg.obj;
            activity.userInfo = info;
            // The avatar URL is built from the uid with the "middle" size. Universal Image Loader
            // then loads it into avatarView asynchronously.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                    com.duowan.bbs.util.AvatarUrl.build(info.getUid(), "middle"), activity.avatarView);
            activity.nickView.setText(info.getNickname());
            activity.groupView.setText(info.getGroupTitle());
            // Numbers go through String.valueOf because an int passed straight to setText would be
            // read as a string resource id.
            activity.scoreView.setText(String.valueOf(info.getCredits()));
            activity.textRow1.setText(String.valueOf(info.getThreads()));
            activity.textRow2.setText(String.valueOf(info.getPosts()));
            activity.textRow3.setText(String.valueOf(info.getFavourThreads()));
            activity.textRow4.setText(String.valueOf(info.getFollowedForums()));
            // arg1 and arg2 fill only the first two notify values. The other three are not set
            // here.
            activity.textValue1.setText(String.valueOf(msg.arg1));
            activity.textValue2.setText(String.valueOf(msg.arg2));
            // When this changes the checked state, it fires notifyCheckedListener, which was
            // registered in onCreate.
            activity.checkNotify.setChecked(activity.appContext.isPushEnabled());
        }
    }

    /** The favourites row: the user's favourite threads. ThreadList has its own listener of this name. */
    static class FavoriteClickListener implements View.OnClickListener {
        private final MyInfoActivity activity;

        FavoriteClickListener(MyInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reads the uid from AppContext at click time, not from the loginUid field, and passes
            // it as the "uid" extra.
            activity.startActivity(new Intent(activity, MyFavourThread.class).putExtra("uid", activity.appContext.getLoginUid()));
        }
    }
}
