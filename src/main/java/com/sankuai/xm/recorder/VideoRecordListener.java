package com.sankuai.xm.recorder;

/**
 * What a VideoRecorder tells its screen: preview shown, recording started, cancelled or ended
 * (with the file's facts), or an error (2, 3: camera could not start; 5: recording failed;
 * 6: fatal).
 */
public interface VideoRecordListener {
    void onPreview();

    void onStart(String videoPath, String thumb);

    void onCancel(String videoPath, String thumb);

    void onEnd(String videoPath, String thumb, int duration, int fileSize, short width, short height, int bitRate,
               int samplingRate);

    void onError(int errCode, String errMsg);
}
