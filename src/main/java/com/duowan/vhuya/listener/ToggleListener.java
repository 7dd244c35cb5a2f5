/*
 * Callback that reports whether the player's mute was switched on or off.
 */
package com.duowan.vhuya.listener;

public interface ToggleListener {
    public void onMuteChanged( boolean isMute );
}
