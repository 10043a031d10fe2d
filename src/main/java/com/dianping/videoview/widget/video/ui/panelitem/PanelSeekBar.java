/*
 * A seek bar that follows the control panel: it shows or hides itself per panel state and
 * fullscreen mode, resets to zero when the panel goes IDLE, and on selfUpdate sets its progress
 * from the player's position. Its type comes from the seekBarType attribute, defaulting to 300,
 * and type 310 makes it a display-only bar that ignores touches. Visibility tables live in a
 * PanelItemAttributes object and are reapplied through the panel parent when they change. A
 * stateful thumb is recentred whenever its drawable state changes, so a thumb whose states differ
 * in size grows or shrinks in place.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * 控制条中的进度条，可设置为仅显示或可拖动
 * 在IDLE状态时进度重置为0
 */
public class PanelSeekBar extends AppCompatSeekBar implements BasicControlPanelItem {

    /**
     * When false, touches are not handled and the bar only displays progress.
     */
    protected boolean seekable = true;
    /**
     * The 2000 passed here is replaced by the type read in the constructor.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes(2000);

    public PanelSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelSeekBar);
        attributes.itemType = typedArray.getInt(R.styleable.PanelSeekBar_seekBarType, 300);
        typedArray.recycle();
        // Only type 310 starts display-only; setSeekable can change this later, and subclass
        // constructors may overwrite it.
        seekable = attributes.itemType != 310;
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it can go on to parent views.
        if (!seekable) {
            // 只显示模式下不响应触摸事件
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public int getType() {
        return attributes.itemType;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus, SimpleControlPanel.PanelStatus lastStatus) {
        boolean isFullscreen = false;
        if (attributes.controlPanelParent != null
                && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            // Without a parent or a player, the normal table is used.
            isFullscreen = attributes.controlPanelParent.getMediaPlayerControl().isFullscreen();
        }
        manageVisibility(currentStatus, isFullscreen);
        // The reset comes after the visibility update, so a bar hidden in IDLE is already at zero
        // when it reappears.
        if (currentStatus == SimpleControlPanel.PanelStatus.IDLE) {
            setProgress(0);
        }
    }

    /**
     * Requires a parent to have been set, because it is read without a null check.
     */
    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen) {
        boolean[] visibilities =
                isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // The status ordinal indexes the chosen table; GONE also frees the bar's layout space.
        setVisibility(visibilities[currentStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibility) {
        // One string drives both modes. Without a parent, the tables only take effect at the next
        // status callback.
        attributes.loadVisibilitiesFromString(visibility, visibility);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(),
                            attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String visibility, String visibilityFullscreen) {
        attributes.loadVisibilitiesFromString(visibility, visibilityFullscreen);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(),
                            attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        attributes.controlPanelParent = controlPanel;
    }

    @Override
    public void selfUpdate() {
        if (attributes.controlPanelParent != null
                && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            long duration = attributes.controlPanelParent.getMediaPlayerControl().getDuration();
            long currentPosition = attributes.controlPanelParent.getMediaPlayerControl().getCurrentPosition();
            // Progress runs from 0 to 1000 as thousandths of the duration, so the bar's max must
            // be 1000 for it to fill at the end; for example, position 30000 of duration 120000
            // gives 250. The 1000L keeps the product in long range, and a zero or negative
            // duration gives 0.
            setProgress(duration > 0 ? (int) (1000L * currentPosition / duration) : 0);
        }
    }

    // 状态变化后保持thumb中心不变，按其固有尺寸重设边界
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable thumb = getThumb();
        // Only stateful thumbs are resized, since only their drawable can change with state.
        if (thumb != null && thumb.isStateful()) {
            Rect oldBound = thumb.getBounds();

            // The shift halves each sum; for example, old bounds 10,0,30,20 give centre 20,10, and
            // an intrinsic 30 by 30 thumb then gets bounds 5,-5,35,25.
            int center_x = (oldBound.left + oldBound.right) >> 1;
            int center_y = (oldBound.top + oldBound.bottom) >> 1;

            int left = center_x - (thumb.getIntrinsicWidth() >> 1);
            int top = center_y - (thumb.getIntrinsicHeight() >> 1);

            Rect newBound = new Rect(
                    left, top, left + thumb.getIntrinsicWidth(),
                    top + thumb.getIntrinsicHeight()
            );

            thumb.setBounds(newBound);
        }
    }
}
