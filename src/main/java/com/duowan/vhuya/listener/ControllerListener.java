/*
 * Callback interface through which a player's on-screen controls report user actions and
 * visibility changes.
 */
package com.duowan.vhuya.listener;

public interface ControllerListener {
    public void onControlsShown();

    public void onControlsHidden();

    public void onFullscreenToggled();

    public void onRateChanged();

    public void onShare();
}
