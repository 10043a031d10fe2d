/*
 * Hosts a video player's controls and keeps them in step with playback and with a single shared
 * panel status. After inflation it walks its whole view tree once. Each BasicControlPanelItem it
 * finds is collected and registered as a status listener, and seekable seek bars report back to
 * this panel. Playback calls such as updateVideoProgress, markStart and markEnd fan out to the
 * matching item types. lightOn, lightOff and the other status setters change panelStatus, notify
 * listeners and call an overridable updateUIWhen hook. An optional timer posted on this view turns
 * the panel off after auto_light_off_delay milliseconds of lit playback.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.videoview.widget.control.SimpleMediaPlayerControl;
import com.dianping.videoview.widget.video.ui.panelitem.BasicControlPanelItem;
import com.dianping.videoview.widget.video.ui.panelitem.FullscreenItem;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.TimeTextItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class SimpleControlPanel extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    public static enum PanelStatus {
        IDLE,
        NOT_IN_FRONT,
        LIGHT_ON,
        LIGHT_OFF,
        END_OF_PLAY
    };
    /**
     * Seek bar positions run from 0 to 1000, so one step is a thousandth of the duration.
     */
    public static final int SEEKBAR_MAX_PROGRESS = 1000;
    /**
     * Values for markStart's lightFlag; FLAG_DONT_CHANGE, like any unlisted value, leaves the
     * light status alone.
     */
    public static final int FLAG_ALWAYS_LIGHT_ON = 0;
    public static final int FLAG_IMMEDIATELY_LIGHT_OFF = 1;
    public static final int FLAG_LIGHT_ON_TEMPORARILY = 2;
    public static final int FLAG_DONT_CHANGE = 3;

    protected SimpleMediaPlayerControl mediaPlayerControl;
    private boolean dragging;
    private boolean isFullscreen;
    /**
     * Starts true, so no light-off timer is posted until markStart or selfUpdate sees playback.
     */
    private boolean isPause = true;
    private int auto_light_off_delay = 3000;
    /**
     *  Panel在任何时候只有一个status
     */
    private PanelStatus panelStatus = PanelStatus.IDLE;
    private ArrayList<BasicControlPanelItem> allPanelItems = new ArrayList<BasicControlPanelItem>(); //包含子面板中的
    /**
     * Weak keys drop a listener once nothing else refers to it, so registering here does not keep
     * it alive.
     */
    private final Set<PanelStatusListener> panelStatusListeners = Collections.newSetFromMap(new WeakHashMap<PanelStatusListener, Boolean>());
    //是否允许动作条自动隐藏
    private boolean autoOffLightEnabled = false;

    /**
     * A single instance lets removeCallbacks cancel exactly the pending light-off.
     */
    private final Runnable lightOffAction = new Runnable() {
        @Override
        public void run() {
            lightOff();
        }
    };

    public SimpleControlPanel(Context context) {
        this(context, null, 0);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleControlPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        allPanelItems.clear();
        traverseViewsForBasicPanelItem(this);
    }

    /**
     * Depth-first, and it also descends into items that are themselves ViewGroups. Each item gets
     * this panel as parent and an initial IDLE-to-IDLE call, because setPanelStatus notifies only
     * on a change.
     */
    private void traverseViewsForBasicPanelItem(ViewGroup viewGroup) {
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof BasicControlPanelItem) {
                    ((BasicControlPanelItem) child).setControlPanelParent(this);
                    allPanelItems.add((BasicControlPanelItem) child);
                    panelStatusListeners.add((BasicControlPanelItem) child);
                    if (child instanceof PanelSeekBar) {
                        ((PanelSeekBar) child).setMax(SEEKBAR_MAX_PROGRESS);
                        // Non-seekable bars only display progress; user changes on them are not
                        // reported here.
                        if (((PanelSeekBar) child).isSeekable()) {
                            ((PanelSeekBar) child).setOnSeekBarChangeListener(this);
                        }
                    }
                    ((BasicControlPanelItem) child).onPanelStatusChanged(PanelStatus.IDLE, PanelStatus.IDLE);
                }
                if (child instanceof ViewGroup) {
                    traverseViewsForBasicPanelItem((ViewGroup) child);
                }
            }
        }
    }

    public void setMediaPlayerControl(SimpleMediaPlayerControl simpleMediaPlayerControl) {
        mediaPlayerControl = simpleMediaPlayerControl;
    }

    public SimpleMediaPlayerControl getMediaPlayerControl() {
        return mediaPlayerControl;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 只处理用户拖动的情况
        if (fromUser && mediaPlayerControl != null) {
            // The long cast avoids int overflow: a 3,600,000 ms video times progress 1000 is 3.6
            // billion. At progress 500 the position is 1,800,000.
            long position = (long) mediaPlayerControl.getDuration() * progress / SEEKBAR_MAX_PROGRESS;
            for (BasicControlPanelItem panelItem : allPanelItems) {
                if (panelItem instanceof TimeTextItem) {
                    ((TimeTextItem)panelItem).updateTimeText((int)position, mediaPlayerControl.getDuration());
                }
            }
            // During a touch drag only the time text follows the thumb, and the seek happens in
            // onStopTrackingTouch. User changes outside a drag, such as key presses, seek at once.
            if (!dragging) {
                mediaPlayerControl.seekTo((int)position, true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, updateVideoProgress stops moving the thumb under the finger. The
        // countdown is cancelled so the panel stays lit.
        dragging = true;
        cancelLightOffCountDown();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        if (mediaPlayerControl != null) {
            int position = (int) ((long) mediaPlayerControl.getDuration() * seekBar.getProgress() / SEEKBAR_MAX_PROGRESS);
            mediaPlayerControl.seekTo(position, true);
        }
        // The countdown restarts only if the last lightOn, or setAutoOffLightEnabled, turned auto
        // light-off on.
        if (autoOffLightEnabled) {
            countDownTolightOff();
        }
    }

    /**
     * Resets the matching time text to zero elapsed against the new duration.
     */
    public void setVideoDuration(int duration){
        for (BasicControlPanelItem panelItem : allPanelItems) {
            // 411: 时间文本项的类型
            if (panelItem instanceof TimeTextItem && panelItem.getType() == 411) {
                ((TimeTextItem) panelItem).updateTimeText(0, duration);
            }
        }
    }

    public void updateVideoProgress(int currentPosition, int videoDuration) {
        if (!dragging) {
            int progress;
            if (videoDuration > 0) {
                // 45,000 ms of 90,000 gives 500. The long cast keeps 1000 * position within range
                // above about 2,147,483 ms, and a non-positive duration shows 0 instead of
                // dividing by zero.
                progress = (int) (SEEKBAR_MAX_PROGRESS * (long) currentPosition / videoDuration);
            } else {
                progress = 0;
            }
            for (BasicControlPanelItem panelItem : allPanelItems) {
                if (panelItem instanceof TimeTextItem) {
                    ((TimeTextItem) panelItem).updateTimeText(currentPosition, videoDuration);
                } else if (panelItem instanceof PanelSeekBar) {
                    ((PanelSeekBar) panelItem).setProgress(progress);
                }
            }
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof FullscreenItem) {
                ((FullscreenItem) panelItem).setCurrentStatus(isFullScreen ? FullscreenItem.STATUS_FULLSCREEN : FullscreenItem.STATUS_MINIFY);
            }
        }
    }

    public void setMuteIcon(boolean isMuted) {
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof VolumnItem) {
                ((VolumnItem) panelItem).setCurrentStatus(isMuted ? VolumnItem.STATUS_MUTE : VolumnItem.STATUS_SPEAK);
            }
        }
    }

    /**
     * isPause is cleared before the light change because countDownTolightOff posts only while not
     * paused. Without that order, FLAG_LIGHT_ON_TEMPORARILY would never start the timer.
     */
    public void markStart(int lightFlag) {
        isPause = false;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(PlayControlItem.STATUS_PLAY);
            }
        }
        if (lightFlag == FLAG_IMMEDIATELY_LIGHT_OFF) { //立即lightOff（隐藏所有）
            lightOff();
        } else if (lightFlag == FLAG_ALWAYS_LIGHT_ON) { //总是lightOn（不隐藏底栏）
            lightOn(false);
        } else if (lightFlag == FLAG_LIGHT_ON_TEMPORARILY){
            lightOn(true);
        }
    }

    public void markPause() {
        isPause = true;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(PlayControlItem.STATUS_PAUSE);
            }
        }
    }

    /**
     * Unlike markPause, it also moves to END_OF_PLAY, which cancels the countdown.
     */
    public void markEnd() {
        isPause = true;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            if (panelItem instanceof PlayControlItem) {
                ((PlayControlItem) panelItem).setCurrentStatus(PlayControlItem.STATUS_PAUSE);
            }
        }
        setStatusEndOfPlay();
    }

    public void markFullscreen(boolean isFullScreen, int targetOrientation) {
        isFullscreen = isFullScreen;
        for (BasicControlPanelItem panelItem : allPanelItems) {
            panelItem.onFullscreenStatusChanged(isFullScreen);
        }
    }

    /**
     * Toggles only between the two lit states; in IDLE, NOT_IN_FRONT or END_OF_PLAY it does
     * nothing. Turning on this way always arms auto light-off.
     */
    public void switchLightStatus() {
        if (panelStatus == PanelStatus.LIGHT_ON) {
            lightOff();
        } else if (panelStatus == PanelStatus.LIGHT_OFF) {
            lightOn(true);
        }
    }

    /**
     * These three setters cancel the countdown first, so a pending lightOffAction cannot later
     * replace the status they set. They call updateUI even when the status was already the same.
     */
    public void resetStatus() {
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.IDLE);
        updateUI();
    }

    public void setStatusNotInFront() {
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.NOT_IN_FRONT);
        updateUI();
    }

    public void setStatusEndOfPlay() {
        cancelLightOffCountDown();
        setPanelStatus(PanelStatus.END_OF_PLAY);
        updateUI();
    }

    /**
     * Unlike those setters, lightOff refreshes the UI only on an actual change.
     */
    public void lightOff() {
        cancelLightOffCountDown();
        if (panelStatus != PanelStatus.LIGHT_OFF) {
            setPanelStatus(PanelStatus.LIGHT_OFF);
            updateUI();
        }
    }

    public void lightOn(boolean autoOffLight) {
        cancelLightOffCountDown();
        if (panelStatus != PanelStatus.LIGHT_ON) {
            setPanelStatus(PanelStatus.LIGHT_ON);
            updateUI();
        }
        // This flag is overwritten on every call, so lightOn(false) also stops selfUpdate and
        // onStopTrackingTouch from rearming the timer.
        this.autoOffLightEnabled  = autoOffLight;
        if (autoOffLight) {
            countDownTolightOff();
        }
    }

    /**
     * 当当前状态改变时,所要求的UI刷新
     */
    protected void updateUI() {
        // The hooks do nothing in this class, so without an override a status change has no visual
        // effect.
        switch (panelStatus) {
            case IDLE:
                updateUIWhenIdle();
                break;
            case NOT_IN_FRONT:
                updateUIWhenNotInFront();
                break;
            case LIGHT_ON:
                updateUIWhenLightOn();
                break;
            case LIGHT_OFF:
                updateUIWhenLightOff();
                break;
            case END_OF_PLAY:
                updateUIWhenEndOfPlay();
                break;
        }
    }

   protected void updateUIWhenIdle(){}

   protected void updateUIWhenNotInFront(){}

   protected void updateUIWhenLightOn(){}

   protected void updateUIWhenLightOff(){}

   protected void updateUIWhenEndOfPlay(){}

    public void cancelLightOffCountDown() {
        removeCallbacks(lightOffAction);
    }

    /**
     * Cancelling first keeps at most one light-off pending. While paused nothing is posted, so a
     * paused panel stays lit.
     */
    public void countDownTolightOff() {
        cancelLightOffCountDown();
        if (!isPause) {
            postDelayed(lightOffAction, auto_light_off_delay);
        }
    }

    /**
     * Resynchronises the flags and every item from the player, then rearms the timer when the
     * panel is lit during playback with auto light-off on. Without a player it does nothing.
     */
    public void selfUpdate() {
        if (mediaPlayerControl != null) {
            isPause = !mediaPlayerControl.isPlaying();
            isFullscreen = mediaPlayerControl.isFullscreen();
            for (BasicControlPanelItem panelItem : allPanelItems) {
                panelItem.selfUpdate();
            }
            if (!isPause) {
                if (panelStatus == PanelStatus.LIGHT_ON && autoOffLightEnabled) {
                    countDownTolightOff();
                }
            }
        }
    }

    protected static void showView(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE also removes the view from layout, unlike INVISIBLE.
     */
    protected static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    /**
     * Listeners receive the new status first and the old one second. Dispatch runs over
     * ImageManagerUtils.getSnapshot of the set rather than over the set itself.
     */
    public void setPanelStatus(PanelStatus panelStatus) {
        if (panelStatus != this.panelStatus) {
            PanelStatus oriPanelStatus = this.panelStatus;
            this.panelStatus = panelStatus;
            for (PanelStatusListener listener : ImageManagerUtils.getSnapshot(panelStatusListeners)) {
                listener.onPanelStatusChanged(this.panelStatus, oriPanelStatus);
            }
        }
    }

    public PanelStatus getPanelStatus() {
        return panelStatus;
    }

    public void addPanelStatusListener(PanelStatusListener listener) {
        if (listener != null) {
            panelStatusListeners.add(listener);
        }
    }

    public void removePanelStatusListener(PanelStatusListener listener) {
        if (listener != null) {
            panelStatusListeners.remove(listener);
        }
    }

    public boolean isAutoOffLightEnabled() {
        return autoOffLightEnabled;
    }

    public void setAutoOffLightEnabled(boolean autoOffLightEnabled) {
        this.autoOffLightEnabled = autoOffLightEnabled;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<BasicControlPanelItem> getAllPanelItems() {
        return allPanelItems;
    }

    /**
     * Affects only countdowns posted afterwards; a pending one keeps its old delay.
     */
    public void setAutoLightOffDelayTime(int timeMS) {
        this.auto_light_off_delay = timeMS;
    }

    public int getAutoLightOffDelayTime() {
        return this.auto_light_off_delay;
    }

    public interface PanelStatusListener {
        public void onPanelStatusChanged(PanelStatus newPanelStatus, PanelStatus oldPanelStatus);
    }
}
