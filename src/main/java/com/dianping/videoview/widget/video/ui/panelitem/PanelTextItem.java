/*
 * A text view that serves as a control panel item, keeping its type and per-status visibility
 * tables in a PanelItemAttributes. It shows or hides itself when the panel's status or fullscreen
 * mode changes. Every visibility change goes through manageVisibility, which picks the fullscreen
 * or normal table and indexes it by the panel status ordinal.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelTextItem extends TextView implements BasicControlPanelItem {

    protected PanelItemAttributes attributes = new PanelItemAttributes();

    public PanelTextItem(Context context) {
        this(context, null, 0);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelTextItem);
        // -1 marks the type as unset so getType can fall back to its default; a subclass may
        // overwrite itemType after this constructor returns, as TimeTextItem does.
        attributes.itemType = a.getInt(R.styleable.PanelTextItem_panelItemType, -1);
        a.recycle();

        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        // An explicit type wins, otherwise 400 is reported: itemType -1 gives 400, itemType 410
        // gives 410.
        return attributes.itemType == -1 ? 400 : attributes.itemType;
    }

    /**
     * Plain text has no player state to refresh, so this does nothing here.
     */
    @Override
    public void selfUpdate() {

    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus currentStatus, SimpleControlPanel.PanelStatus lastStatus) {
        boolean isFullscreen = false;
        if (attributes.controlPanelParent != null && attributes.controlPanelParent.getMediaPlayerControl() != null) {
            isFullscreen = attributes.controlPanelParent.getMediaPlayerControl().isFullscreen();
        }
        manageVisibility(currentStatus, isFullscreen);
    }

    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        // The panel status comes from the parent, so setControlPanelParent must have been called
        // before this callback.
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen) {
        boolean[] visibilities = isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // Each table holds one flag per PanelStatus ordinal; false maps to GONE, so a hidden item
        // also gives up its layout space.
        setVisibility(visibilities[currentStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibility) {
        // One string fills both the normal and the fullscreen table.
        attributes.loadVisibilitiesFromString(visibility, visibility);
        // Without a parent the new tables are only stored and take effect on the next status or
        // fullscreen callback.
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
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        attributes.controlPanelParent = controlPanel;
    }

}
