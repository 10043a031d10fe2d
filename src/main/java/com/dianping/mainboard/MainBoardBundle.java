/*
 * Process-wide store of main-board values by key, where each key also has an RxJava
 * BehaviorSubject that replays the latest value to new subscribers and pushes each later put. Both
 * maps are guarded by the instance lock; put updates the map and finds the subject under the lock,
 * then emits outside it.
 */
package com.dianping.mainboard;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The shared values of the main board by key, each also an Observable that gives its current
 * value and every later change.
 */
public class MainBoardBundle {

    private static final MainBoardBundle INSTANCE = new MainBoardBundle();

    private final Map<String, Object> data = new HashMap<String, Object>();
    private final Map<String, BehaviorSubject<Object>> subjects = new HashMap<String, BehaviorSubject<Object>>();

    private MainBoardBundle() {
    }

    public static MainBoardBundle getInstance() {
        return INSTANCE;
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    /**
     * The changes of the key's value, starting with its current value if it has one.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> getObservable(String key) {
        // The subject is created on first request; if the key already has data, subscribers get it
        // first, otherwise nothing until the next put.
        return (Observable<T>) subject(key).asObservable();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        BehaviorSubject<Object> subject;
        synchronized (this) {
            data.put(key, value);
            subject = subject(key);
        }
        // Emitted outside the lock, so subscriber code runs without holding this bundle's lock.
        subject.onNext(value);
    }

    private BehaviorSubject<Object> subject(String key) {
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject == null) {
            // A subject made after a put starts with that value; primitives arrive boxed, e.g.
            // putInt("k", 3) stores an Integer.
            subject = data.containsKey(key) ? BehaviorSubject.create(data.get(key)) : BehaviorSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }
}
