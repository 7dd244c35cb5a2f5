/*
 * Shows one user's profile: avatar, name, level, group, counts, personal details and credits, plus
 * clickable rows and buttons, each wired to its own listener class. onCreate looks up the views
 * and attaches listener objects that were built with this activity when it was constructed, then
 * reads the uid extra. A missing or zero uid shows a toast and closes the screen before any load.
 * Otherwise loadUserInfo shows a loading dialog and starts UserInfoLoadThread, whose results come
 * back through the UserInfoHandler kept in loadHandler. The companion classes reach the views and
 * userInfo through the package-visible fields.
 */
package com.duowan.bbs.activity;

import android.content.Context;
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

/**
 * 用户个人资料Activity
 *
 */
public class UserInfoActivity extends BaseActivity
{

  /**
   * Package-visible, so the companion classes that receive this activity can reach these views
   * directly.
   */
  ImageView avatarImage;
  TextView nameText;
  TextView levelText;
  TextView groupText;
  TextView postCountText;
  TextView threadCountText;
  TextView friendCountText;
  TextView fansCountText;
  TextView sexText;
  TextView ageText;
  TextView marriageText;
  TextView signText;

  TextView lastCreditsText;
  TextView creditsText;
  TextView backupUsergroupText;
  TextView lastPostText;
  TextView postUsergroupText;

  private View headerView;
  private ImageView backButton;
  private ImageView moreButton;
  private View addFriendButton;
  private View blockButton;
  private View profileRow;
  private View friendRow;
  private View followRow;
  private View pmRow;
  /**
   * Its change listener is attached in onCreate before any data loads, so it also fires whenever
   * the checked state is set in code later.
   */
  CheckBox blockCheckBox;
  private LinearLayout extraLayout;
  LinearLayout shieldLayout;
  
  /**
   * Id of the user to show; loadUserInfo runs only once this has passed the non-zero check in
   * onCreate.
   */
  int userId;
  /**
   * The logged-in user's name from AppContext, not the name of the profile being shown.
   */
  private String username;
  /**
   * Starts null; nothing in this class assigns it.
   */
  UserInfo userInfo;
  AppContext appContext;
  LoadingDialog progressDialog;
  Handler loadHandler;
  Context context;

  /**
   * Created with this activity during construction, before onCreate; onCreate attaches each one to
   * its view.
   */
  private View.OnClickListener moreClickListener = new UserMoreClickListener(this);
  private View.OnClickListener friendClickListener = new UserFriendClickListener(this);
  private View.OnClickListener msgClickListener = new UserMessageClickListener(this);
  private View.OnClickListener profileClickListener = new UserProfileClickListener(this);
  private View.OnClickListener followClickListener = new UserFollowClickListener(this);
  private View.OnClickListener addFriendClickListener = new UserAddFriendClickListener(this);
  private CompoundButton.OnCheckedChangeListener blockCheckedListener = new UserShieldCheckedListener(this);
  private View.OnClickListener blockClickListener = new UserBlockClickListener(this);

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    appContext = AppContext.getInstance();
    setContentView(R.layout.user_info);
    MobclickAgent.setDebugMode(false);
    MobclickAgent.onEvent(this, "UserInfo");

    backButton = (ImageView) findViewById(R.id.user_info_back_button);
    backButton.setOnClickListener(UiHelper.createBackListener(this));
    
    context = this;
    headerView = findViewById(R.id.user_info_header);
    avatarImage = (ImageView) findViewById(R.id.user_info_avatar);
    nameText = (TextView) findViewById(R.id.user_info_name_text);
    levelText = (TextView) findViewById(R.id.user_info_level_text);
    groupText = (TextView) findViewById(R.id.user_info_group_text);

    addFriendButton = findViewById(R.id.btn_add_friend);
    blockButton = findViewById(R.id.btn_shield_friend);
    moreButton = (ImageView) findViewById(R.id.user_info_more);

    postCountText = (TextView) findViewById(R.id.user_info_post_count);
    threadCountText = (TextView) findViewById(R.id.user_info_thread_count);
    friendCountText = (TextView) findViewById(R.id.user_info_friend_count);
    fansCountText = (TextView) findViewById(R.id.user_info_fans_count);

    profileRow = findViewById(R.id.user_info_profile_row);
    followRow = findViewById(R.id.user_info_follow_row);
    friendRow = findViewById(R.id.user_info_friend_row);
    pmRow = findViewById(R.id.user_info_pm_row);

    sexText = (TextView) findViewById(R.id.user_info_sex_text);
    ageText = (TextView) findViewById(R.id.user_info_age_text);
    marriageText = (TextView) findViewById(R.id.user_info_marriage_text);
    signText = (TextView) findViewById(R.id.user_info_sign_text);

