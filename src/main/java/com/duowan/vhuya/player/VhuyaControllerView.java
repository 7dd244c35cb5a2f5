/*
 * A playback control overlay for a video player: it inflates a layout with top and bottom bars, a
 * seek bar, time labels, play, back and full-screen buttons, a rate picker popup, a loading
 * spinner, an error tip and a thumbnail, and forwards user actions to a PlayerControlBridge.
 * setAnchorView must run first, because it inflates and binds every child view, and setVhuyaPlayer
 * must supply the player before any control is used. A single Handler on the creating thread
 * drives the auto-hide timer, the once-per-second progress refresh and thumbnail updates. The
 * controllerShown and seeking flags are shared by touch, key, seek-bar and handler code to decide
 * whether bars are visible and whether the progress loop keeps running.
 */
package com.duowan.vhuya.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.ResourceIds;
import com.duowan.vhuya.model.VideoInfo;
import com.duowan.vhuya.log.ScreenUtil;
import com.duowan.vhuya.log.TimeFormatter;

import java.util.List;

@SuppressLint("HandlerLeak")
public class VhuyaControllerView extends FrameLayout {

    private PlayerControlBridge player;
    private View controlView;
    private View topBar;
    private View bottomBar;
    private TextView errorTip;
    private ImageView thumbnailView;
    private View progressBar;
    private TextView titleView;
    private TextView rateView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton playButton;
    private ImageButton fullScreenButton;
    private SeekBar seekBar;
    private TextView durationView;
    private TextView playTimeView;
    private CharSequence playDescription;
    private CharSequence pauseDescription;
    private boolean inline;
    private boolean controllerShown;
    private boolean seeking;
    private float downX;
    private float downY;
    private PopupWindow ratePopup;
    private View rateDropdownView;

