package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * Play/pause toggle. STATUS_PAUSE and STATUS_PLAY equal STATUS_NEGATIVE and STATUS_POSITIVE, so
 * srcNegative is the paused image and srcPositive the playing one.
 */
public class PlayControlItem extends ToggleImageItem {

    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_PLAY = 1;

    private int defaultLightFlag = SimpleControlPanel.FLAG_LIGHT_ON_TEMPORARILY;

    public PlayControlItem(Context context) {
        this(context, null, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayControlItem);
        // Light flag passed to start() when the user presses play. It is FLAG_LIGHT_ON_TEMPORARILY
        // when the attribute is absent.
        defaultLightFlag = a.getInt(R.styleable.PlayControlItem_lightFlagWhenPlay, SimpleControlPanel.FLAG_LIGHT_ON_TEMPORARILY);
        a.recycle();
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 210 : attributes.itemType;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Reads the state from the player and writes currentStatus directly. onStatusChanged
            // is not triggered, so the player is not started or paused again.
            currentStatus = attributes.controlPanelParent.getMediaPlayerControl().isPlaying() ? STATUS_PLAY : STATUS_PAUSE;
            setImageResource(srcResIds[currentStatus]);
        }
    }

    @Override
    protected void onStatusChanged(int currentStatus) {
        // The listener is told about the new status before the player is started or paused.
        super.onStatusChanged(currentStatus);

        // call MediaPlayerControl.start() if the current status is STATUS_PLAY, and pause if STATUS_PAUSE
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            if (currentStatus == STATUS_PLAY) {
                attributes.controlPanelParent.getMediaPlayerControl().start(true, defaultLightFlag);
            } else {
                attributes.controlPanelParent.getMediaPlayerControl().pause(true);
            }
        }
    }

    /**
     * @return true if the current status is STATUS_PLAY
     */
    public boolean isPlaying() {
        return currentStatus == STATUS_PLAY;
    }

    /**
     * You can set the default lightFlag that used when {@code start(boolean, int)} is called on the media player
     * control by clicking on {@code PlayControlItem}.
     * @param defaultLightFlag
     */
    public void setDefaultLightFlag(int defaultLightFlag) {
        this.defaultLightFlag = defaultLightFlag;
    }
}