    creditsText = (TextView) findViewById(R.id.user_info_credits_text);
    lastCreditsText = (TextView) findViewById(R.id.user_info_last_credits_text);
    backupUsergroupText = (TextView) findViewById(R.id.user_info_backup_usergroup_text);
    lastPostText = (TextView) findViewById(R.id.user_info_last_post_text);
    postUsergroupText = (TextView) findViewById(R.id.user_info_post_usergroup_text);
    blockCheckBox = (CheckBox) findViewById(R.id.user_info_shield_box);
    extraLayout = (LinearLayout) findViewById(R.id.user_info_extra_layout);
    shieldLayout = (LinearLayout) findViewById(R.id.user_info_shield);
    blockCheckBox.setOnCheckedChangeListener(blockCheckedListener);
    moreButton.setOnClickListener(moreClickListener);
    addFriendButton.setOnClickListener(addFriendClickListener);
    blockButton.setOnClickListener(blockClickListener);
    profileRow.setOnClickListener(profileClickListener);
    followRow.setOnClickListener(followClickListener);
    friendRow.setOnClickListener(friendClickListener);
    pmRow.setOnClickListener(msgClickListener);

    // Read before the uid check, so it is fetched even when the screen is about to close.
    username = appContext.getLoginUserName();
    // uid defaults to 0 when missing. In that case a toast is shown and the screen closes.
    userId = getIntent().getIntExtra("uid", 0);
    if (userId == 0) {
      UiHelper.showToast(this, "该用户不存在");
      // The return after finish() matters: finish does not end onCreate, so without it
      // loadUserInfo would still run for uid 0.
      finish();
      return;
    }
    loadUserInfo();
  }

  /**
   * Shows the loading dialog, then creates loadHandler before starting UserInfoLoadThread, so the
   * handler exists by the time the worker can reach it through this activity. Each call replaces
   * progressDialog and loadHandler with new objects.
   */
  final void loadUserInfo()
  {
    progressDialog = new LoadingDialog(this);
    progressDialog.show();
    loadHandler = new UserInfoHandler(this);
    progressDialog.setMessage("正在读取中请稍候.....");
    progressDialog.show();
    new UserInfoLoadThread(this).start();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Paired with the call in onPause for analytics session timing.
    MobclickAgent.onResume(this);
  }

  /**
   * Restyles the profile views through the ThemeManager singleton, looking each one up again with
   * findViewById on every call. Titles and the credit and usergroup value views share the label
   * colour, while the sex, age, marriage and sign values use the text colour.
   */
  @Override
  public final void applyTheme() {
    ThemeManager.getInstance().applyAvatarFrame(avatarImage);
    ThemeManager.getInstance().applyBackground(context, findViewById(R.id.user_info_root_layout));
    ThemeManager.getInstance().applyPanelBackground(context, findViewById(R.id.user_info_post_layout));
    ThemeManager.getInstance().applyBackground(context, findViewById(R.id.user_info_basic_layout));
    ThemeManager.getInstance().applyPanelBackground(context, findViewById(R.id.user_info_basic_profile));

    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_sex_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_age_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_marriage_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_sign_title));

    ThemeManager.getInstance().applyActionButtonBackground(addFriendButton);
    ThemeManager.getInstance().applyActionButtonBackground(blockButton);

    // The four detail title views get an icon here on top of the label colour set above.
    ThemeManager.getInstance().applySexIcon(context, findViewById(R.id.user_info_sex_title));
    ThemeManager.getInstance().applyAgeIcon(context, findViewById(R.id.user_info_age_title));
    ThemeManager.getInstance().applyMarriageIcon(context, findViewById(R.id.user_info_marriage_title));
    ThemeManager.getInstance().applySignIcon(context, findViewById(R.id.user_info_sign_title));

    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_credits_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_credits_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_last_credits_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_last_credits_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_backup_usergroup_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_backup_usergroup_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_last_post_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_last_post_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_post_usergroup_title));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_post_usergroup_text));

    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_post_count_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_thread_count_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_friend_count_text));
    ThemeManager.getInstance().applyLabelColor(context,
        findViewById(R.id.user_info_holder_count_text));
    ThemeManager.getInstance().applyTextColor(context, sexText);
    ThemeManager.getInstance().applyTextColor(context, ageText);
    ThemeManager.getInstance().applyTextColor(context, marriageText);
    ThemeManager.getInstance().applyTextColor(context, signText);

    ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divider_line));
    ThemeManager.getInstance().applyDivider(context, findViewById(R.id.user_info_credit_layout));
    ThemeManager.getInstance().applyDivider(context,
        findViewById(R.id.user_info_usergroup_layout));
    ThemeManager.getInstance().applyDivider(context, findViewById(R.id.user_info_regtime_layout));
    // The four clickable rows get row backgrounds, while the two action buttons got button
    // backgrounds above.
    ThemeManager.getInstance().applyRowBackground(profileRow);
    ThemeManager.getInstance().applyRowBackground(followRow);
    ThemeManager.getInstance().applyRowBackground(friendRow);
    ThemeManager.getInstance().applyRowBackground(pmRow);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
}
