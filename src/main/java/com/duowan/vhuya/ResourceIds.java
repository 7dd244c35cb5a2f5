/*
 * Re-exports the app's generated R layout, view, drawable and string ids as constants grouped by
 * resource kind. Player code reads ids from here instead of naming the app package's R class
 * itself, so only this class changes if the player moves to another app.
 */
package com.duowan.vhuya;

import com.duowan.bbs.R;

public final class ResourceIds {

    /**
     * The fullscreen_activity layout is the content view that FullscreenPlayerActivity.onCreate
     * sets.
     */
    public static final class LayoutIds {

        public static final int fullscreen_activity = R.layout.fullscreen_activity;
        public static final int rate_dropdown_view = R.layout.rate_dropdown_view;
        public static final int vhuya_controller_view = R.layout.vhuya_controller_view;
    }

    /**
     * The view found under player_view must be a VhuyaPlayerView, because FullscreenPlayerActivity
     * casts it to that type without a check.
     */
    public static final class ViewIds {

        public static final int btn_back = R.id.btn_back;
        public static final int btn_full_screen = R.id.btn_full_screen;
        public static final int btn_play = R.id.btn_play;
        public static final int btn_share = R.id.btn_share;
        public static final int iv_thumbnail = R.id.iv_thumbnail;
        public static final int ll_time = R.id.ll_time;
        public static final int player_view = R.id.player_view;
        public static final int progress_bar = R.id.progress_bar;
        public static final int rg_rate = R.id.rg_rate;
        public static final int rl_bottom_bar = R.id.rl_bottom_bar;
        public static final int rl_top_bar = R.id.rl_top_bar;
        public static final int seekbar = R.id.seekbar;
        public static final int tv_duration = R.id.tv_duration;
        public static final int tv_error_tip = R.id.tv_error_tip;
        public static final int tv_play_time = R.id.tv_play_time;
        public static final int tv_rate = R.id.tv_rate;
        public static final int tv_title = R.id.tv_title;
    }

    /**
     * Drawable ids used by the player's views.
     */
    public static final class DrawableIds {

        public static final int rate_item_selector = R.drawable.rate_item_selector;

    }

    /**
     * String ids for the player's text, including its error messages and time formats.
     */
    public static final class StringIds {

        public static final int app_name = R.string.app_name;
        public static final int duration_format_time = R.string.duration_format_time;
        public static final int lockscreen_transport_pause_description = R.string.lockscreen_transport_pause_description;
        public static final int lockscreen_transport_play_description = R.string.lockscreen_transport_play_description;
        public static final int player_error_text_invalid_progressive_playback = R.string.player_error_text_invalid_progressive_playback;
        public static final int player_error_text_unknown = R.string.player_error_text_unknown;
        public static final int start_play_time = R.string.start_play_time;
    }
}
