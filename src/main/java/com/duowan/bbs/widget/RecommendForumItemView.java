package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One recommended forum: its icon as a bubble of a set size with its name below. While
 * selectable, a tap flips the selected look (a check over the icon) and reports the forum's fid.
 */
public class RecommendForumItemView extends LinearLayout implements View.OnClickListener {

    public interface OnSelectChangedListener {
        void toggleSelection(int fid);
    }

    private SimpleDraweeView iconView;
    private View checkView;
    private TextView nameView;

    private OnSelectChangedListener listener;
    private boolean selectable;
    private GetRecommendForumListVar.RecommendForum forum;

    public RecommendForumItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.recommend_forum_item_view, this, true);
        iconView = (SimpleDraweeView) findViewById(R.id.iv_forum_icon);
        checkView = findViewById(R.id.iv_forum_check);
        nameView = (TextView) findViewById(R.id.tv_forum_name);
        setOnClickListener(this);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the bubble's width and height, in pixels; the name is no wider than the bubble. */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = size;
        params.height = size;
        iconView.setLayoutParams(params);
        nameView.setMaxWidth(size);
    }

    /** Whether a tap selects; taps do nothing until then. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Shows a forum, selected or not. */
    public void setData(GetRecommendForumListVar.RecommendForum forum, boolean selected) {
        this.forum = forum;
        iconView.setImageURI(forum.icon == null ? null : Uri.parse(forum.icon));
        nameView.setText(forum.forum_name);
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (selectable && forum != null) {
            setSelected(!isSelected());
            if (listener != null) {
                listener.toggleSelection(forum.fid);
            }
        }
    }
}
