/*
 * Wraps one VoiceMailEngine, created in the constructor, and passes recording, playback,
 * speaker-mode and release calls through to it. Recording first checks the audio permission and
 * then builds a unique file path before the engine starts. Playback and recording share that same
 * engine instance.
 */
package com.sankuai.xm.im.message.voice;

import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.base.voicemail.SoundMeterImpl;
import com.sankuai.xm.base.voicemail.VoiceMailEngine;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.utils.IMLog;

import java.util.UUID;

public class VoiceMailController {

    private VoiceMailEngine mVmEngine = null;

    public VoiceMailController() {
        mVmEngine = new VoiceMailEngine();
    }

    /**
     * 开始录制语音，录制结果保存为媒体目录下的一个amr文件
     *
     * @param listener 录制过程的监听回调
     * @return int 错误码
     */
    public int startRecordVoice(IRecordListener listener) {
        if (!PermissionUtils.checkSelfAudioRecordPermission(IMClient.getInstance().getContext())) {
            // Returns 10017 before the engine is touched when audio recording permission is not
            // granted.
            return 10017;
        }
        if (mVmEngine != null) {
            // The file name is a fresh random UUID plus ".amr" under the audio media folder, so
            // each recording gets its own new file.
            String path = IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_AUDIO) + getMsgUUID() + ".amr";
            mVmEngine.startRecordVoice(path, listener);
        } else {
            // 10100 means no engine exists; the 0 returned below means recording was handed to the
            // engine, not that it finished.
            return 10100;
        }
        return 0;
    }

    /**
     * 停止录制语音
     */
    public void stopRecordVoice() {
        if (mVmEngine != null) {
            mVmEngine.stopRecordVoice();
        }
    }

    /**
     * 取消语音录制
     */
    public void cancelRecordVoice() {
        if (mVmEngine != null) {
            mVmEngine.cancelRecordVoice();
        }
    }

    /**
     * 获取当前录音振幅，无录音引擎时返回0
     */
    public int getAmplitude() {
        // A missing engine reports amplitude 0, the same value callers may see when the engine is
        // silent.
        return mVmEngine != null ? mVmEngine.getAmplitude() : 0;
    }

    /**
     * 播放语音文件，语音播放状态会通过IAudioPlayListener进行通知
     *
     * @param aid      语音消息的id
     * @param path     语音文件路径
     * @param listener 监听回调
     */
    public void playVoiceMail(String aid, String path, IAudioPlayListener listener) {
        if (mVmEngine != null) {
            IMLog.i("IMMgr.playVoiceMail, file=" + path);
            mVmEngine.playVoiceMail(aid, path, listener, 0);
        }
    }

    /**
     * 切换扬声器模式或话筒模式
     */
    public void changeSpeakPhoneMode(boolean speakerPhoneModeOn, boolean needRestart) {
        if (mVmEngine != null) {
            mVmEngine.speakPhoneModeChange(speakerPhoneModeOn, needRestart);
        }
    }

    /**
     * 停止当前正在播放的语音
     */
    public void stopPlayVoiceMail() {
        if (mVmEngine != null) {
            mVmEngine.stopPlayVoiceMail();
        }
    }

    /**
     * 释放语音管理器资源
     */
    public void release() {
        mVmEngine.release();
    }

    public String getMsgUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 设置语音最大录制时长
     *
     * @param duration 最大录制时长
     */
    public void setRecordMaxDuration(int duration) {
        // Called on the SoundMeterImpl class rather than on mVmEngine, so the limit is not tied to
        // this controller instance.
        SoundMeterImpl.setMaxRecordDuration(duration);
    }
}
