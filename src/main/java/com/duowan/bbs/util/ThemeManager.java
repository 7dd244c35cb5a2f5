/*
 * Keeps one shared day/night flag and maps each themed view to a colour or drawable resource by
 * it. The public methods funnel into a few helpers: background picks one of two resources, text
 * recolours TextViews, and themeFirstItem, styleEditText, themeButtonBackground and
 * styleBackButton set fixed pairs. The flag is read at each call, so setNightMode must run before
 * a screen applies its theme; views themed earlier keep their old colours until they are themed
 * again.
 */
package com.duowan.bbs.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * The older screens' day and night colours. BaseActivity sets the mode from the night-mode
 * setting; each screen's applyTheme hands its parts to the methods here.
 */
public class ThemeManager {

    /**
     * Created eagerly, so every screen shares one instance and one mode.
     */
    private static final ThemeManager instance = new ThemeManager();

    /**
     * Defaults to false, so day resources apply until setNightMode is called.
     */
    private boolean nightMode;

    public static ThemeManager getInstance() {
        return instance;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * A null view is ignored, so a findViewById that found nothing does no harm; day and night are
     * resource ids.
     */
    private void background(View v, int day, int night) {
        if (v != null) {
            v.setBackgroundResource(nightMode ? night : day);
        }
    }

    /**
     * Anything but a TextView, null included, is left as it is; Buttons and EditTexts are
     * TextViews and are recoloured too.
     */
    private void text(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(v.getResources().getColor(nightMode ? R.color.night_text : R.color.text_primary));
        }
    }

    // bars and pages

    public void applyTopBar(View v) {
        // Day takes the title bar colour and night the night bar colour; many bar, tab and title
        // methods below route here.
        background(v, R.color.title_bar_bg, R.color.night_bar);
    }

    public void applyBottomBar(Activity activity, View v) {
        applyTopBar(v);
    }

    public void themeTopBar(Context context, View v) {
        applyTopBar(v);
    }

    public void styleTitleBar(View v) {
        applyTopBar(v);
    }

    public void styleHeader(View v) {
        applyTopBar(v);
    }

    public void applyHeaderTextColor(Context context, View v) {
        // Only the child with id title is recoloured; unlike most methods here, v must not be
        // null, since findViewById is called on it.
        text(v.findViewById(R.id.title));
    }

    public void applyBackground(Context context, View v) {
        background(v, R.color.page_bg, R.color.night_bg);
    }

    public void applyContainerBackground(View v) {
        // Passes a null context, which applyBackground never reads.
        applyBackground(null, v);
    }

    // the older personal and message screens: rows, labels, panels and icons follow the same colours

    public void applyActionButtonBackground(View v) {
        themeButtonBackground(v);
    }

    /**
     * This overload without a context gives the same result as applyBackground(context, v).
     */
    public void applyBackground(View v) {
        applyContainerBackground(v);
    }

    public void applyButtonBackground(View v) {
        themeButtonBackground(v);
    }

    public void applyCheckRowTheme(View v) {
        themeFirstItem(v);
    }

    public void applyEditTheme(View v) {
        styleEditText(v);
    }

    public void applyHighlight(View v) {
        themeFirstItem(v);
    }

    public void applyInputBackground(View v) {
        styleEditText(v);
    }

    public void applyItemBackground(View v) {
        themeFirstItem(v);
    }

    public void applyLastRowTheme(View v) {
        themeFirstItem(v);
    }

    public void applyOptionRowTheme(View v) {
        themeFirstItem(v);
    }

    public void applyPanelBackground(View v) {
        applyContainerBackground(v);
    }

    public void applyRowBackground(View v) {
        themeFirstItem(v);
    }

    public void applyRowTheme(View v) {
        themeFirstItem(v);
    }

    public void applySaveButtonTheme(View v) {
        themeButtonBackground(v);
    }

    public void applySelectedTab(View v) {
        applyTopBar(v);
    }

    public void applyTitleBarTheme(View v) {
        applyTopBar(v);
    }

    public void applyUnselectedTab(View v) {
        themeFirstItem(v);
    }

    public void styleButtonBackground(View v) {
        themeButtonBackground(v);
    }

    public void applyDivider(Context context, View v) {
        // At night the divider takes the bar colour, not a separate divider colour.
        background(v, R.color.divider, R.color.night_bar);
    }

