package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose right compound drawable acts as a clear button: a touch that ends on it is
 * passed to the OnClearTextListener. The owner decides when the drawable is shown.
 */
public class ClearableEditText extends EditText {

    public interface OnClearTextListener {
        /** Returns true when the touch was handled, so the field does not also treat it as a tap. */
        boolean onClearText(View v);
    }

    private OnClearTextListener onClearTextListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClearTextListener(OnClearTextListener listener) {
        onClearTextListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onClearTextListener != null && isEnabled()) {
            Drawable right = getCompoundDrawables()[2];
            // The hit area is the whole right strip taken by the drawable, its padding and the
            // field's right padding. A disabled field never clears.
            if (right != null && event.getX() >= getWidth() - getTotalPaddingRight()
                    && onClearTextListener.onClearText(this)) {
                // Cancel the gesture the field started on ACTION_DOWN, so no tap or long press
                // follows the clear.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
