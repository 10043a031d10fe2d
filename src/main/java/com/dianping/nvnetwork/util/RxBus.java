/*
 * One shared subject carries every event. toObserverable filters it by class, so subscribers also
 * receive subclasses of the requested type, but only events posted after they subscribe.
 */
package com.dianping.nvnetwork.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus: posted objects reach every subscriber of their class.
 */
public class RxBus {

    private static final RxBus defaultBus = new RxBus();

    /**
     * Serialized so that post can be called from several threads at once.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return defaultBus;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
