/*
 * Shows a forum user's profile page, either the signed-in user's own page (uid 0 or their own id)
 * or another user's page with follow and message actions. onViewCreated reads the uid, adapts the
 * layout through updateViewsForUser, and calls ForumApi.getUserProfile. The results come back as
 * EventBus events, and the onEventMainThread handlers filter them by uid before binding. The
 * profile field holds the last successful reply and is shared by the binders and the click
 * handlers. The avatar is fetched separately through the Fresco pipeline, and a blurred,
 * downscaled copy of it becomes the cover background. Clicks open other screens and report an
 * analytics event tagged with the viewed user's id.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.event.AttentionResultEvent;
import com.duowan.bbs.event.ProfileDataChangedEvent;
import com.duowan.bbs.event.UnreadCountEvent;
import com.duowan.bbs.event.UserInfoEvent;
import com.duowan.bbs.event.UserProfileEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserChangedEvent;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.FastBlur;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single click listener serves every interactive view, including the avatar popup's buttons, and
 * dispatches on view id.
 */
public class UserCenterFragment extends BaseFragment {
    private View container;
    private LoadDataStateView stateView;
    private SwipeRefreshLayout refreshLayout;

    private View backButton, editButton;
    private Button followButton;

    private View infoRow, avatarFrame, signatureRow;
    private ImageView coverImage;
    private SimpleDraweeView avatarImage;
    private TextView nicknameView, locationView, ageView, signatureView;
    private ImageView genderImage, groupImage, ruanmeiImage;
    private TextView jifenView, moneyView, honorView, duowancaoView;

    private View fansRow, followersRow, collectionsRow,
        signRow, messagesRow, forumsRow, postsRow;
    private TextView fansCountView, followersCountView, collectionsCountView,
        messagesCountView, postCountView;
    private View followersDivider, signDivider;
    private TextView fansTitleView, followersTitleView;

    private TextView forumCountView, myForumView, nonPostsView;
    private LinearLayout postsList;
    private TextView postTitleView;
    private View tipView;

    private View settingRow, changeUserRow, nightRow, sendMsgRow;
    private ToggleButton nightToggle;

    /**
     * Set only in onViewCreated. 0 means the signed-in user's own page, and any positive value
     * that differs from the current user's id means another user's page.
     */
    private int uid;
    /**
     * Stays null until a UserProfileEvent succeeds with a non-null space. The binders, the click
     * handlers and the follow/signature event handlers read it afterwards.
     */
    private GetUserProfileVar.UserProfile profile;

