/*
 * Sizes the send panel's extra area from input panel events. onStateChanged opens the area to a
 * fixed height in the plugins and smileys states. Other states, and the close and change-panel
 * operations, collapse it through hideExtra. The height is worked out once, in pixels, when the
 * controller is built.
 */
package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.PanelSwitchController;
import com.sankuai.xm.chatkit.util.UiUtils;

/**
 * Default switch controller: the extra panel takes a fixed height (210dp) while the plugins or
 * smileys are open, and is closed in every other state.
 */
public class DefaultPanelSwitchController extends PanelSwitchController {
    private final int mExtraHeight;

    public DefaultPanelSwitchController(Context context) {
        super(context);
        // 210dp in pixels: on a screen of density 3.0 this is 630.
        mExtraHeight = UiUtils.dp2px(context, 210.0F);
    }

    @Override
    protected void onStateChanged(InputPanel.State state) {
        switch (state) {
            case PLUGINS:
            case SMILEYS:
                UiUtils.updateExtraHeight(getSendPanel().getExtraPanelLayout(), mExtraHeight);
                break;
            case IDEL:
            case TEXT:
            case VOICE:
            case FORBIDDEN:
                hideExtra();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onOperationTrigger(InputPanel.Operation operation) {
        switch (operation) {
            case CLOSE_PLUGINS:
            case CLOSE_SMILEYS:
            case CHANGE_PANEL:
                hideExtra();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the extra area, hides its layout and sets its height to 0, so a later PLUGINS or
     * SMILEYS state has to set the height again before the area shows.
     */
    private void hideExtra() {
        getSendPanel().closeExtra(false);
        getSendPanel().getExtraPanelLayout().hidePanel();
        UiUtils.updateExtraHeight(getSendPanel().getExtraPanelLayout(), 0);
    }
}
