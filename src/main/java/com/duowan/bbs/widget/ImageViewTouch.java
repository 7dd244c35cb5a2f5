/*
 * Draws a bitmap through an image matrix built from two parts. baseMatrix rotates the bitmap,
 * scales it to fit the view (never above 3x) and centres it, and suppMatrix holds the user's zoom
 * and pan on top. getDisplayMatrix joins the two, and methods that refresh the view end with
 * setImageMatrix on that result. A bitmap given before the view has a width is deferred to the
 * next layout. Each layout rebuilds baseMatrix for the new size but keeps suppMatrix, and
 * setBitmapHolder also derives the zoom limits.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 图片缩放控件
 */
public class ImageViewTouch extends ImageView
{
	protected Matrix baseMatrix = new Matrix();
	
	protected Matrix suppMatrix = new Matrix();

	protected final Matrix displayMatrix = new Matrix();

	/**
	 * Scratch buffer that getMatrixScale reuses for each read.
	 */
	private final float[] matrixValues = new float[9];

	public final BitmapHolder bitmapHolder = new BitmapHolder(null);

	/**
	 * Size from the last onLayout, -1 before the first one; maxScale divides by these values.
	 */
	int viewWidth = -1;

	int viewHeight = -1;

	public float baseScale;

	/**
	 * These defaults hold until setBitmapHolder recomputes both limits from the bitmap and the
	 * base scale.
	 */
	public float maxScale = 3F;

	public float minScale = 0.5F;

	protected Handler handler = new Handler();

	/**
	 * Holds at most one deferred task; a newer bitmap set before layout overwrites the older one.
	 */
	private Runnable pendingRunnable = null;

	private ImageChangeListener imageChangeListener;
	
