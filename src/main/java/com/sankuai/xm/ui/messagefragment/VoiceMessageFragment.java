/*
 * Renders voice messages in the chat list, plays them on tap and drives the play animation, the
 * earpiece/speaker switch and automatic playback of the next voice message. A tap goes through
 * onMsgClick to playVoiceMail, which records the playing message's uuid in playMsgUuId, starts its
 * animation and hands the file to MessageTransferManager with this fragment as the
 * IAudioPlayListener, so onPrepared, onError and onCompletion steer what happens next. playMsgUuId
 * is the shared "now playing" state: the animation helpers look it up among visible rows, and the
 * proximity handler reacts only while it is set. The lifecycle methods must run in order: onStart
 * fetches the sensor manager that onResume registers with and onPause unregisters from, and
 * onAttach creates the screen lock that onDetach destroys.
 */
package com.sankuai.xm.ui.messagefragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.SessionAdapter;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.ChatKitTransfer;
import com.sankuai.xm.ui.view.ScreenLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceMessageFragment extends MessageFragment implements MessageInterface, SensorEventListener, IAudioPlayListener {
    /**
     * Message type code; the animation helpers check tag.type against the same value 2 when they
     * scan list rows.
     */
    public static int TYPE = 2;
    /**
     * 正在播放语音消息的id
     */
    private String playMsgUuId;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    /**
     * Music-stream volume saved when switching to the earpiece; -1 means nothing is saved, so a
     * restore happens at most once per switch.
     */
    private int currVolume = -1;
    private ScreenLock screenLock;
    private static final float PROXIMITY_THRESHOLD = 5.0f;
    /**
     * URLs whose download this fragment has requested and whose file was not yet found, so
     * repeated taps on a missing file do not queue the same download again.
     */
    private ArrayList<String> mDownloadUrlList = new ArrayList<>();

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public View getContentView(BaseAdapter adapter, View contentView, int position, IMMessage imMessage) {
        // Picks a view by whether the sender is the current user; a recycled view is reused only
        // when its style matches, otherwise a fresh one is built so own and received messages
        // never share a layout.
        ChatVoiceMsgView contentMsgView;
        ChatKitMessage message = ChatKitTransfer.uiMessageToChatKitMessage(imMessage, null);
        long currentUid = MessageTransferManager.getInstance().getCurrentUid();
        int style = imMessage.getFromUid() == currentUid ? 4 : 0;
        if (contentView instanceof ChatVoiceMsgView && style == ((ChatVoiceMsgView) contentView).style) {
            contentMsgView = (ChatVoiceMsgView) contentView;
        } else {
            contentMsgView = new ChatVoiceMsgView(getActivity(), style);
        }
        contentMsgView.setMessage(message);
        dealMessageBase(contentMsgView, currentUid == imMessage.getFromUid());
        dealTime(contentMsgView, imMessage, position, adapter);

        // Rebinding a recycled row must restore the correct animation state: only the row whose
        // uuid equals playMsgUuId animates, and all others are stopped.
        if (imMessage.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
            if (!contentMsgView.isPlaying) {
                contentMsgView.startPlayAnim();
            }
        } else {
            contentMsgView.stopPlayAnim();
        }
        // Lazily fetches the AudioManager used for audio focus in playVoiceMail and stopPlayVoice;
        // it is separate from audioManager, which handles mode and volume.
        if (mAm == null) {
            mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        // Runs on every bind, so a missing audio file is requested as soon as its row is shown
        // rather than on the first tap.
        checkVoiceFileExist(imMessage);
        SessionAdapter.VoiceView chatVoiceBody = new SessionAdapter.VoiceView();
        chatVoiceBody.chatVoiceMsgView = contentMsgView;
        chatVoiceBody.imMessage = imMessage;
        chatVoiceBody.type = TYPE;
        // The VoiceView stored as the tag is what onMsgClick and the list scans read back, so it
        // must hold the view, the message and TYPE.
        contentMsgView.setTag(chatVoiceBody);
        dealSenderView(contentMsgView, imMessage);
        return contentMsgView;
    }

    @Override
    public void onMsgLongClick(View view) {
        if (view instanceof ChatVoiceMsgView) {
            // The tag is read as a ViewHolder here; the VoiceView set in getContentView is cast
            // from that same type elsewhere.
            IMMessage message = ((SessionAdapter.ViewHolder) view.getTag()).imMessage;
            msgLongClick(message, TYPE);
        }
    }

    @Override
    public void onMsgClick(View view) {
        if (view instanceof ChatVoiceMsgView) {
            SessionAdapter.VoiceView contentView = (SessionAdapter.VoiceView) view.getTag();
            IMMessage imMessage = contentView.imMessage;
            // Three cases: nothing playing, so play this one; the tapped message is playing, so
            // stop it; another is playing, so switch to the tapped one and let the animation scan
            // stop the old row.
            if (playMsgUuId == null) {
                //首次点击
                playVoiceMail(contentView, false);
            } else if (imMessage.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                //再次点击正在播放的语音，停止播放
                stopPlayVoice(contentView, true);
            } else {
                //使当前正在播放动画的停止，并且播放点击的语音
                playVoiceMail(contentView, true);
            }
        }
    }

    private AudioManager mAm;

    /**
     * 播放语音邮件
     */
    private void playVoiceMail(SessionAdapter.VoiceView contentView, boolean isStop) {
        IMMessage imMessage = contentView.imMessage;
        if (TextUtils.isEmpty(((AudioMessage) imMessage).getPath())) {
            Toast.makeText(getActivity(), R.string.audio_file_path_empty, Toast.LENGTH_SHORT).show();
        } else {
            File voiceF = new File(((AudioMessage) imMessage).getPath());

            if (!voiceF.exists()) { // 文件不存在，提示正在下载
                Toast.makeText(getActivity(), R.string.audio_file_path_downloading, Toast.LENGTH_SHORT).show();
                if (!mDownloadUrlList.contains(((AudioMessage) imMessage).getUrl())) {
                    checkVoiceFileExist(imMessage);
                }
            } else {
                // The file exists now, so any pending-download record for its URL is dropped.
                if (mDownloadUrlList.contains(((AudioMessage) imMessage).getUrl())) {
                    mDownloadUrlList.remove(((AudioMessage) imMessage).getUrl());
                }
                // Must be set before startPlayAnimation, whose list scan identifies the playing
                // row by this uuid.
                playMsgUuId = imMessage.getMsgUuid();
                if (mAm != null) {
                    mAm.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
                startPlayAnimation(contentView, isStop);

                boolean isRead = false;
                // Only messages from other users are marked as played; the isRead flag passed
                // along reflects the same check.
                if (imMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid()) {
                    imMessage.setMsgStatus(IMConstant.Message.STATE_PLAYED);
                    isRead = true;
                }
                MessageTransferManager.getInstance().playVoiceMail(isRead, imMessage.getMsgUuid(), ((AudioMessage) imMessage).getPath(), this);
            }
        }
    }

    /**
     * 根据语音消息的id，使所有正在播放动画的界面消息停止动画,不包括此消息
     * isStop，true：先使其他停止动画，再使此消息播放动画；false：只播放此条消息动画
     */
    public void startPlayAnimation(SessionAdapter.VoiceView contentView, boolean isStop) {
        if (getActivity() == null) {
            return;
        }
        if (isStop || contentView == null) {
            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (fragment != null) {
                ListView mListView = (ListView) fragment.mListChat.findViewById(android.R.id.list);
                int first = mListView.getFirstVisiblePosition();
                int last = mListView.getLastVisiblePosition();

                for (int i = 0; i < last - first + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    SessionAdapter.ViewHolder tag = (SessionAdapter.ViewHolder) view.getTag();
                    if (tag != null && tag.type == 2) {
                        IMMessage uiMessage = tag.imMessage;
                        if (uiMessage != null && uiMessage.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                            contentView = (SessionAdapter.VoiceView) tag;
                        } else if (((SessionAdapter.VoiceView) tag).chatVoiceMsgView.isPlaying) {
                            stopPlayAnimation((SessionAdapter.VoiceView) tag);
                        }
                    }
                }
            }
        }

        if (contentView != null) {
            contentView.chatVoiceMsgView.startPlayAnim();
        }
    }

    /**
     * 停止此语音消息的播放动画，为null时从列表中查找正在播放的语音消息
     */
    public void stopPlayAnimation(SessionAdapter.VoiceView contentView) {
        if (contentView == null) {
            if (getActivity() == null) {
                return;
            }
            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (fragment != null && fragment.mListChat != null) {
                ListView mListView = (ListView) fragment.mListChat.findViewById(android.R.id.list);
                int first = mListView.getFirstVisiblePosition();
                int last = mListView.getLastVisiblePosition();

                for (int i = 0; i < last - first + 1; i++) {
                    View view = mListView.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    SessionAdapter.ViewHolder tag = (SessionAdapter.ViewHolder) view.getTag();
                    if (tag != null && tag.type == 2) {
                        IMMessage uiMessage = tag.imMessage;
                        if (uiMessage != null && uiMessage.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                            contentView = (SessionAdapter.VoiceView) tag;
                        }
                    }
                }
            }
        }
        if (contentView != null) {
            contentView.chatVoiceMsgView.stopPlayAnim();
        }
    }

    /**
     * 检测音频文件是否已经下载
     */
    public void checkVoiceFileExist(IMMessage imMessage) {
        String url = ((AudioMessage) imMessage).getUrl();
        String fileName = FileUtils.getCacheFileName(url);
        String saveFilePath = FileUtils.makePath(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_AUDIO), fileName);
        File voice = new File(saveFilePath);
        if (mDownloadUrlList.contains(((AudioMessage) imMessage).getUrl())) {
            mDownloadUrlList.remove(((AudioMessage) imMessage).getUrl());
        }
        if (!voice.exists()) {
            // 文件重新下载
            UILog.e("VoiceMessageFragment.checkVoiceFileExist,没有音频文件，重新下载！");
            if (!TextUtils.isEmpty(((AudioMessage) imMessage).getUrl())) {
                IMClient.getInstance().addDownload((MediaMessage) imMessage, url, saveFilePath, 4);
                mDownloadUrlList.add(((AudioMessage) imMessage).getUrl());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UILog.d("VoiceMessageFragment .onDestroyView");
        // Playback is stopped when the view goes away and the speaker mode is restored so the
        // earpiece setting does not outlive the screen.
        if (!TextUtils.isEmpty(playMsgUuId)) {
            MessageTransferManager.getInstance().stopPlayVoiceMail();
            try {
                setSpeakerphone(true, false);
            } catch (Exception e) {
                UILog.e("VoiceMessageFragment.onDestroyView, setSpeakerphone ex,ex=" + e.toString());
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        screenLock = new ScreenLock(activity);
    }

    @Override
    public void onDetach() {
        screenLock.destory();
        screenLock = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // These references are required by onResume and onPause, which Android always calls after
        // onStart.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onResume() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    public void onPause() {
        sensorManager.unregisterListener(this, proximitySensor);
        // Leaving the screen stops playback and resets the speaker through stopPlayVoice with a
        // null view, so the playing row is found by scanning.
        if (!TextUtils.isEmpty(playMsgUuId)) {
            stopPlayVoice(null, true);
        }
        super.onPause();
    }

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        if (isPlaying() && sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            try {
                float distance = sensorEvent.values[0];
                // "Near" requires 0 <= distance < 5 and below the sensor's maximum range. For a
                // sensor reporting only 0 or its max of 5, 0 means near and 5 means far. Near
                // switches to the earpiece (speakerphone off), and far switches back.
                boolean newValue = distance >= 0.0 && distance < PROXIMITY_THRESHOLD
                        && distance < proximitySensor.getMaximumRange();
                setSpeakerphone(!newValue, true);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        //ignore
    }

    /**
     * Speaker on restores the saved volume once, returns to MODE_NORMAL, releases the screen lock
     * and shows a toast only when the change came from the proximity sensor during playback.
     * Speaker off enters MODE_IN_CALL, saves the current volume and sets four fifths of the
     * maximum, for example a max of 15 gives 12, then locks the screen. Either way the transfer
     * manager is told the new mode.
     */
    private void setSpeakerphone(boolean speakerphoneOn, boolean isProximity) throws IOException {
        if (speakerphoneOn) {
            //恢复音量，重新设置mode
            if (currVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_VIBRATE);
                currVolume = -1;
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (isPlaying() && isProximity && getActivity() != null) {
                Toast toast = Toast.makeText(getActivity(), R.string.voice_speakerphone_on, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }

            if (screenLock != null) {
                screenLock.release();
            }
        } else {
            // 启动听筒播放
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume * 4) / 5,
                    AudioManager.FLAG_VIBRATE);

            if (screenLock != null) {
                screenLock.lock();
            }
        }
        MessageTransferManager.getInstance().changeSpeakPhoneMode(speakerphoneOn, false);
    }

    private boolean isPlaying() {
        return !TextUtils.isEmpty(playMsgUuId);
    }

    /**
     * @param contentView 为null，则寻找获取
     * @param isStop      是否停止播放音频
     */
    public void stopPlayVoice(SessionAdapter.VoiceView contentView, boolean isStop) {
        // isStop is false when the player has already ended or failed, so only UI and audio state
        // are reset.
        if (isStop) {
            MessageTransferManager.getInstance().stopPlayVoiceMail();
        }
        if (mAm != null) {
            mAm.abandonAudioFocus(null);
        }
        try {
            setSpeakerphone(true, false);
        } catch (Exception e) {
            UILog.e("VoiceMessageFragment.playVoiceMail.onCompletion, setSpeakerphone ex,ex=" + e.toString());
        }
        // The animation must be stopped before playMsgUuId is cleared, because a null contentView
        // is resolved by matching that uuid.
        stopPlayAnimation(contentView);
        playMsgUuId = null;
    }

    /**
     * 播放下一条语音
     */
    private void playNextVoiceMail() {
        if (getActivity() != null) {
            //没有下一条，返回空
            AudioMessage message = getNextVoiceMsg();
            if (message != null) {
                if (TextUtils.isEmpty(message.getPath())) {
                    Toast.makeText(getActivity(), R.string.audio_file_path_empty, Toast.LENGTH_SHORT).show();
                    stopPlayVoice(null, false);
                } else {
                    File voiceF = new File(message.getPath());
                    if (!voiceF.exists()) { // 文件不存在，提示正在下载
                        Toast.makeText(getActivity(), R.string.audio_file_path_downloading, Toast.LENGTH_SHORT).show();
                        if (!mDownloadUrlList.contains(message.getUrl())) {
                            checkVoiceFileExist(message);
                        }
                        stopPlayVoice(null, false);
                    } else {
                        if (mDownloadUrlList.contains(message.getUrl())) {
                            mDownloadUrlList.remove(message.getUrl());
                        }
                        // Setting the new uuid before the scan makes startPlayAnimation stop the
                        // finished row and animate the next one.
                        playMsgUuId = message.getMsgUuid();
                        startPlayAnimation(null, true);

                        boolean isRead = false;
                        if (message.getFromUid() != MessageTransferManager.getInstance().getCurrentUid()) {
                            message.setMsgStatus(IMConstant.Message.STATE_PLAYED);
                            isRead = true;
                        }
                        MessageTransferManager.getInstance().playVoiceMail(isRead, message.getMsgUuid(),
                                message.getPath(), this);
                    }
                }
            } else {
                stopPlayVoice(null, false);
            }
        }
    }

    /**
     * 获取当前播放消息之后下一条别人发来的语音消息，已读则返回null
     */
    private AudioMessage getNextVoiceMsg() {
        if (getActivity() == null) {
            return null;
        }
        SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment != null) {
            List<IMMessage> uiMessages = fragment.getMsgLists();
            for (int i = 0; i < uiMessages.size(); i++) {
                IMMessage imMessage = uiMessages.get(i);
                if (imMessage.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                    if (imMessage.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()) {
                        //自己发送的语音不连续播放
                        return null;
                    }
                    for (int index = i + 1; index < uiMessages.size(); index++) {
                        IMMessage uiMessage = uiMessages.get(index);
                        if (uiMessage.getMsgType() == IMConstant.Message.TYPE_AUDIO) {
                            //只播放别人发过来的
                            if (uiMessage.getFromUid() != MessageTransferManager.getInstance().getCurrentUid()) {
                                return uiMessage.getMsgStatus() != IMConstant.Message.STATE_PLAYED ? (AudioMessage) uiMessage : null;
                            }
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The scan with a null view also stops any other row still animating once the player is
        // ready.
        startPlayAnimation(null, true);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // isStop is false because the player already failed; the UI is reset and a toast reports
        // the error.
        stopPlayVoice(null, false);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.play_audio_exception, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion only chains to the next message; playNextVoiceMail itself calls stopPlayVoice
        // when there is nothing left to play.
        playNextVoiceMail();
    }
}
