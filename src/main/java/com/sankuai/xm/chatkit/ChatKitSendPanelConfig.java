/*
 * Holds send panel settings: an int input panel style, the panel state to start in (IDEL by
 * default), and a map of TabHostDetail keyed by tab type. Registering a second detail for the same
 * tab type replaces the first, and a lookup for a type that was never registered returns null.
 * Most setters return this for chaining; setInputPanelStyle returns void.
 */
package com.sankuai.xm.chatkit;

import com.sankuai.xm.chatkit.panel.InputPanel;
import com.sankuai.xm.chatkit.panel.InputPanelStyle;
import com.sankuai.xm.chatkit.panel.TabHostDetail;

import java.util.HashMap;
import java.util.Map;

public class ChatKitSendPanelConfig {

    private boolean normal = true;
    private InputPanel.State initialState = InputPanel.State.IDEL;
    private int mInputPanelStyle = InputPanelStyle.PSEV;

    /**
     * The map is a plain HashMap, so registering or reading from several threads at once needs
     * outside locking.
     */
    private Map<TabHostDetail.TabType, TabHostDetail> tabHostDetail = new HashMap<>();

    public int getInputPanelStyle() {
        return mInputPanelStyle;
    }

    public void setInputPanelStyle(int inputPanelStyle) {
        this.mInputPanelStyle = inputPanelStyle;
    }

    @Deprecated
    public boolean isNormal() {
        return normal;
    }

    @Deprecated
    public ChatKitSendPanelConfig setNormal(boolean normal) {
        this.normal = normal;
        return this;
    }

    public InputPanel.State getInitialState() {
        return initialState;
    }

    public ChatKitSendPanelConfig setInitialState(InputPanel.State initialState) {
        this.initialState = initialState;
        return this;
    }

    public TabHostDetail getTabHostDetail(TabHostDetail.TabType tabType) {
        return tabHostDetail.get(tabType);
    }

    public ChatKitSendPanelConfig registerTabHostDetail(TabHostDetail.TabType tabType, TabHostDetail tabHostDetail) {
        this.tabHostDetail.put(tabType, tabHostDetail);
        return this;
    }
}
