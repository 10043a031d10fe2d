/*
 * Wraps one text-to-speech request as a resource task that reports its outcome through finish.
 * execute marks the task running and hands the text and a listener to the shared DPTTSTools
 * instance. Only the listener's onCompleted acts. It records FAIL or SUCCESS, sends a statistics
 * event, and on failure first plays the fallback raw resource if one was given. It always ends
 * with finish.
 */
package com.dianping.tts;

import android.content.Context;
import android.os.Bundle;

import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.utils.DSLog;
import com.dianping.utils.MediaPlayerManager;
import com.dianping.widget.view.GAHelper;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class DPTTSTask extends AbstractResTask {

    private Context context;
    private String ttsStr;
    // 如果合成语音失败的话，说出这个resource
    private int rawId = -1;

    /**
     * Passes -1 as the fallback id, so a failure plays nothing, because playback needs a positive
     * id.
     */
    public DPTTSTask(Context context, String ttsStr) {
        this(context, ttsStr, -1);
    }

    public DPTTSTask(Context context, String ttsStr, int rawId) {
        this.context = context;
        this.ttsStr = ttsStr;
        this.rawId = rawId;
    }

    @Override
    public void execute() {
        // Set before the call because DPTTSTools.tts can invoke onCompleted synchronously when
        // starting fails, and that then overwrites this status.
        status = ResTask.TaskStatus.RUNNING;
        DPTTSTools.getDPTTSTools(context).tts(ttsStr, mTtsListener);
    }

    /**
     * The other callbacks are left empty.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            try {
                if (speechError != null) {
                    // Zero or negative ids, including the default -1, skip the fallback sound.
                    if (rawId > 0) {
                        MediaPlayerManager.getInstance().startPlayRepeat(context, rawId, 1);
                    }
                    status = ResTask.TaskStatus.FAIL;
                    GAHelper.instance().statisticsEvent(context, "tts_fail", "", speechError.getErrorCode(), "tap");
                } else {
                    status = ResTask.TaskStatus.SUCCESS;
                    GAHelper.instance().statisticsEvent(context, "tts_success", "", 0, "tap");
                }
            } catch (Exception e) {
                DSLog.e(e.getMessage());
            } finally {
                // Runs even if playback or the statistics call throws. If startPlayRepeat throws,
                // status is still RUNNING when finish gets it.
                finish(status);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle extras) {
        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakResumed() {
        }
    };

}
