/*
 * Process-wide registry that maps each message type to its list of receivers and fans a
 * notification out to them. Registration and removal are synchronized on the single instance.
 * Notifying copies the list under the same lock before calling receivers, so a receiver may add or
 * remove listeners inside onReceive without disturbing the loop.
 */
package com.dianping.wed.msgcenter;

import android.util.Log;

import com.dianping.wed.utils.WeddingChatUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Comments
 * Function: 消息中心通知类
 */
public class MsgCenter implements IMsgCenter {

    /**
     * Lists are created lazily per type, and a list that has been emptied stays in the map.
     */
    private final ConcurrentHashMap<WeddingChatUtils.MsgType, ArrayList<IMsgListener>> map =
            new ConcurrentHashMap<>();

    /**
     * Comments
     * Function: 单例控制
     */
    public static MsgCenter getInstance() {
        return MsgCenterBuilder.msgCenter;
    }

    private static class MsgCenterBuilder {
        private static MsgCenter msgCenter = new MsgCenter();
    }

    /**
     * Comments
     * Function: 注册监听者
     */

    @Override
    public synchronized void addListener(WeddingChatUtils.MsgType cmd, IMsgListener action) {
        // An absent or empty list is replaced by a fresh one; otherwise the receiver is appended
        // once, so a duplicate registration changes nothing.
        if (map.size() == 0 || map.get(cmd) == null || map.get(cmd).size() == 0) {
            ArrayList<IMsgListener> list = new ArrayList<>();
            list.add(action);
            map.put(cmd, list);
        } else {
            ArrayList<IMsgListener> listcontain = map.get(cmd);
            if (!listcontain.contains(action)) {
                listcontain.add(action);
                map.put(cmd, listcontain);
            }
        }
        Log.i(WeddingChatUtils.LOGTAG, "msgType：" + cmd + " 已注册" + map.get(cmd).size() + "个页面");
    }

    @Override
    public synchronized void removeListener(WeddingChatUtils.MsgType cmd, IMsgListener action) {
        Log.i(WeddingChatUtils.LOGTAG, cmd + "注销了一个消息接受者");
        if (map.get(cmd) != null && map.get(cmd).size() != 0) {
            ArrayList<IMsgListener> listcontain = map.get(cmd);
            if (listcontain.contains(action)) {
                listcontain.remove(action);
                map.put(cmd, listcontain);
            }
        }
    }

    @Override
    public void notifyListener(WeddingChatUtils.MsgType cmd) {
        if (map == null || map.size() == 0) return;
        ArrayList<IMsgListener> listenerslist;
        synchronized (this) {
            // The copy is taken under the lock so the callbacks run outside it.
            listenerslist = map.get(cmd) == null ? null : new ArrayList<>(map.get(cmd));
        }
        if (listenerslist == null || listenerslist.size() == 0) return;
        for (IMsgListener listener : listenerslist) {
            listener.onReceive(cmd);
        }
    }



}
