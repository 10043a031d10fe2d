/*
 * Audio message that adds a codec and a duration, both 16-bit values defaulting to zero, to a
 * media message; obtain builds one from a file path.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 语音消息
 *
 *
 */

public class AudioMessage extends MediaMessage {

    private short mCodec = 0;  // 编码格式
    private short mDuration = 0;  // 播放时长

    public AudioMessage() {
        setMsgType(IMConstant.Message.TYPE_AUDIO);
    }

    public static AudioMessage obtain(String path) {
        AudioMessage message = new AudioMessage();
        message.setPath(path);
        message.setMsgType(IMConstant.Message.TYPE_AUDIO);
        return message;
    }

    public short getCodec() {
        return mCodec;
    }

    public void setCodec(short mCodec) {
        this.mCodec = mCodec;
    }

    public short getDuration() {
        return mDuration;
    }

    public void setDuration(short mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * The base fields are copied first, then the codec and the duration.
     */
    public void copyTo(AudioMessage message){
        super.copyTo(message);
        message.mCodec = mCodec;
        message.mDuration = mDuration;
    }
}
