package com.sankuai.xm.base;

/**
 * Constants shared by the SDK's modules.
 */
public class BaseConst {

    /**
     * The kinds of media a chat's history can be searched for, with the message type each one
     * holds (IMMessage types: 3 video, 4 image, 8 file).
     */
    public enum RhinoMsgCategory {
        VIDEO(3),
        IMAGE(4),
        FILE(8);

        private final int mMsgType;

        RhinoMsgCategory(int msgType) {
            mMsgType = msgType;
        }

        public int getMsgType() {
            return mMsgType;
        }
    }
}