    /** An avatar keeps its own picture in both modes. */
    public void applyAvatarBorder(View v) {
    }

    public void applyAvatarFrame(View v) {
    }

    public void applyAvatarImage(View v) {
    }

    public void applyAvatarShadow(View v) {
    }

    public void applyCardBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyPanelBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyRowStyle(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyTabBarBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void styleListView(Context context, View v) {
        applyBackground(context, v);
    }

    public void styleRootBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyAgeIcon(Context context, View v) {
        // Icons change only when they are TextViews; an ImageView icon stays as it is.
        text(v);
    }

    public void applyButtonTheme(Context context, View v) {
        text(v);
    }

    public void applyFavoriteIcon(Context context, View v) {
        text(v);
    }

    public void applyForumIcon(Context context, View v) {
        text(v);
    }

    public void applyHeaderTheme(Context context, View v) {
        text(v);
    }

    public void applyItemTheme(Context context, View v) {
        text(v);
    }

    public void applyLabelColor(Context context, View v) {
        text(v);
    }

    public void applyLabelTheme(Context context, View v) {
        text(v);
    }

    public void applyMarriageIcon(Context context, View v) {
        text(v);
    }

    public void applyMessageIcon(Context context, View v) {
        text(v);
    }

    public void applyProfileIcon(Context context, View v) {
        text(v);
    }

    public void applySettingsIcon(Context context, View v) {
        text(v);
    }

    public void applySexIcon(Context context, View v) {
        text(v);
    }

    public void applySignIcon(Context context, View v) {
        text(v);
    }

    public void applyTextColor(Context context, View v) {
        text(v);
    }

    public void applyTextTheme(Context context, View v) {
        text(v);
    }

    public void applyThreadIcon(Context context, View v) {
        text(v);
    }

    public void applyTitleTheme(Context context, View v) {
        text(v);
    }

    public void styleButtonText(Context context, View v) {
        text(v);
    }

    // rows, labels and fields

    public void themeFirstItem(View v) {
        // By day rows share the page background; by night they take the bar colour, so rows and
        // page use different resources only at night.
        background(v, R.color.page_bg, R.color.night_bar);
    }

    public void themeMiddleItem(View v) {
        themeFirstItem(v);
    }

    public void themeLastItem(View v) {
        themeFirstItem(v);
    }

    public void themePicCodeLayout(View v) {
        themeFirstItem(v);
    }

    public void themeLabel(Context context, View v) {
        text(v);
    }

    public void applyStyle(Context context, View v) {
        text(v);
    }

    public void themeEditText(Context context, View v) {
        text(v);
    }

    public void themeButton(Context context, View v) {
        text(v);
    }

    public void styleEditText(View v) {
        // Fields keep the page's resources in both modes, unlike rows at night.
        background(v, R.color.page_bg, R.color.night_bg);
    }

    public void themeInputBox(View v) {
        styleEditText(v);
    }

    public void themeButtonBackground(View v) {
        // Accent by day, bar colour by night.
        background(v, R.color.accent, R.color.night_bar);
    }

    public void styleRegisterText(View v) {
        text(v);
    }

    public void styleForgotPasswordText(View v) {
        text(v);
    }

    // buttons and switches

    public void styleBackButton(View v) {
        // The same pair as applyTopBar, so back and menu buttons match the top bar.
        background(v, R.color.title_bar_bg, R.color.night_bar);
    }

    public void applyBackButton(View v) {
        styleBackButton(v);
    }

    public void themeBackButton(View v) {
        styleBackButton(v);
    }

    public void styleMenuButton(View v) {
        styleBackButton(v);
    }

    /** A switch shows off (not selected); the screen keeps the value. */
    public void themeSwitchOff(View v) {
        // Unlike the helpers above, v must not be null here, and night mode is not consulted;
        // selected is cleared as well.
        v.setSelected(false);
        v.setBackgroundResource(R.drawable.check_off);
    }

    public void themeSwitchOn(View v) {
        // Both switch methods ignore night mode, so switches look alike in both modes.
        v.setSelected(true);
        v.setBackgroundResource(R.drawable.check_on);
    }

    // the older screens

    public void applyFavoritedIcon(android.widget.ImageView v) {
        // Unlike the switches, this icon follows night mode; v must not be null.
        v.setImageResource(nightMode ? R.drawable.fav_done_night : R.drawable.fav_done_day);
    }
}
