package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * Base of the panel switch controllers
 *
 * Attached to a send panel, it gets the input panel's state changes and operations and decides
 * whether the extra panel shows and how high it is.
 */
public abstract class PanelSwitchController extends Controller {

    private SendPanel mSendPanel;

    public PanelSwitchController(Context context) {
        super(context);
    }

    public void attach(SendPanel sendPanel) {
        mSendPanel = sendPanel;
        onAttached();
    }

    public SendPanel getSendPanel() {
        return mSendPanel;
    }

    public void setState(InputPanel.State state) {
        onStateChanged(state);
    }

    public void notifyOperationTrigger(InputPanel.Operation operation) {
        onOperationTrigger(operation);
    }

    /**
     * Intercepts an operation: bit 1 skips the send panel's own handling, bit 2 skips
     * onOperationTrigger; 0 intercepts nothing.
     */
    protected int onInterceptOperationTrigger(InputPanel.Operation operation) {
        return 0;
    }

    protected abstract void onStateChanged(InputPanel.State state);

    protected abstract void onOperationTrigger(InputPanel.Operation operation);
}
