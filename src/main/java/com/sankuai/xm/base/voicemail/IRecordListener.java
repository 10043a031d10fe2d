package com.sankuai.xm.base.voicemail;

import java.io.File;

/**
 * Events of one voice recording, called on the recorder's thread.
 */
public interface IRecordListener {

    /**
     * Recording has begun; msg is the file being written.
     */
    void onStart(String msg);

    /**
     * Recording has ended; duration in milliseconds, size in bytes.
     */
    void onFinish(long duration, long fileSize, File recordFile);

    void onError(String msg);
}
