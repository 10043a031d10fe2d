/*
 * Holds process-wide error state and a static listener registry. setExceptionHolder records a flag
 * and a reason code, then notifies every listener synchronously on the calling thread. A listener
 * is either an ErrorHappenListener or any object whose class itself declares
 * onNewErrorHappended(int), which is then called by reflection. The copy-on-write list lets
 * listeners be added or removed while a dispatch is iterating. reset clears the flag; SensorCore
 * calls it on both start and stop.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorProvider {
    private static boolean isExceptionHappend = false;
    private static int sReasonCode;
    private static CopyOnWriteArrayList<Object> mErrorListeners = new CopyOnWriteArrayList<>();

    public static int getReasonCode() {
        return sReasonCode;
    }

    public static boolean isExceptionHappend() {
        return isExceptionHappend;
    }

    public static void setExceptionHolder(int reason) {
        isExceptionHappend = true;
        sReasonCode = reason;
        dispatchError(reason);
    }

    public static void addListener(ErrorHappenListener errorHappenListener) {
        MegrezLogUtils.d("addlistener errorlistener");
        mErrorListeners.add(errorHappenListener);
    }

    /**
     * Accepted only when the object's own class declares the method. getDeclaredMethod does not
     * see inherited methods, so a subclass that only inherits it is rejected and false is
     * returned.
     */
    public static boolean addListener (Object object) {
        MegrezLogUtils.d("addlistener obj");
        Method method = getTargetMethod(object);
        if (method == null) {
            return false;
        }
        mErrorListeners.add(object);
        return true;
    }

    public static boolean removeListener(Object errorHappenListener) {
        MegrezLogUtils.d("removeListener obj");
        return mErrorListeners.remove(errorHappenListener);
    }

    /**
     * Any lookup failure, including a missing method, is logged and turned into null rather than
     * thrown.
     */
    private static Method getTargetMethod(Object listenerObj) {
        Class classObj = listenerObj.getClass();
        Method method = null;
        try {
            method = classObj.getDeclaredMethod("onNewErrorHappended", new Class[] {int.class});
        } catch (Throwable e) {
            MegrezLogUtils.d("ErrorProvider" + e.getMessage());
            return null;
        }
        return method;
    }

    static void dispatchError (int errorCode) {
        MegrezLogUtils.d("dispatchError error");
        Iterator<Object> iter = mErrorListeners.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            try {
                // Interface listeners are called directly. A listener that throws is logged and
                // skipped, so the rest still receive the error.
                if (obj instanceof ErrorHappenListener) {
                    ((ErrorHappenListener) obj).onNewErrorHappended(errorCode);
                    continue;
                }
            } catch (Throwable e) {
                MegrezLogUtils.log(e);
                continue;
            }

            // The reflective lookup is repeated on every dispatch. setAccessible lets a private
            // handler method be invoked.
            Method method = getTargetMethod(obj);
            if (method != null) {
                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    method.invoke(obj, Integer.valueOf(errorCode));
                } catch (Throwable e) {
                    MegrezLogUtils.log(e);
                }
            }
        }
    }

    /**
     * The reason code is set to 1, not 0, after a reset.
     */
    public static void reset() {
        isExceptionHappend = false;
        sReasonCode = 1;
    }

    /**
     * Sends code 1 to listeners without setting the error flag or reason code.
     */
    public static void test() {
        dispatchError(1);
    }

    public interface ErrorHappenListener {
        public void onNewErrorHappended(int errorCode);
    }
}
