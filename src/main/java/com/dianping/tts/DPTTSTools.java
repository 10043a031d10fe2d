/*
 * Owns a single SpeechSynthesizer, created on the first getDPTTSTools call and configured once
 * with fixed cloud-engine parameters, which every caller shares. tts starts speaking the given
 * text. If startSpeaking returns a nonzero code, it reports that code to the caller's listener as
 * a SpeechError through onCompleted, so callers see one completion path for both start and
 * synthesis errors. Initialization errors only show a toast.
 */
package com.dianping.tts;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dianping.utils.DSLog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class DPTTSTools {

    private static String TAG = DPTTSTools.class.getSimpleName();

    private static DPTTSTools dpttsTools;
    private Context context;
    private SpeechSynthesizer mTts;

    /**
     * The first caller's context is the one used; later contexts are ignored once the instance
     * exists.
     */
    public static DPTTSTools getDPTTSTools(Context context) {

        if (dpttsTools == null) {
            dpttsTools = new DPTTSTools(context);
        }

        return dpttsTools;
    }

    private DPTTSTools(Context context) {
        // The stored application context is what the init-failure toast uses.
        this.context = context.getApplicationContext();
        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        initTTSParams();
    }

    public void tts(String ttsStr, SynthesizerListener mTtsListener) {
        int code = mTts.startSpeaking(ttsStr, mTtsListener);
        // Zero means speaking started; the listener then receives later results from the
        // synthesizer.
        if (code != 0) {
            DSLog.d(TAG, "startSpeaking failed, code = " + code);
            if (mTtsListener != null) {
                // Called on the caller's thread before tts returns.
                mTtsListener.onCompleted(new SpeechError(code, null));
            }
        }
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            DSLog.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                Toast.makeText(context, "语音服务初始化失败(" + code + ")", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Called once from the constructor. Setting "params" to null first clears earlier parameters.
     * The last line sets "params" again, to the audio save path.
     */
    private void initTTSParams() {
        // 清空参数
        mTts.setParameter("params", null);
        // 设置合成引擎
        mTts.setParameter("engine_type", "cloud");

        // 设置发音人
        mTts.setParameter("voice_name", "xiaoyan");

        // 设置语速
        mTts.setParameter("speed", "50");

        // 设置音调
        mTts.setParameter("pitch", "50");

        // 设置音量
        mTts.setParameter("volume", "50");

        // 设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存路径
        mTts.setParameter("params", "tts_audio_path=" + Environment.getExternalStorageDirectory() + "/test.pcm");
    }

}
