// Stand-in for the agent SDK's white board: a page-wide key/value store that agents observe, plus
// named message handlers that agents query.
package com.dianping.agentsdk.framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.PublishSubject;

public class WhiteBoard {

    public interface MessageHandler {
        Object handleMessage(Object param);
    }

    private final HashMap<String, Object> data = new HashMap<>();
    private final HashMap<String, PublishSubject<Object>> subjects = new HashMap<>();
    private final HashMap<String, LinkedHashMap<String, MessageHandler>> handlers = new HashMap<>();
    private final HashMap<String, String> handlerKeys = new HashMap<>();
    private final AtomicInteger handlerIds = new AtomicInteger();

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = getData(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        Object value = getData(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public int getInt(String key) {
        Object value = getData(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** Emits the current value (if any) and then every later put under the key. */
    public Observable<Object> getObservable(String key) {
        PublishSubject<Object> subject;
        Object current;
        synchronized (this) {
            subject = subjects.get(key);
            if (subject == null) {
                subject = PublishSubject.create();
                subjects.put(key, subject);
            }
            current = data.get(key);
        }
        return current == null ? subject : subject.startWith(current);
    }

    public void put(String key, Object value) {
        PublishSubject<Object> subject;
        synchronized (this) {
            data.put(key, value);
            subject = subjects.get(key);
        }
        if (subject != null && value != null) {
            subject.onNext(value);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        put(key, value);
    }

    public void putBooleanArray(String key, boolean[] value) {
        put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        put(key, value);
    }

    public void putDoubleArray(String key, double[] value) {
        put(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        put(key, value);
    }

    public void removeData(String key) {
        synchronized (this) {
            data.remove(key);
        }
    }

    /** Registers a handler for messages sent under key; returns the id that removes it. */
    public synchronized String registerMessageHandlerWithId(String key, MessageHandler handler) {
        String id = key + "#" + handlerIds.incrementAndGet();
        LinkedHashMap<String, MessageHandler> map = handlers.get(key);
        if (map == null) {
            map = new LinkedHashMap<>();
            handlers.put(key, map);
        }
        map.put(id, handler);
        handlerKeys.put(id, key);
        return id;
    }

    public synchronized void removeMessageHandler(String id) {
        String key = handlerKeys.remove(id);
        if (key != null && handlers.get(key) != null) {
            handlers.get(key).remove(id);
        }
    }

    /** Sends param to every handler of key and collects their non-null answers. */
    public ArrayList<Object> queryMessage(String key, Object param) {
        ArrayList<MessageHandler> list;
        synchronized (this) {
            LinkedHashMap<String, MessageHandler> map = handlers.get(key);
            list = map == null ? new ArrayList<MessageHandler>() : new ArrayList<>(map.values());
        }
        ArrayList<Object> results = new ArrayList<>();
        for (MessageHandler handler : list) {
            Object result = handler.handleMessage(param);
            if (result != null) {
                results.add(result);
            }
        }
        return results;
    }
}
