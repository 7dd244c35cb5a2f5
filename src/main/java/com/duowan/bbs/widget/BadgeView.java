/*
 * A TextView styled as a small badge, with bold white text, 5 dp side padding and a rounded red
 * background when the layout supplies none. The constructors run applyTheme, which sets the
 * defaults: top-right position, 5 dp margins and 200 ms fade animations. It then applies
 * FrameLayout parameters that pin the badge to that corner and marks it shown. isShown reports
 * that flag, and dpToPx converts every dp size into pixels for the current screen.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
	
	// 徽章背景颜色
	private static final int BADGE_COLOR = Color.parseColor("#CCFF0000");
	
	// 上下文
	private Context context;
	// 相关view
	private View target;
	//指定可见性时使用
	private static Animation showAnimation = null;
	/**
	 * Both animations are static, so each new badge replaces the pair that all badges share.
	 */
	private static Animation hideAnimation = null;
	// tabView在徽章指定的view对象在tabWidget内的位置
	private int tabIndex;
	//标识徽章是显示还是隐藏
	private boolean shown;
    // 徽章位置
	private int badgePosition;
	 // 徽章和View的水平间距
	private int horizontalMargin;
	 // 徽章和View的垂直间距
	private int verticalMargin;
	// 背景色
	private int backgroundColor;
	// 徽章背景
	private ShapeDrawable background;

	public BadgeView(Context context, AttributeSet attrs) {
		// Passes the platform textViewStyle attribute so that inflated badges start from normal
		// TextView styling.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTheme(context, attrs, 0);
	}
	
	private void applyTheme(Context context, AttributeSet set, int defTheme){
		this.context = context;
		 
		// 初始化参数
		this.target = null;
		this.tabIndex = 0;
		// Selects case 2 of the switch below; a value outside 1 to 5 would leave gravity and
		// margins at their defaults.
		this.badgePosition = 2;
		this.horizontalMargin = dpToPx(5);
		// The vertical margin copies the horizontal one, so both are 5 dp.
		this.verticalMargin = horizontalMargin;
		this.backgroundColor = BADGE_COLOR;
		
		setTypeface(Typeface.DEFAULT_BOLD);

		// 设置内边距
		int paddingPixels = dpToPx(5);
		setPadding(paddingPixels, 0, paddingPixels, 0);

		setTextColor(Color.WHITE);
 
		// 初始化动画
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setInterpolator(new DecelerateInterpolator());
		showAnimation.setDuration(200);

		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setDuration(200);
  
		shown = false;
		 
		if ( null != target) {

			// 获取目标View的信息
			View tabView = target;
			ViewParent parent = tabView.getParent();

			ViewGroup.LayoutParams targetParams = tabView.getLayoutParams();

			// 创建一个容器
			FrameLayout container = new FrameLayout(context);

			if (tabView instanceof TabWidget) {
				// 如果是TAB，需要特殊处理
				tabView = ((TabWidget) tabView).getChildTabViewAt(tabIndex);
				this.target = tabView;

				((ViewGroup) tabView).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				this.setVisibility(View.GONE);
				container.addView(this);
			} else {
				// 替换原来的View,创建的容器大小和目标View一致
				ViewGroup group = (ViewGroup) parent;
				int index = group.indexOfChild(tabView);
				group.removeView(tabView);
 
				group.addView(container, index, targetParams);

				// 放置目标View到内部布局
				container.addView(tabView);
				this.setVisibility(View.GONE);
 
				container.addView(this);
				group.invalidate();
			}

		} else {
			//徽章定位准备(如果没有背景,设定默认为红色背景)
			if (getBackground() == null) {
				 
				// The drawable is built once and kept in the field, so a repeated call reuses it.
				if (background == null) {		          
			        int radius = dpToPx(8);  
			        // The eight values are the x and y radii of the four corners, all 8 dp.
			        float[] radiusArray = { radius,radius, radius, radius, radius, radius, radius, radius};   
			        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);   
			        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);   
			        // The colour comes from backgroundColor, which is set to BADGE_COLOR above.
			        bgDrawable.getPaint().setColor(backgroundColor);   
			        this.background = bgDrawable;
				}
				setBackgroundDrawable(background);
			}
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		 
			// Gravity picks the corner, and margins are set only on the two edges that corner
			// touches; e.g. case 2 puts 5 dp above and to the right of the badge.
			switch (this.badgePosition){
				case 1: // 左上
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					lp.setMargins(horizontalMargin, verticalMargin, 0, 0);
					break;
				case 2: // 右上
					lp.gravity = Gravity.RIGHT | Gravity.TOP;
					lp.setMargins(0, verticalMargin, horizontalMargin, 0);
					break;
				case 3: // 左下
					lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
					lp.setMargins(horizontalMargin, 0, 0, verticalMargin);
					break; 
				case 4: // 右下
					lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
					lp.setMargins(0, 0, horizontalMargin, verticalMargin);
					break;
				case 5: // 居中
					lp.gravity = Gravity.CENTER;
					lp.setMargins(0, 0, 0, 0);
					break;
			}
		 
			setLayoutParams(lp);
			 
			this.setVisibility(View.VISIBLE);
			// shown is set to true only here, and isShown below returns it.
			shown = true;
		}

	}
	
	/**
	 * 是否已显示
	 */
	@Override
	public boolean isShown(){
		// Unlike View.isShown, this ignores the visibility of the badge and its parents and
		// returns only the flag.
		return shown;
	}
	
	/**
	 * dp转换为像素
	 */
	private int dpToPx(int dps) {
		// applyDimension multiplies by the screen density and the cast truncates; at density 2.0,
		// 5 dp gives 10 px and 8 dp gives 16 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
	}

}
