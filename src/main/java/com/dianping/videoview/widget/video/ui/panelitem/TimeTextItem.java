/*
 * A panel text item that shows playback time as mm:ss in one of three modes chosen by its item
 * type: current position (410, the default), total duration (411) or remaining time (412).
 * selfUpdate pulls position and duration from the player control and passes them to
 * updateTimeText. Entering IDLE resets the text except in total-duration mode.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

import java.util.Locale;

public class TimeTextItem extends PanelTextItem {

    public TimeTextItem(Context context) {
        this(context, null, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeTextItem);
        // Replaces the -1 left by PanelTextItem, so getType reports 410 rather than 400 when no
        // time type is given.
        attributes.itemType = a.getInt(R.styleable.TimeTextItem_timeTextType, 410);
        a.recycle();
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus, SimpleControlPanel.PanelStatus lastStatus) {
        super.onPanelStatusChanged(currentStatus, lastStatus);

        // Total duration is still meaningful while idle, so only the position and remaining modes
        // are reset.
        if (currentStatus == SimpleControlPanel.PanelStatus.IDLE &&
                attributes.itemType != 411) {
            setText("00:00");
        }
    }

    private static String stringForTime(long timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Adding 500 rounds to the nearest second: 1499 ms gives 00:01 and 1500 ms gives 00:02.
        // Minutes are not wrapped into hours, so 3725000 ms gives 62:05.
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public void updateTimeText(int currentPosition, int duration) {
        // Any item type other than 410, 411 or 412 leaves the text empty.
        String text = "";
        // 410: current position, 412: remaining time, 411: total duration
        if (attributes.itemType == 410) {
            text = stringForTime(currentPosition);
        } else if (attributes.itemType == 412) {
            // Duration 90000 and position 30000 give -01:00; a position past the duration is
            // clamped to -00:00.
            text = "-" + stringForTime(duration - currentPosition);
        } else if (attributes.itemType == 411) {
            text = stringForTime(duration);
        }
        setText(text);
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            int currentPosition = attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition();
            int duration = attributes.controlPanelParent.getMediaPlayerControl().getDuration();
            updateTimeText(currentPosition, duration);
        }
    }
}
