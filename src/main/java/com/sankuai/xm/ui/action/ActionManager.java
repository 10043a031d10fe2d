/*
 * Holds one process-wide registry of UI callbacks that host code installs and chat UI code looks
 * up. Message clicks and text-link clicks are kept in two maps keyed by the message's short
 * channel value. Picture long-press, video long-press, fragment scroll and at-input each have a
 * single slot. Each setter replaces whatever was stored, and each getter returns null until a
 * matching setter has run, so callers must check for null before dispatching.
 */
package com.sankuai.xm.ui.action;

import com.sankuai.xm.ui.action.actionInterface.AtInputListener;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnFragmentScrollEventListener;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.action.actionInterface.OnVideoLongClickListener;
import com.sankuai.xm.ui.action.actionInterface.PictureLongClickListener;

import java.util.HashMap;

public class ActionManager {

    /**
     * Keyed by channel. A put with an existing channel replaces the earlier listener, and putting
     * null leaves the key mapped to null rather than removing it.
     */
    private HashMap<Short, MessageClickListener> messageClickListeners = new HashMap<>();
    private PictureLongClickListener pictureLongClickListener;
    private OnVideoLongClickListener onVideoLongClickListener;
    private OnFragmentScrollEventListener onFragmentScrollEventListener;
    private HashMap<Short, OnTextLinkClickListener> onTextLinkClickListeners = new HashMap<>();
    private AtInputListener atInputListener;

    /**
     * Created lazily by getInstance; the private constructor keeps every caller on this single
     * object, so all listener state is shared process-wide.
     */
    private static ActionManager actionManager;

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        // The first call creates the instance and later calls return that same object, so a
        // listener set through one reference is seen through every other.
        if (actionManager == null) {
            actionManager = new ActionManager();
        }
        return actionManager;
    }

    /**
     * 根据channel获取设置的消息点击事件
     *
     * @param channel channel,是消息的一个属性
     * @return null或者设置的channel点击事件
     */
    public MessageClickListener getMessageClickListeners(short channel) {
        // The short argument is autoboxed to Short to match the map key; a channel that was never
        // set, or was set to null, returns null.
        return messageClickListeners.get(channel);
    }

    /**
     * 设置channel的点击事件。**如果channel值一样，则会覆盖设置**
     *
     * @param channel              消息的channel
     * @param messageClickListener Item点击事件
     */
    public void setMessageClickListeners(short channel, MessageClickListener messageClickListener) {
        messageClickListeners.put(channel, messageClickListener);
    }

    /**
     * 返回已经设置对图片的长按点击事件，如果没有设置就会返回null
     *
     * @return null 或者已设置的长按监听事件
     */
    public PictureLongClickListener getPictureLongClickListener() {
        return pictureLongClickListener;
    }

    /**
     * 设置图片的长按事件
     *
     * @param pictureLongClickListener 图片的长按事件
     */
    public void setPictureLongClickListener(PictureLongClickListener pictureLongClickListener) {
        this.pictureLongClickListener = pictureLongClickListener;
    }

    /**
     * 返回设置的视频长按监听事件
     *
     * @return 如果设置了，就返回。如果没有设置，就返回null
     */
    public OnVideoLongClickListener getOnVideoLongClickListener() {
        return onVideoLongClickListener;
    }

    /**
     * 设置视频的长按事件
     *
     * @param onVideoLongClickListener 视频的长按事件
     */
    public void setOnVideoLongClickListener(OnVideoLongClickListener onVideoLongClickListener) {
        this.onVideoLongClickListener = onVideoLongClickListener;
    }

    /**
     * 返回设置的滑动事件监听器
     *
     * @return null 或者已设置的监听器
     */
    public OnFragmentScrollEventListener getOnFragmentScrollEventListener() {
        return onFragmentScrollEventListener;
    }

    /**
     * 设置滑动事件监听
     *
     * @param onFragmentScrollEventListener 滑动监听
     */
    public void setOnFragmentScrollEventListener(OnFragmentScrollEventListener onFragmentScrollEventListener) {
        this.onFragmentScrollEventListener = onFragmentScrollEventListener;
    }

    /**
     * 获取设置的渠道消息文字中链接点击事件.
     *
     * @param channel 渠道值
     * @return 返回设置的监听器
     */
    public OnTextLinkClickListener getOnTextLinkClickListener(short channel) {
        // This map is separate from messageClickListeners, so a channel may have a text-link
        // listener without a message-click listener, or the reverse.
        return onTextLinkClickListeners.get(channel);
    }

    /**
     * 设置当前渠道消息 文字中链接的点击事件
     *
     * @param channel                  渠道
     * @param onTextLinkClickListener, 文字链接点击事件监听器
     */
    public void setOnTextLinkClickListener(short channel, OnTextLinkClickListener onTextLinkClickListener) {
        onTextLinkClickListeners.put(channel, onTextLinkClickListener);
    }

    public AtInputListener getAtInputListener() {
        return atInputListener;
    }

    public void setAtInputListener(AtInputListener atInputListener) {
        // Single slot: a second call replaces the first listener, and passing null clears it.
        this.atInputListener = atInputListener;
    }
}
