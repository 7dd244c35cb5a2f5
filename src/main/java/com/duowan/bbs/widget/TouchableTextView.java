package com.duowan.bbs.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose text may hold TouchableSpans (names, say). A tap on a span is reported with
 * the span, a tap anywhere else with the view itself, to one OnTouchClickListener.
 */
public class TouchableTextView extends TextView {

    public interface OnTouchClickListener {
        /** spanOrView is the TouchableSpan tapped, or the TouchableTextView for a tap elsewhere. */
        void onTouchClick(Object spanOrView);
    }

    /** A part of the text that reports its taps, with the data it stands for; drawn in the link colour. */
    public static class TouchableSpan extends ClickableSpan {
        private final Object data;
        private final OnTouchClickListener listener;

        public TouchableSpan(Object data, OnTouchClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        public Object getData() {
            return data;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTouchClick(this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    private ClickableSpan pressedSpan;

    public TouchableTextView(Context context) {
        super(context);
    }

    public TouchableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(final OnTouchClickListener listener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTouchClick(TouchableTextView.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(event);
            if (pressedSpan != null) {
                return true;
            }
        } else if (pressedSpan != null) {
            if (action == MotionEvent.ACTION_UP) {
                ClickableSpan span = pressedSpan;
                pressedSpan = null;
                if (span == spanAt(event)) {
                    span.onClick(this);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressedSpan = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Forgets the span being pressed (e.g. when the text is replaced): the rest of that touch is the view's. */
    protected void clearPressedSpan() {
        pressedSpan = null;
    }

    /** The span under the touch, in the text as laid out; null where there is none. */
    protected ClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
