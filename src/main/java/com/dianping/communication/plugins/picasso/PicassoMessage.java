/*
 * Chat message model whose reported type can be overridden: once setMultiType has supplied an
 * IMsgType, getType answers with that type, and otherwise with the BaseMessage default.
 */
package com.dianping.communication.plugins.picasso;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.model.BaseMessage;

public class PicassoMessage extends BaseMessage {
    IMsgType multiType;

    public void setMultiType(IMsgType multiType) {
        this.multiType = multiType;
    }

    @Override
    public String getType() {
        return multiType != null ? multiType.getType() : super.getType();
    }

    public static PicassoMessage build() {
        return new PicassoMessage();
    }
}
