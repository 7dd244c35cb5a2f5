/*
 * Runs the main screen: a four-tab bar whose tabs map by position in mainTabIds to fragments in
 * one container, which are shown or hidden rather than rebuilt. Every tab change, whether from a
 * click, a new intent, a login result or restored state, goes through selectTab, which updates
 * currentIndex, the tabs' selected states and one fragment transaction. Tabs other than the square
 * tab need a logged-in user; otherwise the wanted index waits in pendingTabIndex until the login
 * screen returns. Bus events keep the unread badge text numeric, and selectTab and the Integer
 * handler parse it back.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.event.NetworkStateEvent;
import com.duowan.bbs.event.UnreadCountEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.util.NetworkUtils;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View tabContainer;
    private View attentionTab;
    private View squareTab;
    private View messageTab;
    private View mineTab;
    private TextView messageCountView;
    private View tipView;
    private AttentionFragment attentionFragment;
    private RecommendForumFragment recommendForumFragment;
    private SquareFragment squareFragment;
    private MessageFragment messageFragment;
    private UserCenterFragment userCenterFragment;
    /**
     * Position in mainTabIds (0 attention, 1 square, 2 message, 3 mine); saved in and restored
     * from the instance state.
     */
    private int currentIndex;
    /**
     * Chooses which fragment fills tab 0: true gives AttentionFragment, false gives
     * RecommendForumFragment; a fresh start sets it to true.
     */
    private boolean forumMode;
    /**
     * Time in milliseconds of the back press that showed the exit toast; it starts at zero, so the
     * first press always toasts.
     */
    private long lastBackPressTime;
    /**
     * The array order defines the tab indices; onClick finds a clicked view's index by scanning
     * this array.
     */
    private static final int[] mainTabIds = {R.id.main_tab_attention, R.id.main_tab_square, R.id.main_tab_message, R.id.main_tab_mine};
    /**
     * The only tab that onClick opens without a logged-in user.
     */
    private static final int INDEX_SQUARE = 1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengUpdateAgent.update(this);
        PushManager.startWork(getApplicationContext(), 0,
                AppContext.getMetaValue("api_key"));

        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // posts only while the activity exists.
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_main);
        tabContainer = findViewById(R.id.main_tab_container);
        attentionTab = findViewById(R.id.main_tab_attention);
        attentionTab.setOnClickListener(this);
        squareTab = findViewById(R.id.main_tab_square);
        squareTab.setOnClickListener(this);
        messageTab = findViewById(R.id.main_tab_message);
        messageTab.setOnClickListener(this);
        mineTab = findViewById(R.id.main_tab_mine);
        mineTab.setOnClickListener(this);

        messageCountView = (TextView) findViewById(R.id.tv_message_count);
        messageCountView.setVisibility(View.GONE);
        //加载提示界面
        tipView = findViewById(R.id.tip_view);
        tipView.setOnClickListener(this);

        // After recreation the fragment manager has already restored the fragments, so they are
        // found again by the tags used in selectTab; without this, selectTab would add a second
        // copy of each.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            forumMode = savedInstanceState.getBoolean("com.duowan.bbs.FORUM");
            attentionFragment = (AttentionFragment) getSupportFragmentManager().findFragmentByTag("attentionFragment");
            recommendForumFragment = (RecommendForumFragment) getSupportFragmentManager().findFragmentByTag("recommendForumFragment");
            squareFragment = (SquareFragment) getSupportFragmentManager().findFragmentByTag("squareFragment");
            messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("messageFragment");
            userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag("userCenterFragment");
        } else {
            // Start tab on a fresh launch: logged in with a "message" extra gives 2, logged in
            // without it gives 0, and logged out gives the square tab.
            if (CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                if (getIntent() != null && getIntent().hasExtra("message")) {
                    currentIndex = 2;
                } else {
                    currentIndex = 0;
                }
            } else {
                currentIndex = INDEX_SQUARE;
            }
            forumMode = true;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
        ForumApi.loadUnreadCounts();
        selectTab(currentIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Jumps to the message tab without the login check that onClick applies.
        if (intent != null && intent.hasExtra("message")) {
            currentIndex = 2;
            selectTab(currentIndex);
        }
    }

    /**
     * -1 means no tab is waiting; onClick sets it just before starting the login screen with
     * request code 1.
     */
    private int pendingTabIndex = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not read; only whether a user is now logged in. Resetting to -1 stops
        // a later result with request code 1 from reapplying the old tab.
        if (requestCode == 1 && CurrentUserHolder.getCurrentUser().isLoggedIn() && pendingTabIndex != -1) {
            selectTab(pendingTabIndex);
            pendingTabIndex = -1;
        }
    }

    public void onEventMainThread(NetworkStateEvent event) {
        boolean connected = event.isConnected();
        if (!connected) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putInt("com.duowan.bbs.INDEX", currentIndex);
        outState.putBoolean("com.duowan.bbs.FORUM", forumMode);
    }

    public void showTipView() {
        // Shown only until hideTipView's fade-out finishes once and writes "tip_main".
        if (!SettingsPrefs.getBoolean("tip_main", false)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0);
            // The view's animator is reused, so clearing the listener drops the one hideTipView
            // attached; otherwise the end of this fade-in would hide the tip again and set the
            // flag.
            tipView.animate().alpha(1).setListener(null);
        }
    }

    private void hideTipView() {
        tipView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.setVisibility(View.GONE);
                // The flag is written only when the fade-out actually completes.
                SettingsPrefs.putBoolean("tip_main", true);
            }
        });
    }

    public void setForumMode(boolean forumMode) {
        if (this.forumMode != forumMode) {
            this.forumMode = forumMode;
            // The fragments are rebuilt at once only when tab 0 is showing; otherwise the new mode
            // takes effect the next time tab 0 is selected.
            if (currentIndex == 0) {
                selectTab(currentIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tip_view) {
            hideTipView();
            return;
        }

        for (int i = 0; i < mainTabIds.length; i++) {
            if (mainTabIds[i] == id) {
                // Any tab but the square tab redirects a logged-out user to login, remembering
                // index i for onActivityResult.
                if (id != R.id.main_tab_square && !CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                    pendingTabIndex = i;
                    startActivityForResult(LoginManager.createLoginIntent(this), 1);
                    return;
                }
                // The copy is final so the anonymous map below can capture it; the map is an
                // anonymous HashMap subclass filled in its initializer.
                final int tabIndex = i;
                selectTab(tabIndex);
                MobclickAgent.onEvent(this, "首页_tab", new HashMap<String, String>() {{
                    put("index", String.valueOf(tabIndex));
                }});
                break;
            }
        }
    }

    public void selectSquareTab() {
        selectTab(INDEX_SQUARE);
    }

    private void selectTab(int index) {
        // index must be 0 to 3, or the array lookup throws.
        final int id = mainTabIds[index];
        currentIndex = index;

        // One transaction collects every add, remove, show and hide; each tab block below either
        // shows or creates its fragment, or hides it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        attentionTab.setSelected(id == R.id.main_tab_attention);
        // Tab 0 keeps only one of its two fragments: the other is removed and set to null, so
        // switching mode back builds a new one. With forumMode false, attentionFragment is removed
        // and recommendForumFragment is shown or added.
        if (id == R.id.main_tab_attention) {
            if (forumMode) {
                if (recommendForumFragment != null) {
                    transaction.remove(recommendForumFragment);
                    recommendForumFragment = null;
                }
                if (attentionFragment != null) {
                    showFragment(transaction, attentionFragment);
                } else {
                    attentionFragment = AttentionFragment.newInstance();
                    // The tag must match the one looked up in onCreate after recreation.
                    transaction.add(R.id.main_container, attentionFragment, "attentionFragment");
                }
            } else {
                if (attentionFragment != null) {
                    transaction.remove(attentionFragment);
                    attentionFragment = null;
                }
                if (recommendForumFragment != null) {
                    showFragment(transaction, recommendForumFragment);
                } else {
                    recommendForumFragment = RecommendForumFragment.newInstance();
                    transaction.add(R.id.main_container, recommendForumFragment, "recommendForumFragment");
                }
            }
        } else {
            hideFragment(transaction, attentionFragment);
            hideFragment(transaction, recommendForumFragment);
        }
        squareTab.setSelected(id == R.id.main_tab_square);
        if (id == R.id.main_tab_square) {
            if (squareFragment != null) {
                showFragment(transaction, squareFragment);
            } else {
                squareFragment = SquareFragment.newInstance();
                transaction.add(R.id.main_container, squareFragment, "squareFragment");
            }
        } else {
            hideFragment(transaction, squareFragment);
        }
        messageTab.setSelected(id == R.id.main_tab_message);
        if (id == R.id.main_tab_message) {
            if (messageFragment != null) {
                showFragment(transaction, messageFragment);
                // When the badge holds a positive count, the existing message fragment reloads
                // page 0; a newly created one gets no loadData call here.
                if (!TextUtils.isEmpty(messageCountView.getText().toString()) && Integer.parseInt(messageCountView.getText().toString()) > 0) {
                    messageFragment.loadData(0, false);
                }
            } else {
                messageFragment = MessageFragment.newInstance();
                transaction.add(R.id.main_container, messageFragment, "messageFragment");
            }
        } else {
            hideFragment(transaction, messageFragment);
        }
        mineTab.setSelected(id == R.id.main_tab_mine);
        if (id == R.id.main_tab_mine) {
            if (userCenterFragment != null) {
                showFragment(transaction, userCenterFragment);
            } else {
                userCenterFragment = UserCenterFragment.newInstance();
                transaction.add(R.id.main_container, userCenterFragment, "userCenterFragment");
            }
        } else {
            hideFragment(transaction, userCenterFragment);
        }
        // Reselecting the tab already shown, with its fragment visible, leaves the transaction
        // empty, so nothing is committed.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    private void showFragment(FragmentTransaction transaction,
                              Fragment fragment) {
        // Adds a show step only for a hidden fragment, so visible ones add nothing to the
        // transaction.
        if (fragment.isHidden()) {
            transaction.show(fragment);
        }
    }

    private void hideFragment(FragmentTransaction transaction,
                              Fragment fragment) {
        // Tolerates null because the fragments of tabs never opened have not been created.
        if (fragment != null && !fragment.isHidden()) {
            transaction.hide(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        final long currentTime = System.currentTimeMillis();
        // Two presses within 3000 ms leave the screen: a press at 10000 toasts, one at 12500 (2500
        // apart) exits, but one at 13500 would toast and restart the window.
        if (currentTime - lastBackPressTime < 3000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(this, R.string.main_back_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean tabBarVisible = true;

    public boolean isTabBarVisible() {
        return tabBarVisible;
    }

    public void setTabBarVisible(boolean visible, boolean animated) {
        // Nothing happens when the state is unchanged, so repeated calls do not restart the
        // animation.
        if (visible != this.tabBarVisible) {
            this.tabBarVisible = visible;

            // The bar is hidden by pushing its bottom margin negative by its own height, moving it
            // below the screen edge.
            int tabHeightPixels = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            // The margin moves from "from" to from + delta. With a 50 px bar, showing goes from -50 to
            // 0 and hiding from 0 to -50. The cast requires tabContainer to sit in a FrameLayout.
            final float from = visible ? -tabHeightPixels : 0;
            final float delta = visible ? tabHeightPixels : -tabHeightPixels;
            if (animated) {
                // Each frame sets the margin from interpolatedTime, which runs 0 to 1; hiding a 50
                // px bar halfway gives 0 + (-50 × 0.5) = -25.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                        layoutParams.bottomMargin = (int) (from + delta * interpolatedTime);
                        tabContainer.setLayoutParams(layoutParams);
                    }
                };
                animation.setDuration(300);
                tabContainer.startAnimation(animation);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
                // Without animation the margin jumps straight to the end value, from + delta.
                layoutParams.bottomMargin = (int) (from + delta);
                tabContainer.setLayoutParams(layoutParams);
            }
        }
    }

    public void onEventMainThread(UnreadCountEvent event) {
        // The badge shows the sum of notices and chats; with no unread items it keeps the text "0"
        // while hidden, so later parsing still finds a number.
        if (event.noticeCount + event.chatCount > 0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(String.valueOf(event.noticeCount + event.chatCount));
        } else {
            messageCountView.setText(String.valueOf(0));
            messageCountView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(Integer pmNum) {
        // The badge is empty until the unread-count handler leaves a number in it.
        final int count = TextUtils.isEmpty(messageCountView.getText()) ? 0 : Integer.parseInt(messageCountView.getText().toString());
        // Adds the posted count to the badge's current count: a badge of "3" and pmNum 2 gives
        // "5".
        final int totalCount = count + pmNum;
        messageCountView.setText(String.valueOf(totalCount));
        messageCountView.setVisibility(View.VISIBLE);
        // The list reloads page 0 only when the fragment exists and is attached to the activity.
        if (messageFragment != null && messageFragment.isAdded()) {
            messageFragment.loadData(0, false);
        }
    }
}