    /**
     * Bound to the looper of the thread that builds the view, so every message, including
     * thumbnail bitmaps posted from elsewhere, is handled on that thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_PROGRESS:
                // The loop reschedules itself only while the bars are up, no drag is in progress
                // and the player is playing; otherwise it stops until showController or
                // onStopTrackingTouch sends a new message.
                int pos = updateProgress();
                if (!seeking && controllerShown && player.isPlaying()) {
                    // Waits until the next whole second of playback so the time label ticks when
                    // the second changes: at position 2350 ms the delay is 1000 - 350 = 650 ms.
                    sendMessageDelayed(obtainMessage(UPDATE_PROGRESS), (1000 - (pos % 1000)));
                }
                break;
            case FADE_OUT:
                hideController();
                break;
            case SET_THUMBNAIL_BITMAP:
                thumbnailView.setImageBitmap((Bitmap) msg.obj);
                break;
            }
        }
    };
    
    private final OnClickListener backClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (player != null) {
                player.stop();
            }
        }
    };

    private final OnClickListener playClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            togglePlayPause();
            showController(DEFAULT_TIME_PLAY_OUT_MS);
        }
    };
    
    private final OnClickListener fullScreenClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            toggleFullScreen();
        }
    };
    
    private final OnClickListener shareClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        }
    };
    
    private final OnClickListener rateClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            showRatePopup();
        }
    };
    
    /**
     * The checked button's text becomes the rate label, and its tag carries the VideoInfo.RateItem
     * set in setVideoRate that is handed to the player.
     */
    private final RadioGroup.OnCheckedChangeListener rateCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            rateView.setText(((RadioButton) group.findViewById(checkedId)).getText().toString());
            if (player != null) {
                player.selectRate((VideoInfo.RateItem) group.findViewById(checkedId).getTag());
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {
            // Uses the one-hour timeout so the bars stay up for the whole drag;
            // onStopTrackingTouch swaps it back to the normal timeout.
            showController(DEFAULT_TIME_SEEK_MS);
            seeking = true;
            // Stops the refresh loop so it cannot move the thumb back to the player position while
            // the user drags.
            handler.removeMessages(UPDATE_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            // Programmatic changes made by updateProgress also reach this callback; only user
            // drags may seek.
            if (!fromuser) {
                return;
            }

            // Maps the 0..100 bar value to milliseconds, with the long cast keeping duration *
            // progress from overflowing int: a duration of 200000 ms and progress 25 gives 50000
            // ms.
            long newposition = (long) player.getDuration() * progress / MAX_SEEK_PROGRESS;
            player.seekTo((int) newposition);
            if (playTimeView != null) {
                playTimeView.setText(TimeFormatter.formatTime((int) newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // seeking is cleared before updateProgress, because updateProgress returns 0 and
            // changes nothing while the flag is set.
            seeking = false;
            updateProgress();
            updatePlayButton();
            showController(DEFAULT_TIME_PLAY_OUT_MS);
            handler.sendEmptyMessage(UPDATE_PROGRESS);
        }
    };

    private static final int FADE_OUT = 1;
    private static final int UPDATE_PROGRESS = 2;
    private static final int SET_THUMBNAIL_BITMAP = 3;

    public static final int DEFAULT_TIME_PLAY_OUT_MS = 5000;

    /**
     * One hour, used as a practically unbounded auto-hide delay while the seek bar is being
     * dragged.
     */
    private static final int DEFAULT_TIME_SEEK_MS = 3600000;
    /**
     * Bar maximum, so seek progress is a percentage of the duration and the buffer percentage can
     * be used as secondary progress without scaling.
     */
    private static final int MAX_SEEK_PROGRESS = 100;

    /**
     * Built from an XML layout, so the controls are inflated straight into this view; the
     * code-only constructor leaves inline false and adds itself beside an anchor view instead.
     */
    public VhuyaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inline = true;
    }

    public VhuyaControllerView(Context context) {
        super(context);
    }

    private void setupFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    public void setVhuyaPlayer(PlayerControlBridge player) {
        this.player = player;
        updatePlayButton();
    }

    /**
     * With isInline true the layout is attached to this view while inflating; with false it is
     * only parented for layout params and setAnchorView adds it afterwards.
     */
    private View inflateView(boolean isInline) {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controlView = inflate.inflate(ResourceIds.LayoutIds.vhuya_controller_view, this, isInline);
        bindViews(controlView);
        return controlView;
    }

    private void bindViews(View controlView) {

        topBar = controlView.findViewById(ResourceIds.ViewIds.rl_top_bar);
        // Both bars start hidden, matching controllerShown starting as false.
        topBar.setVisibility(View.GONE);
        bottomBar = controlView.findViewById(ResourceIds.ViewIds.rl_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        errorTip = (TextView) controlView.findViewById(ResourceIds.ViewIds.tv_error_tip);
        thumbnailView = (ImageView) controlView.findViewById(ResourceIds.ViewIds.iv_thumbnail);
        progressBar = controlView.findViewById(ResourceIds.ViewIds.progress_bar);
        titleView = (TextView) controlView.findViewById(ResourceIds.ViewIds.tv_title);
        rateView = (TextView) controlView.findViewById(ResourceIds.ViewIds.tv_rate);
        rateView.setOnClickListener(rateClickListener);

        Resources res = getContext().getResources();
        playDescription = res.getText(ResourceIds.StringIds.lockscreen_transport_play_description);
        pauseDescription = res.getText(ResourceIds.StringIds.lockscreen_transport_pause_description);

        playButton = (ImageButton) controlView.findViewById(ResourceIds.ViewIds.btn_play);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }
        
        backButton = (ImageButton) controlView.findViewById(ResourceIds.ViewIds.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        
        shareButton = (ImageButton) controlView.findViewById(ResourceIds.ViewIds.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(shareClickListener);
        }
        
        fullScreenButton = (ImageButton) controlView.findViewById(ResourceIds.ViewIds.btn_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(fullScreenClickListener);
        }

        seekBar = (SeekBar) controlView.findViewById(ResourceIds.ViewIds.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setMax(MAX_SEEK_PROGRESS);
        }

        durationView = (TextView) controlView.findViewById(ResourceIds.ViewIds.tv_duration);
        playTimeView = (TextView) controlView.findViewById(ResourceIds.ViewIds.tv_play_time);
        
        // init full screen button, if full screen, hide the portrait screen button
        if (((Activity)getContext()).getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullScreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only for the non-inline case: adds this view to the anchor's parent, using the anchor's
     * layout params when it has any, and does nothing if this view already has a parent.
     */
    private void attachToAnchor(View anchor) {
        if (!inline) {
            if (getParent() == null && anchor != null) {
                ViewGroup.LayoutParams params = anchor.getLayoutParams();
                if (params == null) {
                    ((ViewGroup) anchor.getParent()).addView(this);
                } else {
                    ((ViewGroup) anchor.getParent()).addView(this, params);
                }
            }
        }
    }

    /**
     * Only ever disables: a player that cannot pause keeps the play button off, and one that can
     * seek in neither direction keeps the seek bar off, even right after
     * setControllerEnabled(true).
     */
    private void updateEnabledState() {
        if (playButton != null && !player.canPause()) {
            playButton.setEnabled(false);
        }
        if (seekBar != null && !player.canSeekBackward() && !player.canSeekForward()) {
            seekBar.setEnabled(false);
        }
    }

    private void showControllerDefault() {
        showController(DEFAULT_TIME_PLAY_OUT_MS);
    }

    /**
     * A timeout of 0 leaves the bars up with no new auto-hide, though a fade-out already queued
     * still fires. Each call also kicks the progress loop and restarts any nonzero timer, so
     * repeated calls extend visibility.
     */
    private void showController(int timeout) {
        if (!controllerShown) {
            updateProgress();
            if (playButton != null) {
                playButton.requestFocus();
            }
            showBars();
            controllerShown = true;
        }
        updatePlayButton();
        handler.sendEmptyMessage(UPDATE_PROGRESS);
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(handler.obtainMessage(FADE_OUT), timeout);
        }
    }
    
    private void hideController() {
        if (controllerShown) {
            handler.removeMessages(UPDATE_PROGRESS);
            hideBars();
            controllerShown = false;
        }
    }
    
    /**
     * The spinner and the control bars are not shown together; showing the spinner also hides the
     * bars.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        hideController();
    }
    
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
    
    private void showThumbnail() {
        thumbnailView.setVisibility(View.VISIBLE);
    }
    
    private void hideThumbnail() {
        thumbnailView.setVisibility(View.GONE);
    }
    
    
    private void showBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }
    
    private void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        // The rate popup belongs to the bars, so it is closed whenever they hide.
        dismissRatePopup();
    }

    /**
     * Returns the current position in milliseconds so the handler can align its next tick, or 0
     * when no player is set or a drag is in progress.
     */
    private int updateProgress() {
        if (player == null || seeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        int percent = player.getBufferPercentage();
        if (seekBar != null) {
            // Skipped when the duration is still unknown (0 or less) to avoid dividing by zero: a
            // position of 50000 ms in 200000 ms sets progress 25.
            if (duration > 0) {
                long pos = (long) MAX_SEEK_PROGRESS * position / duration;
                seekBar.setProgress((int) pos);
            }
            seekBar.setSecondaryProgress(percent);
        }
        if (durationView != null) {
            durationView.setText(String.format(getResources().getString(ResourceIds.StringIds.duration_format_time),
                            TimeFormatter.formatTime(duration)));
        }
        if (playTimeView != null) {
            playTimeView.setText(TimeFormatter.formatTime(position));
        }
        
        return position;
    }

    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }
    
    /**
     * The player is asked for full screen when the activity's requested orientation is not
     * landscape and to leave it when it is; the button's selected state is flipped independently
     * of that.
     */
    private void toggleFullScreen() {
        fullScreenButton.setSelected(!fullScreenButton.isSelected());
        // set player to full screen
        if (player != null) {
            player.setFullscreen(((Activity)getContext()).getRequestedOrientation()
                            == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ? false : true);
        }
    }
    
    /**
     * The popup is built once on first use around the rateDropdownView that setVideoRate inflated,
     * 80 dp wide and focusable; later calls only show it again.
     */
    private void showRatePopup() {
        if (ratePopup != null) {
            if (!ratePopup.isShowing()) {
                ratePopup.showAsDropDown(rateView, 0, 0);
            }
        } else {
            ratePopup = new PopupWindow(rateDropdownView, ScreenUtil.dpToPx(getContext(), 80.0F),
                            LayoutParams.WRAP_CONTENT, true);
            ratePopup.setTouchable(true);
            ratePopup.setOutsideTouchable(true);
            // A non-null background drawable lets outside touches dismiss the popup on older
            // platform versions.
            ratePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
            ratePopup.showAsDropDown(rateView, 0, 0);
        }
        // Timeout 0 keeps the bars from starting a new auto-hide while the user picks a rate.
        showController(0);
    }
    
    private void dismissRatePopup() {
        if (ratePopup != null && ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN: {
            downX = ev.getX();
            downY = ev.getY();
            if (player != null && player.isInPlaybackState()) {
                toggleController();
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (Math.abs(ev.getX() - downX) > 10) {
                
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            hideController();
            break;
        }
        default:
            break;
        }
        return true;
    }

    /**
     * Toggles the bars like a tap but returns false, leaving the trackball event to other
     * handlers.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        if (player != null && player.isInPlaybackState()) {
            toggleController();
        }
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // True only for the first ACTION_DOWN of a press, so key repeats and key-up events do not
        // toggle playback again; matched media keys are still consumed on every event.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                showController(DEFAULT_TIME_PLAY_OUT_MS);
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePlayButton();
                showController(DEFAULT_TIME_PLAY_OUT_MS);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayButton();
                showController(DEFAULT_TIME_PLAY_OUT_MS);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
            
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu first close the shown bars and are consumed; when the bars are already
            // hidden the key passes on so the host can handle it.
            if (uniqueDown && controllerShown) {
                hideController();
            } else {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        // Any other key counts as user activity and shows the bars for the default time before
        // normal dispatch.
        showController(DEFAULT_TIME_PLAY_OUT_MS);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Must be called before the other controls are used, since it inflates the layout and binds
     * every child view; removeAllViews keeps a repeated call from stacking a second layout.
     */
    public void setAnchorView(View view) {
        setupFocus();
        removeAllViews();
        View v = inflateView(inline);
        if (!inline) {
            addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            attachToAnchor(view);
        }
    }
    
    /**
     * Posted through the handler so the bitmap is applied on the thread that owns this view.
     */
    public void setTumbnailImageBitmap(Bitmap bitmap) {
        handler.obtainMessage(SET_THUMBNAIL_BITMAP, bitmap).sendToTarget();
    }

    /**
     * Has no effect until the view already has layout params, such as after being added to a
     * parent.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Selected means playing; the content description names the action a tap would perform, pause
     * while playing and play otherwise. A player must be set once the layout is bound.
     */
    public void updatePlayButton() {

        if (controlView != null && playButton != null) {
            if (player.isPlaying()) {
                playButton.setSelected(true);
                playButton.setContentDescription(pauseDescription);
            } else {
                playButton.setSelected(false);
                playButton.setContentDescription(playDescription);
            }
        }
    }

    /**
     * A null or empty list hides the rate label. Otherwise a fresh dropdown is inflated for each
     * call, so buttons from an earlier list never pile up in the group.
     */
    public void setVideoRate(List<VideoInfo.RateItem> rateList) {
        if (rateList != null && rateList.size() != 0) {
            rateView.setVisibility(VISIBLE);
            
            LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rateDropdownView = inflater.inflate(ResourceIds.LayoutIds.rate_dropdown_view, this, false);
            // A popup shown for an earlier video takes this video's rates.
            if (ratePopup != null) {
                ratePopup.dismiss();
                ratePopup.setContentView(rateDropdownView);
            }
            int padding;

            RadioGroup radioGroup = (RadioGroup) rateDropdownView.findViewById(ResourceIds.ViewIds.rg_rate);
            for (int i = 0; i < rateList.size(); i++) {
                String name = rateList.get(i).getName();
                // Each button shows only the first two characters of the rate name.
                String subName = name.substring(0, 2);
                padding = ScreenUtil.dpToPx(getContext(), 4.0F);
                RadioButton btn = new RadioButton(getContext());
                // The rate id string is parsed as the button's view id, which the checked-change
                // listener and the initial check rely on; it must be numeric.
                btn.setId(Integer.parseInt(rateList.get(i).getId()));
                btn.setText(subName);
                btn.setTextColor(getResources().getColorStateList(ResourceIds.DrawableIds.rate_item_selector));
                btn.setTextSize(14f);
                btn.setTag(rateList.get(i));
                btn.setPadding(padding, padding, padding, padding);
                btn.setGravity(Gravity.CENTER_HORIZONTAL);
                // An empty StateListDrawable and no background remove the radio circle, leaving
                // only the text, whose color follows the checked state.
                btn.setButtonDrawable(new StateListDrawable());
                btn.setBackgroundResource(0);
                radioGroup.addView(btn, new RadioGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // The check is cleared before the listener is attached so clearing reports nothing;
            // checking the first rate afterwards goes through the listener, setting the label and
            // calling selectRate with that rate.
            radioGroup.clearCheck();
            radioGroup.setOnCheckedChangeListener(rateCheckedListener);
            radioGroup.check(Integer.parseInt(rateList.get(0).getId()));
        } else {
            rateView.setVisibility(GONE);
        }
    }
    
    public void toggleController() {
        if (controllerShown) {
            hideController();
        } else {
            showControllerDefault();
        }
    }
    
    public void setControllerViewVisibility(boolean visible) {
        if (visible) {
            showControllerDefault();
        } else {
            hideController();
        }
    }
    
    public void setLoadingViewVisibility(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }
    
    public void setThumbnailViewVisibility(boolean visible) {
        if (visible) {
            showThumbnail();
        } else {
            hideThumbnail();
        }
    }
    
    /**
     * With showReplayButton true the tip becomes visible and the spinner, thumbnail and bars are
     * hidden; otherwise the tip text is set but its visibility is untouched, and the spinner is
     * shown instead.
     */
    public void showError(boolean showReplayButton, String tip) {
        errorTip.setText(tip);
        if (showReplayButton) {
            errorTip.setVisibility(View.VISIBLE);
            hideLoading();
            hideThumbnail();
            hideController();
        } else {
            showLoading();
        }
    }
    
    /**
     * Applies enable to each bound control, then updateEnabledState turns off any control that the
     * player's capabilities rule out.
     */
    public void setControllerEnabled(boolean enable) {
        if (playButton != null) {
            playButton.setEnabled(enable);
        }
        if (shareButton != null) {
            shareButton.setEnabled(enable);
        }
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enable);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enable);
        }
        updateEnabledState();
    }
}
