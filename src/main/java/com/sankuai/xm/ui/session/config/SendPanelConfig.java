/*
 * Extends the chat kit send-panel settings with a smiley flag, and keeps a deprecated setter that
 * forwards its button-order flag to the inherited setNormal.
 */
package com.sankuai.xm.ui.session.config;

import com.sankuai.xm.chatkit.ChatKitSendPanelConfig;

public class SendPanelConfig extends ChatKitSendPanelConfig {

    /**
     * On by default until setUseDefaultSmiley(false) is called.
     */
    private boolean mUseDefaultSmiley = true;

    public boolean isUseDefaultSmiley() {
        return mUseDefaultSmiley;
    }

    public void setUseDefaultSmiley(boolean useDefaultSmiley) {
        mUseDefaultSmiley = useDefaultSmiley;
    }

    /**
     * 用来决定是否启用按钮正常顺序
     */
    @Deprecated
    public void setSendPanelUIIconOrder(boolean normal) {
        setNormal(normal);
    }

}
