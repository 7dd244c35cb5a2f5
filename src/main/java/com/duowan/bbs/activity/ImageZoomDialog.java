/*
 * Full-screen pager for viewing a set of images. The Intent supplies the list of URLs and the URL
 * that was tapped, and the pager opens at that URL's position, or at the first image when the URL
 * is not in the list. Touches on the pager go to a touch listener backed by a gesture helper and,
 * on API 7 and later, a scale helper, while a page-change listener holds this dialog. When the
 * locked flag is set, dispatchTouchEvent swallows every touch. Saving an image runs on
 * ImageSaveThread.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ImagePagerAdapter;
import com.duowan.bbs.widget.GestureHelper;
import com.duowan.bbs.widget.ImageViewPager;
import com.duowan.bbs.widget.ImageViewTouch;
import com.duowan.bbs.widget.PageChangeListener;
import com.duowan.bbs.widget.ScaleGestureHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageZoomDialog extends BaseActivity {
	// 图片网址和数组
	private String currentUrl;
	/**
	 * The starting empty list is replaced in onCreate by the "img_urls" extra.
	 */
	ArrayList imageUrls = new ArrayList();
	// 当前图片的序号
	int currentIndex;
	// 是否在下载中
	boolean isDownloading = false;
	// 是否已经保存到 sd 卡
	boolean isSaved = false;
	// 左上角返回按钮
	private ImageView backButton;
	private TextView indexText;
	ImageViewPager viewPager;
	ImagePagerAdapter pagerAdapter;
	private View footerView;
	GestureHelper gestureHelper;
	ScaleGestureHelper scaleHelper;
	// 滑动锁
	boolean locked;
	// 滑动监听
	PageChangeListener pageListener = new ZoomPageChangeListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.body_view);
		// 友盟统计
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "ImageZoom");
		indexText = (TextView) findViewById(R.id.index_text);
		Intent intent = getIntent();
		currentUrl = intent.getStringExtra("img_url");
		imageUrls = intent.getStringArrayListExtra("img_urls");
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new ZoomBackListener(this));

		footerView = findViewById(R.id.title_layout_two);
		viewPager = (ImageViewPager) findViewById(R.id.image_view_pager);
		// 设置图片之间的间距
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 40 dp to pixels with rounding: density 1.5 gives 60.5, which truncates to 60
		// px, and density 2.0 gives 80 px.
		int margin = (int) (dm.density * 40 + .5f);
		viewPager.setPageMargin(margin);
		// 设置间距颜色
		viewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));
		pagerAdapter = new ImagePagerAdapter(ImageZoomDialog.this, imageUrls);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		// The scale helper is built only on ECLAIR_MR1 (API 7) and later, so scaleHelper stays
		// null on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			scaleHelper = new ScaleGestureHelper(this, new ZoomScaleListener(this));
		}
		gestureHelper = new GestureHelper(this, new ZoomGestureListener(this));
		viewPager.setOnTouchListener(new ZoomTouchListener(this));
		// indexOf returns -1 when the tapped URL is not in the list, and the next line turns that
		// into 0, the first image.
		currentIndex = imageUrls.indexOf(currentUrl);
		currentIndex = currentIndex >= 0 ? currentIndex : 0;

		// Passing false jumps to the page directly, without a scroll animation.
		viewPager.setCurrentItem(currentIndex, false);
		updateIndex();

		footerView.setOnClickListener(new ZoomFooterListener(this));
	}

	/**
	 * 保存图片
	 * 
	 * @param path
	 * @param name
	 */
	public final void saveImage(final String path, final String name) {
		// Saving runs on its own thread, so the UI is not blocked while the image is written.
		new ImageSaveThread(this, path, name).start();
	}

	/**
	 * 将输入流全部读入字节数组
	 * 
	 * @param inStream
	 * @return
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		// Reads in 1 KB chunks. An IOException reaches the caller, and the stream is closed
		// either way.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			// read returns -1 only at the end of the stream, and each pass writes only the len
			// bytes that were actually read.
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		// An empty stream gives an empty array.
		return outStream.toByteArray();
	}

	final void updateIndex() {
		// The label is skipped for an empty list; otherwise it is one-based, so currentIndex 2 of
		// 5 images shows "3/5".
		if (imageUrls.size() > 0) {
			indexText.setText(String.format("%d/%d", currentIndex + 1,
					imageUrls.size()));
		}
	}

	/**
	 * 当前显示的图片控件
	 */
	static ImageViewTouch getCurrentImageView(ImageZoomDialog dialog) {
		// Assumes the adapter's views list is indexed by pager position and holds ImageViewTouch
		// instances.
		return (ImageViewTouch) dialog.pagerAdapter.views.get(dialog.viewPager.getCurrentItem());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// While locked, every touch is reported as consumed and never reaches the pager or its
		// children.
		if (locked) {
			result = true;
		} else {
			try {
				// An IllegalArgumentException thrown during normal dispatch is swallowed, and the
				// touch is then reported as unhandled (false).
				result = super.dispatchTouchEvent(ev);
			} catch (IllegalArgumentException e) {
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
}
