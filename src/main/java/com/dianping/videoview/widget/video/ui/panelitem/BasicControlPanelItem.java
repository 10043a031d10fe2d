package com.dianping.videoview.widget.video.ui.panelitem;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * A view in a control panel: it knows its panel, its type, and when it is shown in each panel
 * status, normal and full screen.
 */
public interface BasicControlPanelItem extends SimpleControlPanel.PanelStatusListener {

    int getType();

    void setControlPanelParent(SimpleControlPanel controlPanel);

    void onFullscreenStatusChanged(boolean isFullscreen);

    void setPanelItemVisibility(String visibility);

    void setPanelItemVisibility(String visibility, String visibilityFullscreen);

    void manageVisibility(SimpleControlPanel.PanelStatus currentStatus, boolean isFullscreen);

    /**
     * Refreshes what the item shows from the player (time, progress ...).
     */
    void selfUpdate();
}
