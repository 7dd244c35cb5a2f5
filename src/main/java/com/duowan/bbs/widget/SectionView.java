package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The section index bar beside the friend list of the friend picker. The picker lists its friends
 * in one page without sections, so the bar has nothing to show.
 */
public class SectionView extends View {

    public SectionView(Context context) {
        super(context);
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
