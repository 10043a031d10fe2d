/*
 * Drives voice recording for a chat session. It registers itself as the base record controller's
 * callback, sets a 60-second limit, and forwards start, stop, cancel and timeout to
 * MessageTransferManager. Starting goes through the session fragment's permission handling first.
 * An IRecordListener turns the recorder's start, finish and error events into UI updates and, on
 * finish, into an outgoing audio message. While recording, a private main-looper timer polls the
 * recorder's amplitude every 500 ms for the pop window, and every stop, cancel, timeout, error,
 * finish and destroy path halts it.
 */
package com.sankuai.xm.ui.sendpanel;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.chatkit.panel.RecordPopWindow;
import com.sankuai.xm.chatkit.panel.controller.DefaultRecordAudioController;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIConst;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionActivity;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;
import com.sankuai.xm.ui.view.ImageToast;

import java.io.File;

public class IMRecordAudioController extends DefaultRecordAudioController implements DefaultRecordAudioController.Callback {
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    private SessionActivity mActivity;
    /**
     * Passed to setMaxSecondDuration in the constructor as the recording limit in seconds.
     */
    private final int MAX_DURATION = 60;
    private ChangeVolumeTimerTask mChangeVolumeTimerTask;

    public IMRecordAudioController(SessionActivity activity, RecordPopWindow recordPopWindow) {
        super(activity, recordPopWindow);
        mActivity = activity;
        setMaxSecondDuration(MAX_DURATION);
        setCallback(this);
        mChangeVolumeTimerTask = new ChangeVolumeTimerTask();
    }

    @Override
    public void onRecordTimeout(DefaultRecordAudioController controller) {
        // Handled exactly like onStopRecord: the amplitude timer is halted and the recorder is
        // stopped rather than cancelled.
        mChangeVolumeTimerTask.stop();
        MessageTransferManager.getInstance().stopRecordVoice();
    }

    @Override
    public void onStartRecord(DefaultRecordAudioController controller) {
        // Any voice message playing in the list fragment is stopped first, so playback and
        // recording don't overlap.
        SessionFragment fragment = (SessionFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment != null) {
            fragment.stopPlayVoice();
        }

        startRecordAudio();
    }

    @Override
    public void onCancelRecord(DefaultRecordAudioController controller) {
        mChangeVolumeTimerTask.stop();
        // Cancel differs from stop only in the recorder call: cancelRecordVoice instead of
        // stopRecordVoice.
        MessageTransferManager.getInstance().cancelRecordVoice();
    }

    @Override
    public void onStopRecord(DefaultRecordAudioController controller) {
        mChangeVolumeTimerTask.stop();
        MessageTransferManager.getInstance().stopRecordVoice();
    }

    @Override
    protected void onDestroy() {
        // Pending amplitude polls are removed before the base teardown, because the timer reposts
        // itself on the main looper and would otherwise keep running.
        mChangeVolumeTimerTask.stop();
        super.onDestroy();
    }

    private void startRecordAudio() {
        // Without a session fragment there is nothing to ask for the permission, so recording
        // silently does not start.
        if (mActivity == null || mActivity.getSessionFragment() == null) {
            return;
        }
        // The actual start call sits in the Runnable handed to handlePermission, together with the
        // request code, the RECORD_AUDIO permission array and the prompt text.
        mActivity.getSessionFragment().handlePermission(UIConst.PermissionCode.REQUEST_CODE_AUDIO_PERMISSION, PERMISSIONS, "录制语音需要您允许语音权限。", new Runnable() {
            @Override
            public void run() {
                int ret = MessageTransferManager.getInstance().startRecordVoice(mListener);
                // Return value 10017 is handled on its own: the timer is halted, a resource error
                // goes to the notifier and a toast is shown directly. Any other non-zero value is
                // routed through mListener.onError, which does the same stop and notify with a
                // generic failure toast.
                if (ret == 10017) {
                    mChangeVolumeTimerTask.stop();
                    getRecordNotifier().notifyRecordResourceError();
                    Toast.makeText(mActivity, "没有录音权限！", Toast.LENGTH_SHORT).show();
                } else if (ret != 0) {
                    //出现未知错误
                    mListener.onError(null);
                }
            }
        });
    }

    /**
     * Receives the recorder's events, and every callback re-posts its work through runOnUIThread
     * before touching the timer, the notifier or any views.
     */
    IRecordListener mListener = new IRecordListener() {
        @Override
        public void onFinish(final long duration, final long fileSize, final File recordFile) {
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mChangeVolumeTimerTask.stop();
                        getRecordNotifier().notifyRecordResourceFinished();
                        // The duration is divided by 1000 and truncated, so 999 gives 0 and the
                        // too-short toast, while 1500 gives 1 and is sent; this value is the
                        // length passed to createAudioMessage.
                        short shortDuration = (short) (duration / 1000);
                        if (shortDuration >= 1) {
                            IMMessage message = IMKitMessageUtils.createAudioMessage(recordFile.getAbsolutePath(), (short) 0, shortDuration);
                            SessionFragment fragment = (SessionFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.list);
                            if (fragment != null) {
                                fragment.sendMessage(message, false);
                            }
                        } else {
                            Toast toast = new ImageToast(mActivity,
                                    "录音时间太短", R.drawable.chat_ic_voice_record_warn);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            });
        }

        @Override
        public void onStart(String msg) {
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        // start() clears pending posts first, so a repeated onStart never leaves
                        // two polling chains running.
                        mChangeVolumeTimerTask.start();
                        getRecordNotifier().notifyRecordResourceStart();
                    }
                }
            });
        }

        @Override
        public void onError(String msg) {
            ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        mChangeVolumeTimerTask.stop();
                        getRecordNotifier().notifyRecordResourceError();
                        Toast.makeText(mActivity, "录音失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * timer for change volume
     */
    private class ChangeVolumeTimerTask implements Runnable {
        private Handler mHandler;
        private long INTERVAL = 500;

        ChangeVolumeTimerTask() {
            mHandler = new Handler(Looper.getMainLooper());
        }

        void start() {
            stop();
            mHandler.postDelayed(this, INTERVAL);
        }

        void stop() {
            // Clears every callback and message on this private handler, which only ever holds
            // posts of this task.
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            // Reposts itself 500 ms ahead before reading the amplitude, so polling repeats until
            // stop() clears the handler.
            mHandler.postDelayed(this, INTERVAL);
            getRecordNotifier().notifyChangeAmplitude((int) MessageTransferManager.getInstance().getAmplitude());
        }
    }
}
