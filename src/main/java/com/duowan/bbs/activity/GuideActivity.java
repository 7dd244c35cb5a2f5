/*
 * Shows a swipeable set of full-screen guide images in a ViewPager, with each page an ImageView
 * built on demand by an anonymous PagerAdapter over a fixed drawable array. Tapping the final
 * image stores in SettingsPrefs that the first start is over, opens MainActivity and finishes this
 * screen.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;

public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Needs only a Context and passes no extras.
	 */
	public static void start(Context context){
		Intent i = new Intent(context, GuideActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		// This array sets the page order. getCount() returns its length, so adding a drawable here
		// adds a page.
		final int[] guideImages = {R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3, R.drawable.guide4};
		vp.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView that instantiateItem returns, so an
				// identity comparison is enough.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				ImageView iv = (ImageView) object;
				if (iv != null) {
					// Clearing the drawable before removal drops the page's reference to its image
					// when ViewPager discards an off-screen page.
					iv.setImageBitmap(null);
				}
				container.removeView(iv);
			}

			@Override
			public int getCount() {
				return guideImages.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				// FIT_XY stretches each drawable to fill the pager and ignores its aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(guideImages[position]);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				container.addView(imageView);
				// the last page closes the guide when tapped
				if (position == getCount() - 1) {
					imageView.setOnClickListener(GuideActivity.this);
				}
				return imageView;
			}
		});
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The flag is written before leaving, and finish() removes the guide from the back stack,
		// so Back from MainActivity does not return here.
		SettingsPrefs.putBoolean("is_first_start_app", false);
		MainActivity.start(this);
		finish();
	}

}
