/*
 * Process-wide fan-out for Megrez events: one instance, made when the class loads, forwards each
 * MegrezEventListener callback to the registered listeners in registration order. The list is a
 * CopyOnWriteArrayList, so adding or removing a listener during a dispatch is allowed, and the
 * running loop keeps the snapshot it started with.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

import java.util.concurrent.CopyOnWriteArrayList;

public class MegrezEventDispatcher implements MegrezEventListener {

    private static MegrezEventDispatcher sInstance;
    /**
     * Duplicates are not filtered, so a listener added twice receives each event twice; remove
     * deletes one occurrence per call.
     */
    private CopyOnWriteArrayList<MegrezEventListener> mListener = new CopyOnWriteArrayList<>();

    static {
        sInstance = new MegrezEventDispatcher();
    }


    public static MegrezEventDispatcher getInstance() {
        return sInstance;
    }

    /**
     * No callback here catches exceptions, so a throwing listener propagates to the caller and the
     * listeners after it are skipped.
     */
    @Override
    public void onSDKStart() {
        for (MegrezEventListener listener : mListener) {
            listener.onSDKStart();
        }
    }

    @Override
    public void onSDKStop(String condition) {
        for (MegrezEventListener listener : mListener) {
            listener.onSDKStop(condition);
        }
    }

    @Override
    public void onMegrezStart(Location location, double heading, int cep) {
        for (MegrezEventListener listener : mListener) {
            listener.onMegrezStart(location, heading, cep);
        }
    }

    @Override
    public void onMegrezStop(String condition) {
        for (MegrezEventListener listener : mListener) {
            listener.onMegrezStop(condition);
        }
    }

    @Override
    public void onRunningPerSecond(InertialLocation location) {
        for (MegrezEventListener listener : mListener) {
            listener.onRunningPerSecond(location);
        }
    }

    @Override
    public void onPassiveGpsGot(Location location) {
        for (MegrezEventListener listener : mListener) {
            listener.onPassiveGpsGot(location);
        }
    }

    @Override
    public void onReceiveMegrezMsg(String msg) {
        for (MegrezEventListener listener : mListener) {
            listener.onReceiveMegrezMsg(msg);
        }
    }

    @Override
    public void onInnerErrorHappend(int errCode) {
        for (MegrezEventListener listener : mListener) {
            listener.onInnerErrorHappend(errCode);
        }
    }

    public void addListener(MegrezEventListener listener) {
        mListener.add(listener);
    }

    public void removeListener(MegrezEventListener listener) {
        mListener.remove(listener);
    }

}
