package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * A stateful ImageView that can switch between two images by clicking on it. The two status of ToggleImageItem can
 * be defined with the {@code srcNegative} and {@code srcPositive} attributes.
 * <br>
 * You can add a {@link OnStatusChangedListener} to ToggleImageItem and when the status of ToggleImageItem changed,
 * the {@link OnStatusChangedListener#onStatusChanged(ToggleImageItem, int)} will be called and you can handle
 * status-related operations inside this method.
 */
public abstract class ToggleImageItem extends ImageView implements BasicControlPanelItem, View.OnClickListener {

    public static final int STATUS_NEGATIVE = 0;
    public static final int STATUS_POSITIVE = 1;

    /**
     * Holds one image per status. Index 0 (STATUS_NEGATIVE) comes from srcNegative and index 1
     * (STATUS_POSITIVE) from srcPositive. An entry is 0 when its attribute is missing.
     */
    protected int[] srcResIds = new int[2];

    protected int currentStatus;

    private OnStatusChangedListener onStatusChangedListener;

    protected PanelItemAttributes attributes = new PanelItemAttributes();

    public ToggleImageItem(Context context) {
        super(context, null, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageItem);
        srcResIds[0] = a.getResourceId(R.styleable.ToggleImageItem_srcNegative, 0);
        srcResIds[1] = a.getResourceId(R.styleable.ToggleImageItem_srcPositive, 0);
        // Used as an index into srcResIds, so the attribute must be 0 or 1.
        currentStatus = a.getInteger(R.styleable.ToggleImageItem_defaultStatus, STATUS_POSITIVE);

        // -1 means no type was given, and getType() then returns this class's default.
        attributes.itemType = a.getInteger(R.styleable.ToggleImageItem_panelItemType, -1);
        a.recycle();

        // load visibilities from {@code attrs}
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);

        // set the image content
        setImageResource(srcResIds[currentStatus]);

        // The view is its own click listener, so setting another listener removes the toggle
        // behaviour.
        setOnClickListener(this);
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus, SimpleControlPanel.PanelStatus lastStatus) {
        boolean isFullscreen = false;
        // Without an attached player control, the item is treated as not fullscreen.
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            isFullscreen = attributes.controlPanelParent.getMediaPlayerControl().isFullscreen();
        }
        manageVisibility(currentStatus, isFullscreen);
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // Expects setControlPanelParent to have been called, since the parent is read with no null
        // check.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen) {
        // Indexed by PanelStatus ordinal, so each array needs one entry per status.
        boolean[] visibilities = isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        setVisibility(visibilities[currentStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibility) {
        // One string serves both layouts. With no panel attached, the flags apply at the next
        // status change.
        attributes.loadVisibilitiesFromString(visibility, visibility);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public void setPanelItemVisibility(String visibility, String visibilityFullscreen) {
        attributes.loadVisibilitiesFromString(visibility, visibilityFullscreen);
        if (attributes.controlPanelParent != null) {
            manageVisibility(attributes.controlPanelParent.getPanelStatus(), attributes.controlPanelParent.isFullscreen());
        }
    }

    @Override
    public int getType() {
        return attributes.itemType == -1 ? 200 : attributes.itemType;
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        attributes.controlPanelParent = controlPanel;
    }

    @Override
    public void onClick(View v) {
        if (attributes.controlPanelParent != null) {
            // Stops the auto-hide countdown while the user interacts with the item. Subclasses may
            // restart it in onStatusChanged.
            attributes.controlPanelParent.cancelLightOffCountDown();
        }

        // Any status other than POSITIVE flips to POSITIVE.
        int newStatus = currentStatus == STATUS_POSITIVE ? STATUS_NEGATIVE : STATUS_POSITIVE;
        if (newStatus != currentStatus) {
            // State and image are updated first, so onStatusChanged and the listener see the new
            // status.
            setCurrentStatus(newStatus);
            onStatusChanged(currentStatus);
        }
    }

    /**
     * Set {@link #currentStatus} and update self image content,
     * but this status change will not call {@link #onStatusChanged(int)} and
     * {@link OnStatusChangedListener#onStatusChanged(ToggleImageItem, int)}.
     * @param currentStatus status you want to set
     */
    public void setCurrentStatus(int currentStatus) {
        // Must be 0 or 1, because it indexes srcResIds.
        this.currentStatus = currentStatus;
        setImageResource(srcResIds[currentStatus]);
    }

    /**
     * This method will be called when status of {@code ToggleImageItem} is changing.
     * <br>
     * If you override this method, you need to call {@code super.onStatusChanged(currentStatus);}
     * to invoke {@link OnStatusChangedListener#onStatusChanged)} so the {@link OnStatusChangedListener}
     * can work properly.
     * @param currentStatus the status to be changed to
     */
    protected void onStatusChanged(int currentStatus) {
        // Subclasses reach this through super first, so the listener runs before their own player
        // calls.
        if (onStatusChangedListener != null) {
            onStatusChangedListener.onStatusChanged(this, currentStatus);
        }
    }

    /**
     * Add a {@link OnStatusChangedListener} to ToggleImageItem and when the status of ToggleImageItem changed,
     * the {@link OnStatusChangedListener#onStatusChanged(ToggleImageItem, int)} will be called.
     * @param listener is the listener you want to add
     */
    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        onStatusChangedListener = listener;
    }

    /**
     * Get the OnStatusChangedListener set in this {@code ToggleImageItem}.
     * @return the OnStatusChangedListener
     */
    public OnStatusChangedListener getOnStatusChangedListener() {
        return onStatusChangedListener;
    }


    /**
     * A listener that can handle status-related operations inside its
     * {@link OnStatusChangedListener#onStatusChanged(ToggleImageItem, int)} method. You can add a
     * OnStatusChangedListener to a {@link ToggleImageItem} and when the status of ToggleImageItem changed,
     * the {@link OnStatusChangedListener#onStatusChanged(ToggleImageItem, int)} will be called.
     */
    public interface OnStatusChangedListener {
        /**
         * This method will be called when the status of a ToggleImageItem is going to change to another status.
         * @param target the ToggleImageItem whose status is changing
         * @param newStatus the status of target to be changed to
         */
        void onStatusChanged(ToggleImageItem target, int newStatus);
    }

}