    /**
     * Replaced on every follow click and dismissed by the next SubscribeUserEvent, whichever user
     * that event is for.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Built on the first avatar click and reused after that; toggleAvatarPopup only shows or
     * dismisses it again.
     */
    private PopupWindow popupWindow;
    private View popupView;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * The uid is stored under the key read back in onViewCreated(View, Bundle). Passing the
     * signed-in user's own uid still gives the own-profile layout, because every "other user" check
     * also compares against CurrentUserHolder.
     */
    public static UserCenterFragment newInstanceForUid(int uid) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.duowan.bbs.UID", uid);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the retry and swipe-to-refresh actions to a network-first reload (cacheFirst false)
     * and routes every clickable view to clickListener. Visibility is left to updateViewsForUser,
     * which needs uid and therefore runs later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment, container, false);
        stateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        stateView.setOnRetryListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry() {
                loadProfile(false);
            }
        });
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile(false);
            }
        });

        this.container = view.findViewById(R.id.ll_container);
        backButton = view.findViewById(R.id.iv_back);
        editButton = view.findViewById(R.id.btn_edit);
        followButton = (Button) view.findViewById(R.id.btn_follow);

        infoRow = view.findViewById(R.id.rl_info);
        avatarFrame = view.findViewById(R.id.fl_avatar);
        signatureRow = view.findViewById(R.id.rl_signature);
        coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        avatarImage = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        genderImage = (ImageView) view.findViewById(R.id.iv_gender);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        groupImage = (ImageView) view.findViewById(R.id.iv_group);
        ruanmeiImage = (ImageView) view.findViewById(R.id.iv_ruanmei);
        ageView = (TextView) view.findViewById(R.id.tv_age);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        jifenView = (TextView) view.findViewById(R.id.tv_jifen);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
        honorView = (TextView) view.findViewById(R.id.tv_honor);
        duowancaoView = (TextView) view.findViewById(R.id.tv_duowancao);
        signatureView = (TextView) view.findViewById(R.id.tv_signature);

        fansRow = view.findViewById(R.id.rl_my_fans);
        fansTitleView = (TextView) view.findViewById(R.id.tv_fans_title);
        fansCountView = (TextView) view.findViewById(R.id.tv_fans_count);

        followersRow = view.findViewById(R.id.rl_my_followers);
        followersTitleView = (TextView) view.findViewById(R.id.tv_followers_title);
        followersCountView = (TextView) view.findViewById(R.id.tv_followers_count);
        followersDivider = view.findViewById(R.id.followers_divider);

        collectionsRow = view.findViewById(R.id.rl_my_collections);
        collectionsCountView = (TextView) view.findViewById(R.id.tv_collections_count);

        signRow = view.findViewById(R.id.rl_my_sign);
        signDivider = view.findViewById(R.id.sign_divider);

        messagesRow = view.findViewById(R.id.rl_my_messages);
        messagesCountView = (TextView) view.findViewById(R.id.tv_messages_count);

        tipView = view.findViewById(R.id.tip_view);
        tipView.setOnClickListener(clickListener);

        forumsRow = view.findViewById(R.id.rl_my_forums);
        forumCountView = (TextView) view.findViewById(R.id.tv_forum_count);
        myForumView = (TextView) view.findViewById(R.id.tv_my_forum);

        postsRow = view.findViewById(R.id.rl_my_posts);
        postTitleView = (TextView) view.findViewById(R.id.tv_post_title);
        postCountView = (TextView) view.findViewById(R.id.tv_post_count);
        postsList = (LinearLayout) view.findViewById(R.id.ll_posts_list);
        nonPostsView = (TextView) view.findViewById(R.id.tv_non_posts);

        settingRow = view.findViewById(R.id.rl_setting);
        changeUserRow = view.findViewById(R.id.rl_change_user);
        nightRow = view.findViewById(R.id.rl_night);
        nightToggle = (ToggleButton) view.findViewById(R.id.btn_night);
        sendMsgRow = view.findViewById(R.id.ll_send_msg);

        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        avatarFrame.setOnClickListener(clickListener);
        fansRow.setOnClickListener(clickListener);
        followersRow.setOnClickListener(clickListener);
        collectionsRow.setOnClickListener(clickListener);
        signRow.setOnClickListener(clickListener);
        messagesRow.setOnClickListener(clickListener);
        forumsRow.setOnClickListener(clickListener);
        postsRow.setOnClickListener(clickListener);
        settingRow.setOnClickListener(clickListener);
        changeUserRow.setOnClickListener(clickListener);
        nightToggle.setOnClickListener(clickListener);
        sendMsgRow.setOnClickListener(clickListener);

        // The placeholder blur is queued for the first pre-draw, so the cover has a background
        // before any avatar arrives.
        setupCoverBlur();
        return view;
    }

    /**
     * The test "uid > 0 and not the current user's id" picks the other-user layout. That layout
     * uses the shorter info height, shows follow and send-message, hides the own-account rows, and
     * makes the fans/followers rows and avatar non-clickable. Any other uid, including 0, gets the
     * own-page layout. Within it, the embedded flag swaps sign-in/setting/account rows for a back
     * button and the messages row.
     */
    private void updateViewsForUser() {
        if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
            infoRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.user_center_info_height)));
            backButton.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            sendMsgRow.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);

            collectionsRow.setVisibility(View.GONE);
            signRow.setVisibility(View.GONE);
            messagesRow.setVisibility(View.GONE);
            settingRow.setVisibility(View.GONE);
            changeUserRow.setVisibility(View.GONE);
            nightRow.setVisibility(View.GONE);

            avatarFrame.setClickable(false);
            signatureRow.setClickable(false);

            fansRow.setClickable(false);
            followersRow.setClickable(false);

            fansCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followersCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            fansTitleView.setText(getString(R.string.ta_fans));
            followersTitleView.setText(getString(R.string.ta_followers));

            // Bottom padding of one item height keeps the last rows clear of the send-message row,
            // which only this layout shows.
            container.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.personal_center_item3_height));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) followersDivider.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        } else {
            // Only the non-embedded branch zeroes the sign divider's margins, because the sign row
            // is visible only there.
            if (AppContext.getInstance().isEmbedded()) {
                backButton.setVisibility(View.VISIBLE);
                signRow.setVisibility(View.GONE);
                messagesRow.setVisibility(View.VISIBLE);
                settingRow.setVisibility(View.GONE);
                changeUserRow.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.GONE);
                signRow.setVisibility(View.VISIBLE);
                messagesRow.setVisibility(View.GONE);
                settingRow.setVisibility(View.VISIBLE);
                changeUserRow.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) signDivider.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
            }

            infoRow.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.personal_center_info_height)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every onEventMainThread handler depends on this registration, and onDestroyView() undoes
        // it. The handlers still check getActivity() for null, because events can arrive once
        // getActivity() returns null.
        EventBus.getDefault().register(this);

        // Missing arguments, as from newInstance(), fall back to 0, the own-page case.
        if (getArguments() != null && getArguments().containsKey("com.duowan.bbs.UID")) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        } else {
            uid = 0;
        }
        updateViewsForUser();
        // Load state 1 is shown before the first request. Here cacheFirst is true, so the first
        // reply may come from cache, while later reloads all pass false.
        setLoadState(1);
        loadProfile(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Request 1001 takes only the first selected image. Its path is passed to
     * ForumApi.updateAvatar, and the UserInfoEvent handler reloads the avatar once a request that
     * carried an avatar succeeds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ImageItem> imageItems = (ArrayList) data.getSerializableExtra("selected_pic");
            if (imageItems != null && imageItems.size() > 0) {
                ImageItem item = imageItems.get(0);
                ForumApi.updateAvatar(null, item.path);
            }
        }

        // Request code 1 is used for both the login screen and the account manager. If the user
        // comes back still logged out, MainActivity switches to the square tab instead of leaving
        // this page in its logged-out state.
        if (requestCode == 1) {
            if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectSquareTab();
                }
            }
        }
    }

    /**
     * Shows the sum of chat and notice counts, for example 2 + 3 gives "5". A sum of zero or below
     * shows "0". This handler does not check getActivity().
     */
    public void onEventMainThread(UnreadCountEvent event) {
        if (event.chatCount + event.noticeCount > 0) {
            messagesCountView.setText(String.valueOf(event.chatCount + event.noticeCount));
        } else {
            messagesCountView.setText(String.valueOf(0));
        }
    }

    /**
     * Any profile reply stops the refresh spinner. Only replies whose request uid equals this
     * page's uid change the state, so a reply for another page leaves it alone.
     */
    public void onEventMainThread(UserProfileEvent event) {
        if (getActivity() == null) {
            return;
        }

        refreshLayout.setRefreshing(false);
        if (uid != event.req.uid) {
            return;
        }

        // Starts from the current state, so a failed refresh after content was shown keeps state 2
        // and the old data. Only a failure during state 1 turns into state 4.
        int state = stateView.getLoadDataState();
        if (event.isSuccess()) {
            profile = event.rsp.Variables.space;
            if (profile != null) {
                // State 2 makes refreshLayout visible in setLoadState. A successful reply without
                // a space becomes state 3, which hides it.
                state = 2;
                updateAll();
            } else {
                state = 3;
            }
        } else {
            if (state == 1) {
                state = 4;
            }
            // A reply flagged as needing login opens the login screen with request code 1, which
            // onActivityResult handles.
            if (event.rsp != null && event.rsp.needLogin()) {
                Intent loginIntent = LoginManager.createLoginIntent(getActivity());
                startActivityForResult(loginIntent, 1);
            }
        }
        setLoadState(state);

        // Runs after every profile reply, whether it succeeded or failed.
        showTipIfNeeded();
    }

    public void onEventMainThread(UserInfoEvent event) {
        if (getActivity() == null) {
            return;
        }

        // Only the own page reacts: uid 0, or a logged-in user viewing their own uid.
        if (uid == 0 || (CurrentUserHolder.getCurrentUser().isLoggedIn() && uid == CurrentUserHolder.getCurrentUser().getUserId())) {
            if (event.isSuccess()) {
                if (!TextUtils.isEmpty(event.req.avatar)) {
                    loadAvatar();
                }
                if (!TextUtils.isEmpty(event.req.signature)) {
                    // profile.signature takes the new text too: bindProfile puts that field into
                    // signatureView, so both must stay in step.
                    profile.signature = event.req.signature;
                    signatureView.setText(event.req.signature);
                }
            } else if (event.req.signature == null) {
                // Failure toasts appear only for requests without a signature, such as the avatar
                // update. The server message is preferred, and a fixed text is the fallback.
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(getActivity(), "修改失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Dismisses the progress dialog before any filtering, so a reply for a different uid still
     * closes it.
     */
    public void onEventMainThread(SubscribeUserEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (event.req.uid != uid) {
            return;
        }
        // The signed-in user's own id is ignored here, so following oneself never changes this
        // page.
        if (event.req.uid == CurrentUserHolder.getCurrentUser().getUserId()) {
            return;
        }
        if (event.isSuccess()) {
            // The request's action string decides the outcome: "on" marks the user as followed and
            // sets the button to unfollow. Any other value, such as "del" from the click handler,
            // marks them as not followed. Updating profile.is_subscribe matters because the next
            // follow click reads it to choose the action.
            if (event.req.isSubscribe.equals("on")) {
                ToastUtil.makeText(getActivity(), R.string.attention_success,
                    R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                profile.is_subscribe = 1;
                followButton.setText(getString(R.string.un_follow));
            } else {
                ToastUtil.makeText(getActivity(), R.string.attention_cancel_success,
                    R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                profile.is_subscribe = 0;
                followButton.setText(getString(R.string.follow));
            }
        } else {
            if (event.rsp != null && event.rsp.needLogin()) {
                Intent loginIntent = LoginManager.createLoginIntent(getActivity());
                startActivityForResult(loginIntent, 1);
            } else {
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed,
                        Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeText(getActivity(), R.string.attention_failed,
                        R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * An account change resets the page. A logged-in account reloads from the network under state
     * 1, and a logged-out one shows state 4. The scroll container, if present, is then scrolled
     * back to the top.
     */
    public void onEventMainThread(UserChangedEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event.account.isLoggedIn()) {
            setLoadState(1);
            loadProfile(false);
        } else {
            setLoadState(4);
        }

        View sv = getView().findViewById(R.id.sv_container);
        if (sv != null) {
            sv.scrollTo(0, 0);
        }
    }

    /**
     * A successful profile change anywhere triggers a network reload, so counts and text reflect
     * the server.
     */
    public void onEventMainThread(ProfileDataChangedEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event.isSuccess()) {
            loadProfile(false);
        }
    }

    public void onEventMainThread(AttentionResultEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event.isSuccess()) {
            loadProfile(false);
        }
    }

    /**
     * Only state 2 shows the refreshable content. Every other state hides it and leaves stateView
     * to render that state.
     */
    private void setLoadState(int state) {
        switch (state) {
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                refreshLayout.setVisibility(View.GONE);
                break;
        }

        stateView.setState(state);
    }

    /**
     * The reply is delivered as a UserProfileEvent rather than returned, so every caller relies on
     * the registered handler.
     */
    private void loadProfile(boolean cacheFirst) {
        ForumApi.getUserProfile(uid, cacheFirst);
    }

    /**
     * Both binders read profile and assume it is non-null. The only caller runs them after a
     * successful reply with a space.
     */
    private void updateAll() {
        bindForumsAndPosts();
        bindProfile();
    }

    /**
     * Fills the header from profile. The avatar is loaded asynchronously and everything else is
     * set synchronously.
     */
    private void bindProfile() {
        loadAvatar();
        nicknameView.setText(profile.username);

        // The badge drawable is looked up by name, for example groupid 3 gives "group3".
        // getIdentifier returns 0 when no such drawable exists, and the badge is then hidden.
        int resId = getResources().getIdentifier(String.format("group%d", profile.groupid),
            "drawable", getContext().getPackageName());
        if (resId > 0) {
            groupImage.setImageResource(resId);
            groupImage.setVisibility(View.VISIBLE);
        } else {
            groupImage.setVisibility(View.GONE);
        }

        ruanmeiImage.setVisibility(profile.vcat_id == 1 ? View.VISIBLE : View.GONE);
        ageView.setText(getString(R.string.my_age, new Object[]{profile.age}));
        signatureView.setText(profile.signature);
        // Gender 1 and 2 pick the male and female icons. 0 and any other value hide the icon.
        if (profile.gender == 0) {
            genderImage.setVisibility(View.GONE);
        } else {
            genderImage.setVisibility(View.VISIBLE);
            if (profile.gender == 1) {
                genderImage.setImageResource(R.drawable.ico_male);
            } else if (profile.gender == 2) {
                genderImage.setImageResource(R.drawable.ico_female);
            } else {
                genderImage.setVisibility(View.GONE);
            }
        }

        // The follow button text is set only on another user's page, from is_subscribe, where 1
        // means already followed.
        if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
            if (profile.is_subscribe == 1) {
                followButton.setText(getString(R.string.un_follow));
            } else {
                followButton.setText(getString(R.string.follow));
            }
        }

        jifenView.setText(profile.extcredits8 + "");
        moneyView.setText(profile.extcredits1 + "");
        honorView.setText(profile.extcredits2 + "");
        duowancaoView.setText(profile.extcredits4 + "");

        fansCountView.setText(profile.follower + "");
        followersCountView.setText(profile.following + "");
        // The collections count is written only on the own page, the only layout where that row is
        // visible.
        if (uid == 0 || (CurrentUserHolder.getCurrentUser().isLoggedIn() && uid == CurrentUserHolder.getCurrentUser().getUserId())) {
            collectionsCountView.setText(profile.favour_thread_num + "");
        }
    }

    /**
     * Does nothing before the first successful profile, which is why the UserInfoEvent handler can
     * call it safely early on.
     */
    private void loadAvatar() {
        if (profile == null) {
            return;
        }

        // The current time in milliseconds is appended as a query parameter, so each call builds a
        // distinct URL and a changed avatar is not served from the pipeline's cache. For uid 0 the
        // refresh call uses the signed-in user's id instead.
        String url = AvatarUrl.build(profile.uid, "big") + "?time=" + System.currentTimeMillis();
        if (uid == 0) {
            AppContext.getInstance().refreshAvatar(CurrentUserHolder.getCurrentUser().getUserId());
        } else {
            AppContext.getInstance().refreshAvatar(uid);
        }

        // Results are delivered on the UI thread through UiThreadImmediateExecutorService, so the
        // subscriber can touch views directly.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null)
            .subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>() {
            @Override
            public void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                // Intermediate results are skipped, and only the final image is used.
                if (!dataSource.isFinished()) {
                    return;
                }

                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = dataSource.getResult();
                try {
                    // A reply that arrives after getActivity() returns null is dropped without
                    // touching views.
                    if (getActivity() == null) {
                        return;
                    }

                    Bitmap bitmap = null;
                    if (imageReference != null) {
                        com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                        if (image instanceof com.facebook.imagepipeline.image.CloseableBitmap) {
                            Bitmap source = ((com.facebook.imagepipeline.image.CloseableBitmap) image).getUnderlyingBitmap();
                            // A static bitmap is used as is. An animated image contributes its
                            // first frame, rendered into a new ARGB_8888 bitmap of the frame's
                            // size. Any other image type leaves bitmap null.
                            bitmap = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), false);
                        } else if (image instanceof com.facebook.imagepipeline.image.CloseableAnimatedImage) {
                            // Animated avatar: render its first frame
                            AnimatedImage animatedImage = ((com.facebook.imagepipeline.image.CloseableAnimatedImage) image).getImage();
                            if (animatedImage != null && animatedImage.getFrameCount() > 0) {
                                AnimatedImageFrame frame = animatedImage.getFrame(0);
                                if (frame != null) {
                                    bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                                    frame.renderFrame(frame.getWidth(), frame.getHeight(), bitmap);
                                }
                            }
                        }
                    }
                    onBitmapLoaded(bitmap);
                } finally {
                    // Closed in finally, so the pipeline's reference is released on every path,
                    // including the early return when getActivity() is null.
                    com.facebook.common.references.CloseableReference.closeSafely(imageReference);
                }
            }

            // A decoded bitmap becomes both the avatar and the blurred cover. A null bitmap leaves
            // the avatar as it was and blurs the placeholder onto the cover instead.
            protected void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    ((com.facebook.drawee.generic.GenericDraweeHierarchy) avatarImage.getHierarchy())
                        .setImage(new BitmapDrawable(getResources(), bitmap), 1.0f, false);
                    setBlurredBackground(bitmap, coverImage);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_placehodler);
                    setBlurredBackground(bitmap, coverImage);
                }
            }

            // A failed fetch changes nothing, so the avatar and cover keep what they last showed.
            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
            }
        }, com.facebook.common.executors.UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Downscales to 1/32 of screen width and 1/32 of the header height for the current layout
     * before blurring with radius 5. For example, a 1080 px wide screen gives a 33 px wide bitmap,
     * and the cover view stretches it back up, which keeps the blur cheap. The elapsed time is
     * printed to standard output.
     */
    @TargetApi(16)
    private void setBlurredBackground(Bitmap bitmap, final ImageView imageView) {
        long startMillis = System.currentTimeMillis();
        final Bitmap blurredBitmap = FastBlur.blur(Bitmap.createScaledBitmap(bitmap,
            (int) (getResources().getDisplayMetrics().widthPixels / 32.0f),
            uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId() ? (int) (getResources().getDimensionPixelSize(R.dimen.user_center_info_height) / 32.0f)
            : (int) (getResources().getDimensionPixelSize(R.dimen.personal_center_info_height) / 32.0f), true), 5, true);
        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBitmap));
        } else {
            imageView.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
        }
        System.out.println((System.currentTimeMillis() - startMillis) + "ms");
    }

    private void setupCoverBlur() {
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_placehodler);
        coverImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the placeholder blur runs once and later
                // redraws do not overwrite the avatar blur.
                coverImage.getViewTreeObserver().removeOnPreDrawListener(this);
                setBlurredBackground(defaultBitmap, coverImage);
                return true;
            }
        });
    }

    /**
     * Posts are bound before the header, and both read the same profile object.
     */
    private void bindForumsAndPosts() {
        forumCountView.setText(profile.attention_forums_num + "");
        List<String> forums = profile.attention_forums;
        // Followed forum names are joined one per line with no trailing newline, for example
        // ["A","B","C"] gives "A\nB\nC". An empty or missing list shows a placeholder, worded for
        // the own page or for another user's page.
        if (forums != null && forums.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < forums.size(); i++) {
                sb.append(forums.get(i));
                if (i != forums.size() - 1) {
                    sb.append("\n");
                }
            }
            myForumView.setText(sb.toString());
        } else {
            if (uid == 0 || (CurrentUserHolder.getCurrentUser().isLoggedIn() && uid == CurrentUserHolder.getCurrentUser().getUserId())) {
                myForumView.setText(getString(R.string.non_forum));
            } else {
                myForumView.setText(getString(R.string.ta_non_forum));
            }
        }

        postCountView.setText(profile.threads + "");
        // The threads count decides between the list and the "no posts" text. threads_list only
        // supplies the rows.
        if (profile.threads > 0) {
            postsList.setVisibility(View.VISIBLE);
            nonPostsView.setVisibility(View.GONE);
            // Old rows are removed before rebuilding, so a refresh never appends duplicates.
            postsList.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            List<GetUserProfileVar.UserThreadItem> list = profile.threads_list;
            // A positive count with an empty or missing list returns here, leaving the list
            // visible but with no rows.
            if (list == null || list.size() <= 0) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                GetUserProfileVar.UserThreadItem threadItem = list.get(i);
                View row = inflater.inflate(R.layout.user_center_post_item, postsList, false);
                TextView titleView = (TextView) row.findViewById(R.id.tv_post_title);
                titleView.setText(threadItem.subject);

                TextView contentView = (TextView) row.findViewById(R.id.tv_post_content);
                if (!TextUtils.isEmpty(threadItem.summary)) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(threadItem.summary);
                } else {
                    contentView.setVisibility(View.GONE);
                }
                // The last row hides its divider, so the list ends without a trailing line.
                if (i == list.size() - 1) {
                    row.findViewById(R.id.divider).setVisibility(View.GONE);
                }
                postsList.addView(row, params);
            }
        } else {
            postsList.setVisibility(View.GONE);
            nonPostsView.setVisibility(View.VISIBLE);
            if (uid == 0 || (CurrentUserHolder.getCurrentUser().isLoggedIn() && uid == CurrentUserHolder.getCurrentUser().getUserId())) {
                nonPostsView.setText(getString(R.string.non_post));
            } else {
                nonPostsView.setText(getString(R.string.ta_non_post));
            }
        }
    }

    /**
     * The first call inflates the popup, wires its root and buttons to clickListener, and shows
     * it. Later calls show or dismiss the same window depending on whether it is showing.
     */
    private void toggleAvatarPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                    Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_update_avatar, null, false);
            popupView.setOnClickListener(clickListener);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
            // The window is full screen and focusable, with outside touches enabled and a
            // mask-colored background. It covers the whole decor view.
            popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * The tip fades in on every call until hideTip has stored "tip_user_center" as true. It never
     * appears when the app is embedded.
     */
    public void showTipIfNeeded() {
        if (!AppContext.getInstance().isEmbedded() && !
        SettingsPrefs.getBoolean("tip_user_center", false)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0f);
            tipView.animate().alpha(1f).setListener(null);
        }
    }

    /**
     * The flag is written only when the fade-out animation ends, so an interrupted fade does not
     * stop the tip from showing again.
     */
    private void hideTip() {
        tipView.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.setVisibility(View.GONE);
                SettingsPrefs.putBoolean("tip_user_center", true);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // eventId stays null for branches that report nothing (back, night toggle, tip), so no
            // analytics event is sent for them.
            String eventId = null;
            int viewId = v.getId();

            if (viewId == R.id.iv_back) {
                getActivity().onBackPressed();

            } else if (viewId == R.id.btn_edit || viewId == R.id.rl_signature) {
                eventId = "个人中心页_编辑资料";
                EditUserInfoActivity.launch(getActivity(), profile.uid, profile.signature);

            } else if (viewId == R.id.fl_avatar) {
                eventId = "个人中心页_头像";
                toggleAvatarPopup();

            } else if (viewId == R.id.btn_follow) {
                // A progress dialog is shown until the matching SubscribeUserEvent handler
                // dismisses it. The current is_subscribe value decides whether to send "del"
                // (unfollow) or "on" (follow).
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.show(getActivity());

                if (profile.is_subscribe == 1) {
                    ForumApi.subscribeUser(uid, "del");
                    eventId = "个人中心页_取消关注用户";
                } else {
                    ForumApi.subscribeUser(uid, "on");
                    eventId = "个人中心页_关注用户";
                }

            } else if (viewId == R.id.rl_my_fans) {
                eventId = "个人中心页_粉丝";
                FansAndFollowersActivity.launch(getActivity(), uid, "follower");

            } else if (viewId == R.id.rl_my_followers) {
                eventId = "个人中心页_关注";
                FansAndFollowersActivity.launch(getActivity(), uid, "following");

            } else if (viewId == R.id.rl_my_collections) {
                eventId = "个人中心页_收藏";
                UserCollectionsActivity.start(getActivity());

            } else if (viewId == R.id.rl_my_sign) {
                eventId = "个人中心页_我的签到日历";
                WebActivity.start(getActivity(), AppConfig.SIGN_CALENDAR_URL,
                    getString(R.string.sign_calendar));

            } else if (viewId == R.id.rl_my_messages) {
                eventId = "个人中心页_消息";
                UserMessagesActivity.start(getActivity());

            } else if (viewId == R.id.rl_my_forums) {
                eventId = "个人中心页_版块";
                FollowForumsActivity.launch(getActivity(), uid);

            } else if (viewId == R.id.rl_my_posts) {
                eventId = "个人中心页_主题";
                UserThreadsActivity.start(getActivity(), uid);

            } else if (viewId == R.id.rl_setting) {
                eventId = "个人中心页_设置";
                SettingActivity.start(getActivity());

            } else if (viewId == R.id.rl_change_user) {
                eventId = "个人中心页_账号管理";
                Intent intent = LoginManager.createAccountManagerIntent(getActivity());
                startActivityForResult(intent, 1);

            } else if (viewId == R.id.ll_send_msg) {
                eventId = "个人中心页_发送消息";
                ChatActivity.start(getActivity(), 0, 0, uid, profile.username);

            } else if (viewId == R.id.btn_night) {

            } else if (viewId == R.id.tv_confirm) {
                // The picker is opened from the fragment, so its result comes back through
                // onActivityResult. The popup, which is showing at this point, is dismissed by the
                // toggle.
                eventId = "个人中心页_更换头像";
                SelectPicActivity.startFromFragment(UserCenterFragment.this);
                toggleAvatarPopup();

            } else if (viewId == R.id.fl_popup || viewId == R.id.tv_cancel) {
                eventId = "个人中心页_取消更换头像";
                toggleAvatarPopup();

            }else if (viewId == R.id.tip_view) {
                hideTip();
            }

            if (eventId != null) {
                // uid 0 is reported as the signed-in user's id, so own-page events carry a real
                // id. The value is captured in a final local, so the anonymous map initializer can
                // read it.
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventId, new HashMap<String, String>() {{
                    put("uid", String.valueOf(userId));
                }});
            }
        }};
}
