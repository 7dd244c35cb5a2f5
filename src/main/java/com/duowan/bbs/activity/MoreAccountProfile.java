/*
 * Edits the signed-in user's profile. It shows the stored user name and the large avatar, and
 * loads the rest of the profile on a ProfileLoadThread while a loading dialog is up. It also lets
 * the user replace the avatar: showAvatarChooser offers camera or gallery. The gallery picker
 * returns with request code 0 already cropped, while a camera shot returns as 1 and
 * onActivityResult sends it on to a crop that returns as 2. Codes 0 and 2 both end by loading
 * imagePath into avatarBitmap and showing it. The click listeners and threads are separate classes
 * that take this activity and read its package-private fields, so those fields are their shared
 * state.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.common.BitmapUtils;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MoreAccountProfile extends BaseActivity {
	AppContext app;
	private ImageView avatarView;
	private TextView userNameView;
	private RelativeLayout headerLayout;
	TextView nicknameView;
	private Button saveButton;
	EditText nameEdit;
	Bitmap avatarBitmap;
	/**
	 * Built once, when the class loads, from the external storage root; the trailing slash lets a
	 * file name be appended directly.
	 */
	static final String avatarDirectory = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/DuowanBBS/Avatar/";
	/**
	 * Where the camera writes its photo; for request 1 it becomes the input of the crop.
	 */
	Uri captureUri;
	/**
	 * Where the crop started for request 1 writes its result, which comes back as request 2.
	 */
	Uri cropOutputUri;
	/**
	 * onActivityResult calls exists() on this only after finding imagePath non-empty, so it must
	 * be set whenever imagePath is.
	 */
	File imageFile;
	String imagePath;
	Context context;
	/**
	 * Shown from onCreate for the profile load; uploadAvatar later replaces it with a new dialog.
	 */
	LoadingDialog loadingDialog;
	InputMethodManager inputMethodManager;
	String pendingName;
	private View backButton;
	private View titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_account_profile);

		app = ((AppContext) getApplication());
		context = this;
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(context, "EditProfile");

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
		avatarView = (ImageView) findViewById(R.id.avatar);
		nicknameView = (TextView) findViewById(R.id.nickname);
		userNameView = (TextView) findViewById(R.id.username);
		backButton = findViewById(R.id.titlebar_button);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		saveButton = (Button) findViewById(R.id.save_button);
		titleView = findViewById(R.id.title);

		// The name comes from the stored "user.name" preference, not from the profile load.
		userNameView.setText(app.getPref("user.name"));

		backButton.setOnClickListener(UiHelper.createBackListener(MoreAccountProfile.this));

		// 加载图片
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
				AvatarUrl.build(app.getLoginUid(), "big"), avatarView);

		headerLayout.setOnClickListener(new ProfileHeaderClickListener(this));
		avatarView.setOnClickListener(new AvatarClickListener(this));
		nicknameView.setOnClickListener(new NicknameClickListener(this));
		saveButton.setOnClickListener(new SaveProfileClickListener(this));
		
		ThemeManager.getInstance().applyTitleBarTheme(backButton);
		ThemeManager.getInstance().applySaveButtonTheme(saveButton);
		ThemeManager.getInstance().applyButtonTheme(context, saveButton);
		ThemeManager.getInstance().applyTitleTheme(context, titleView);
		ThemeManager.getInstance().applyTextTheme(context, nicknameView);
		ThemeManager.getInstance().applyTextTheme(context, userNameView);
		ThemeManager.getInstance().applyTextTheme(context, nameEdit);
		ThemeManager.getInstance().applyEditTheme(nameEdit);
		ThemeManager.getInstance().applyTextTheme(context, nameEdit);
		ThemeManager.getInstance().applyHeaderTheme(context, findViewById(R.id.username_label));
		ThemeManager.getInstance().applyHeaderTheme(context, findViewById(R.id.nickname_label));

		// The dialog is shown before the thread starts, so it is on screen for the whole profile
		// load.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		new ProfileLoadThread(this, new ProfileLoadHandler(this)).start();
		
	}

	/** 提示用户选择头像来源 **/
	public final void showAvatarChooser() {
		// Index 0 is the camera and 1 the gallery; the dialog listener receives the tapped index
		// in this order.
		CharSequence[] items = { context.getString(R.string.avatar_camera),
				context.getString(R.string.avatar_gallery) };
		new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new AvatarSourceDialogListener(this))
				.create().show();
	}

	/** 从相册选取图片，结果以请求码 0 返回 **/
	static void pickFromGallery(MoreAccountProfile activity, Uri outputUri) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picker is asked to crop to a 1:1 square of 200 by 200 and write it to outputUri, so
		// onActivityResult needs no extra crop step for code 0.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/** 调用相机拍照，结果以请求码 1 返回 **/
	static void takePhoto(MoreAccountProfile activity, Uri outputUri) {
		// Only the full photo is written here; cropping happens after it returns as request 1.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		activity.startActivityForResult(intent, 1);
	}

	static void uploadAvatar(MoreAccountProfile activity, String path, File file) {
		// The field is replaced before the thread starts, so while the upload runs the field holds
		// the dialog that is on screen.
		AvatarUploadTask avatarUploadTask = new AvatarUploadTask(activity, path, file);
		activity.loadingDialog = new LoadingDialog(activity.context);
		activity.loadingDialog.show();
		new AvatarUploadThread(activity, path, file, avatarUploadTask).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		// Cancelled or failed results change nothing, and the avatar stays as it was.
		if (resultCode == RESULT_OK) { // 结果是否OK
			switch (requestCode) {
			case 0: // 如果是直接从相册获取
			case 2: // 如果是裁剪拍照图片
				// When no path is set or the file is missing, avatarBitmap keeps its earlier value
				// and that is shown again; it may still be null, which clears the image.
				if (!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
					// 200 by 200 matches the crop size requested on both the gallery path and the
					// camera path.
					avatarBitmap = BitmapUtils.loadScaledBitmap(imagePath, 200, 200);
				}
				avatarView.setImageBitmap(avatarBitmap);
				break;
			case 1: // 如果是调用相机拍照时

				// Crops the photo at captureUri to a 200 by 200 square at cropOutputUri; the
				// result returns as request 2 and is handled like the gallery case.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(captureUri, "image/*");// 设置要在哪里读取图片
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri); // 设置输出路径
				intent.putExtra("crop", "true");// 选择区域
				intent.putExtra("aspectX", 1);// 选择宽度比例
				intent.putExtra("aspectY", 1);// 选择高度比例
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				startActivityForResult(intent, 2);// 2 为裁剪图片的请求码
				break;

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so the analytics session follows this
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
