/*
 * A toggle image item that mutes or unmutes the player. Status 0 (mute) shows the srcNegative
 * image and status 1 (speak) shows the srcPositive one. selfUpdate copies the player's mute state
 * into the icon, while a click toggles the status and pushes it to the player.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class VolumnItem extends ToggleImageItem {

    public static final int STATUS_MUTE = 0;
    public static final int STATUS_SPEAK = 1;

    public VolumnItem(Context context) {
        super(context);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 230 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Mirrors the player's state; unlike a click, this path calls neither onStatusChanged
            // nor the listener.
            currentStatus = attributes.controlPanelParent.getMediaPlayerControl().isMute() ? STATUS_MUTE: STATUS_SPEAK;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int currentStatus) {
        // The listener is notified before the player is changed.
        super.onStatusChanged(currentStatus);

        // set mute or not according to the current status
        if(attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // The click in ToggleImageItem cancelled the light-off countdown, so it is restarted
            // after the mute change. With no parent or player, nothing is muted and no countdown
            // restarts.
            attributes.controlPanelParent.getMediaPlayerControl().setMute(currentStatus == STATUS_MUTE, true);

            // reset the count down for auto-hiding SimpleControlPanel
            attributes.controlPanelParent.countDownTolightOff();
        }
    }
}