	public ImageViewTouch(Context context) {
		super(context);
		// The MATRIX scale type makes the view draw with the values from setImageMatrix instead of
		// fitting the image itself.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)  {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = (right - left);
		viewHeight = (bottom - top);
		// The field is cleared before the task runs, so a task that defers again is kept for the
		// next layout.
		Runnable pending = pendingRunnable;
		if (pending != null) {
			pendingRunnable = null;
			pending.run();
		}
		// A size change refits the current bitmap while keeping suppMatrix, the user's zoom and
		// pan.
		if (bitmapHolder.getBitmap() != null) {
			computeBaseMatrix(bitmapHolder, baseMatrix);
			setImageMatrix(getDisplayMatrix());
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap){
		// A plain setImageBitmap stores rotation 0 and does not rebuild baseMatrix.
		setBitmapInternal(bitmap, 0);
	}
	
	private void setBitmapInternal(Bitmap bitmap, int rotate) {
		super.setImageBitmap(bitmap);
		Drawable d = getDrawable();
		if (d != null) {
			d.setDither(true);
		}
		Bitmap old = bitmapHolder.getBitmap();
		bitmapHolder.setBitmap(bitmap);
		bitmapHolder.setRotation(rotate);
		if ((old != null) && (old != bitmap) && (imageChangeListener != null)) {
			ImageChangeListener listener = imageChangeListener;
		}
	}

	public final void clear()  {
		setBitmapAndReset(null);
	}

	public final void setBitmapAndReset(Bitmap bitmap) { 
		setBitmapHolder(new BitmapHolder(bitmap), true);
	}

	public final void setBitmapHolder(BitmapHolder holder, boolean reset)
    {
        // Before the first layout getWidth is 0, so the fit can't be computed and the work is
        // deferred to onLayout.
        if (getWidth() <= 0)
            pendingRunnable = new PendingBitmapTask(this, holder, reset);
        else
        {
            if(holder.getBitmap() != null)
            {
                // The base matrix is computed from the new holder before its bitmap is stored in
                // bitmapHolder.
                computeBaseMatrix(holder, baseMatrix);
                setBitmapInternal(holder.getBitmap(), holder.getRotation());
            } else
            {
                baseMatrix.reset();
                setImageBitmap(null);
            }
            if(reset)
                suppMatrix.reset();
            setImageMatrix(getDisplayMatrix());
            // maxScale is four times the larger bitmap-to-view ratio, or 1 with no bitmap; e.g. a
            // 2000x1000 bitmap in a 1000x800 view gives max(2, 1.25) x 4 = 8.
            maxScale = bitmapHolder.getBitmap() != null ? Math.max((float)bitmapHolder.getWidth() / (float)viewWidth, (float)bitmapHolder.getHeight() / (float)viewHeight) * 4F : 1.0F;
            float mScale = getMatrixScale(baseMatrix);
            // When the fit shrinks the bitmap, minScale undoes the shrink: a base scale of 0.5
            // gives minScale 2, and a base scale of 1 or more gives 1.
            minScale = mScale < 1.0F ? 1.0F / mScale : 1.0F;
            baseScale = getMatrixScale(baseMatrix);
        }
    }

	

	public final void center() {
		if (bitmapHolder.getBitmap() != null) {
			Matrix matrix = getDisplayMatrix();
			RectF r = new RectF(0.0F, 0.0F, bitmapHolder.getBitmap().getWidth(), bitmapHolder.getBitmap().getHeight());
			matrix.mapRect(r);
			float height = r.height();
			float width = r.width();
			float deltaX = 0.0f;
				float deltaY = 0.0f;
			int viewHeight = getHeight();
			// Each axis is handled on its own. A side smaller than the view is centred; otherwise
			// a gap at the top or left is closed first, then one at the bottom or right. For
			// example, an image 600 tall at top 50 in an 800 view moves by (800 - 600) / 2 - 50 =
			// 50.
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - r.top;

			} else if (r.top > 0) {
				deltaY = -r.top;

			} else if (r.bottom < viewHeight) {
				deltaY = getHeight() - r.bottom;
			}

			int viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - r.left;

			} else if (r.left > 0) {
				deltaX = -r.left;
			} else if (r.right < viewWidth) {
				deltaX = viewWidth - r.right;
			}
			// Only suppMatrix moves, so the correction becomes part of the user's pan.
			translateBy(deltaX, deltaY);
			setImageMatrix(getDisplayMatrix());
		}
	}

	private float getMatrixScale(Matrix matrix) {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
	
	public final float getScale(){
		// The zoom is the scale of suppMatrix alone, so 1 means the fitted size.
		return getMatrixScale(suppMatrix);
	}

	private void computeBaseMatrix(BitmapHolder holder, Matrix matrix){
		// Uses the view's current size, not the viewWidth and viewHeight fields.
		float viewW = getWidth();
		float viewH = getHeight();
		float width = holder.getWidth();
		float height = holder.getHeight();
		// Each ratio is capped at 3, and the smaller ratio keeps the whole bitmap in view. For
		// example, 540x480 in 1080x1920 gives min(2, 3) = 2 and min(4, 3) = 3, so scale 2, then
		// offsets 0 and (1920 - 960) / 2 = 480.
		float widthScale = Math.min(viewW / width, 3f);
		float heightScale = Math.min(viewH / height, 3f);
		float mScale = Math.min(widthScale, heightScale);
		float deltaX = (viewW - width * mScale) / 2F;
		float deltaY = (viewH - height * mScale) / 2F;
		matrix.reset();
		// The order matters: rotation first, then scale, then the centring shift.
		matrix.postConcat(holder.getRotateMatrix());
		matrix.postScale(mScale, mScale);
		matrix.postTranslate(deltaX, deltaY);
	}

	public final Matrix getDisplayMatrix() {
		// One shared matrix is filled and returned, so its contents change at the next call.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * 指定缩放级别
	 */
	public final void zoomTo(float scale, float focalX, float focalY)
    {
        // scale is the target zoom, so the ratio to the current zoom is applied; going from 2 to 3
        // posts a 1.5x scale around the focal point.
        float s = scale / getScale();
        suppMatrix.postScale(s, s, focalX, focalY);
        setImageMatrix(getDisplayMatrix());
    }
	
	/**
	 * 指定缩放级别（不刷新显示）
	 */
	public final void zoomToWithoutRefresh(float scale, float focalX, float focalY){
        float s = scale / getScale();
        suppMatrix.postScale(s, s, focalX, focalY);
        // The display matrix is rebuilt but not applied, so the caller must call setImageMatrix to
        // show the change.
        getDisplayMatrix();
    }

	/**
	 * 缩放动画
	 */
	public final void animateZoom(float fromScale, float toScale, float focalX, float focalY){
        // This view animation scales only what is drawn, pivoting on pixel coordinates, and leaves
        // suppMatrix unchanged.
        ScaleAnimation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale, focalX, focalY);
        anim.setDuration(300L);
        anim.setAnimationListener(new ZoomAnimationListener(this));
        startAnimation(anim);
    }
	
	private void translateBy(float dx, float dy)
    {
		// Moves suppMatrix without refreshing the view; panBy and center apply the result.
		suppMatrix.postTranslate(dx, dy);
    }
	
	/**
	 * 移动
	 */
	public final void panBy(float deltaX, float deltaY){
		translateBy(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}
}
