package dianping.com.nvlinker;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;

import dianping.com.nvlinker.stub.ILuban;
import dianping.com.nvlinker.stub.ILubanChangeListener;
import dianping.com.nvlinker.stub.ISharkService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Links the network layer with the services of the app. No config service or shark service is
 * linked in this app, so getLuban and getShark return null.
 */
public class NVLinker {

    private static ILuban luban;
    private static ISharkService shark;
    private static final Map<String, List<ILubanChangeListener>> lubanCallbacks = new ConcurrentHashMap<>();

    public static Context getContext() {
        return NVGlobal.context();
    }

    public static ILuban getLuban() {
        return luban;
    }

    public static ISharkService getShark() {
        return shark;
    }

    /**
     * The listener hears every later change of the key.
     */
    public static void registerLubanCallback(String key, ILubanChangeListener listener) {
        List<ILubanChangeListener> listeners;
        synchronized (lubanCallbacks) {
            listeners = lubanCallbacks.get(key);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                lubanCallbacks.put(key, listeners);
            }
        }
        listeners.add(listener);
    }
}
