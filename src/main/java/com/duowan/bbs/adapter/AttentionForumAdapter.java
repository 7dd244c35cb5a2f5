package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

/**
 * A user's followed forums: one row per forum with its icon, name, the user's prestige there (level
 * icon, level name and the progress through the level) and a mark when signed in today. Taps and
 * long presses report the adapter position and the forum. Type 0 rows belong to the base adapter.
 */
public class AttentionForumAdapter extends BaseListAdapter<GetAttentionListVar.AttentionForum> {

    public interface OnItemClickListener extends ItemListener<GetAttentionListVar.AttentionForum> {
    }

    /** Indexed by plevel - 1. */
    private static final int[] LEVEL_ICONS = {R.drawable.ico_1, R.drawable.ico_2, R.drawable.ico_3,
            R.drawable.ico_4, R.drawable.ico_5, R.drawable.ico_6, R.drawable.ico_7,
            R.drawable.ico_8, R.drawable.ico_9, R.drawable.ico_10, R.drawable.ico_11,
            R.drawable.ico_12, R.drawable.ico_13, R.drawable.ico_14, R.drawable.ico_15};

    /** level -> the prestige that ends it */
    private HashMap<Integer, Integer> plevelSetting;

    public AttentionForumAdapter(Context context, OnItemClickListener listener) {
        super(context, listener);
    }

    /** The prestige that ends each level, which the level progress is measured by. */
    public void setPlevelSetting(HashMap<Integer, Integer> plevelSetting) {
        this.plevelSetting = plevelSetting;
        notifyDataSetChanged();
    }

    /** Marks the forum gameid (a fid) as signed in today and redraws its row. */
    public void setGameId(int gameid) {
        for (int i = 0; i < getDataCount(); i++) {
            GetAttentionListVar.AttentionForum forum = getItem(getHeaderCount() + i);
            if (forum.fid == gameid) {
                forum.sign_status = 1;
                notifyItemChanged(getHeaderCount() + i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ForumViewHolder(inflater.inflate(R.layout.attention_forum_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            GetAttentionListVar.AttentionForum item = getItem(position);
            ForumViewHolder forumHolder = (ForumViewHolder) holder;
            bindItemClicks(forumHolder.itemView, position);
            forumHolder.icon.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            forumHolder.name.setText(item.forum_name);
            forumHolder.level.setText(item.pname);
            int levelIndex = Math.max(0, Math.min(item.plevel, LEVEL_ICONS.length) - 1);
            forumHolder.level.setCompoundDrawablesWithIntrinsicBounds(LEVEL_ICONS[levelIndex], 0, 0, 0);
            forumHolder.progress.setProgress(levelProgress(item.plevel, item.pvalue));
            forumHolder.signed.setVisibility(item.sign_status != 0 ? View.VISIBLE : View.GONE);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * The progress (0-100) of pvalue through level plevel, which ends at plevel_setting[plevel]
     * and starts where level plevel - 1 ends (0 for level 1). For example, with {1:100, 2:300},
     * level 2 and pvalue 150 give 25. Without settings for the level it is 0.
     */
    private int levelProgress(int plevel, int pvalue) {
        if (plevelSetting == null || plevelSetting.get(plevel) == null) {
            return 0;
        }
        int upper = plevelSetting.get(plevel);
        int lower = plevelSetting.get(plevel - 1) != null ? plevelSetting.get(plevel - 1) : 0;
        if (upper <= lower) {
            return 100;
        }
        return Math.max(0, Math.min(100, (pvalue - lower) * 100 / (upper - lower)));
    }

    public static class ForumViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView name;
        public TextView level;
        public ProgressBar progress;
        public View signed;

        public ForumViewHolder(View root) {
            super(root);
            icon = (SimpleDraweeView) root.findViewById(R.id.iv_forum_icon);
            name = (TextView) root.findViewById(R.id.tv_forum_name);
            level = (TextView) root.findViewById(R.id.tv_forum_level);
            progress = (ProgressBar) root.findViewById(R.id.pb_forum_level);
            signed = root.findViewById(R.id.tv_forum_signed);
        }
    }
}
