/*
 * Wraps a single shared VoiceMailEngine as a singleton for recording AMR voice clips and playing
 * them back. Callers must call init before startRecord, because init supplies the context used for
 * the permission check and the folder where new files go. The int results use 0 for success, 1 for
 * bad arguments or a missing engine, and 2 when the audio record permission is not granted. After
 * release, the next getInstance builds a fresh recorder and engine, and that recorder needs init
 * again.
 */
package com.sankuai.xm.base.voicemail;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class VoiceRecorder {
    private Context mContext = null;
    private VoiceMailEngine mVoiceMailEngine;
    private String mFolder;//录音生成的amr文件存储路径
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed recorder.
     */
    private static volatile VoiceRecorder sInstance;

    private VoiceRecorder() {
        // Starts with 60000 as the engine's cap; init replaces it with the caller's
        // maxRecordDuration.
        mVoiceMailEngine = new VoiceMailEngine(60000);
    }

    public static VoiceRecorder getInstance() {
        // Double-checked locking: the outer check skips the lock once the recorder exists, and the
        // inner check stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (VoiceRecorder.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRecorder();
                }
            }
        }

        return sInstance;
    }

    /**
     * Frees the engine and drops the instance, so any recorder reference kept by a caller still
     * points at the released engine.
     */
    public static void release() {
        if (sInstance != null && sInstance.mVoiceMailEngine != null) {
            sInstance.mVoiceMailEngine.release();
        }

        sInstance = null;
    }

    public int init(Context context, String folder, int maxRecordDuration) {
        // Rejects a null context, an empty or null folder, and durations under 1000, leaving
        // earlier settings untouched.
        if (context == null || TextUtils.isEmpty(folder) || maxRecordDuration < 1000) {
            return 1;
        }

        mContext = context;
        mFolder = folder;

        File file = new File(mFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (mVoiceMailEngine != null) {
            mVoiceMailEngine.setMaxRecordDuration(maxRecordDuration);
        }

        return 0;
    }

    public int startRecord(IRecordListener iRecordListener) {
        if (iRecordListener == null) {
            return 1;
        }

        // Uses mContext from init; if startRecord runs before init, this check receives null.
        if (!Utils.checkSelfAudioRecordPermission(mContext)) {
            return 2;
        }

        if (mVoiceMailEngine != null) {
            // Each recording gets a new file named by a fresh uuid plus ".amr" inside the init
            // folder, so earlier clips are never overwritten.
            String recordFile = Utils.makePath(mFolder, Utils.uuid() + ".amr");
            mVoiceMailEngine.startRecordVoice(recordFile, iRecordListener);
            return 0;
        }

        return 1;
    }

    public void stopRecord() {
        if (mVoiceMailEngine != null) {
            mVoiceMailEngine.stopRecordVoice();
        }
    }

    public void cancelRecord() {
        if (mVoiceMailEngine != null) {
            mVoiceMailEngine.cancelRecordVoice();
        }
    }

    public void startPlay(String filePath, IAudioPlayListener iAudioPlayListener, int position) {
        if (mVoiceMailEngine != null) {
            mVoiceMailEngine.playVoiceMail(filePath, iAudioPlayListener, position);
        }
    }

    public void stopPlay() {
        if (mVoiceMailEngine != null) {
            mVoiceMailEngine.stopPlayVoiceMail();
        }
    }
}
