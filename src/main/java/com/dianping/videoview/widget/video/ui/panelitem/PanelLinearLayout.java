/*
 * A linear layout that acts as a control panel item, showing or hiding itself, and so its
 * children, according to the panel's state and fullscreen mode. Visibility tables come from layout
 * attributes at construction or from setPanelItemVisibility. The panel set through
 * setControlPanelParent supplies the current state when they are reapplied. The type is fixed at
 * 1000 and no type attribute is read.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelLinearLayout extends LinearLayout implements BasicControlPanelItem {

    /**
     * Created with type 1000 to match getType.
     */
    protected PanelItemAttributes attributes = new PanelItemAttributes(1000);

    public PanelLinearLayout(Context context) {
        this(context, null, 0);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes.loadVisibilitiesFromAttributeSet(context, attrs);
    }

    @Override
    public int getType() {
        return 1000;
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
    }

    /**
     * Requires a parent to have been set, because it is read without a null check. The status
     * comes from the parent and the flag from the argument.
     */
    @Override
    public void onFullscreenStatusChanged(boolean isFullscreen) {
        manageVisibility(attributes.controlPanelParent.getPanelStatus(), isFullscreen);
    }

    @Override
    public void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen) {
        boolean[] visibilities =
                isFullscreen ? attributes.fullscreenVisibilities : attributes.visibilities;
        // The status ordinal indexes the chosen table; GONE hides every child and frees the layout
        // space.
        setVisibility(visibilities[currentStatus.ordinal()] ? VISIBLE : GONE);
    }

    @Override
    public void setPanelItemVisibility(String visibility) {
        // One string drives both modes. With no parent, the tables only take effect at the next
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
        // Only stores the parent; nothing is reapplied here.
        attributes.controlPanelParent = controlPanel;
    }

    @Override
    public void selfUpdate() {
        // 布局本身无需进行更新操作
    }
}
