/*
 * Process-wide singleton that buffers one page's user behaviour: clicks, inputs, touch points and
 * accelerometer samples, each in a bounded Storage that drops its oldest entries when full. Hooks
 * call the record methods, which only store data while mCanWrite is true. Timestamps count
 * milliseconds since the start set by recordPageStartedTime. includedEncryptedData drains the
 * buffers into one JSON object, encrypts it and adds it to the request parameters under "_token".
 * recycle clears state and drops the singleton, so the next getSingleInstance builds a fresh one.
 */
package com.meituan.android.yoda.model.behavior.collection;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.EncryptTool;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DataKeeper {
    private volatile static DataKeeper sInstance = null;
    /**
     * Volatile so that a change made by includedEncryptedData or recycle on one thread is seen by
     * record calls on other threads.
     */
    private volatile boolean mCanWrite = true;
    /**
     * Zero means no page start has been recorded; relative timestamps are then the full wall-clock
     * milliseconds.
     */
    private long mPageStartedTime = 0;
    /**
     * Capacities are 15 clicks, 15 input entries, 60 touch points and 60 accelerometer samples.
     * Input entries that compare equal are merged instead of appended.
     */
    private final Storage<ClickEntry> mClickEvents = new Storage<>(15);
    private final Storage<InputEntry> mInputEvents = new Storage<>(15, true);
    private final Storage<TouchEntry> mTouchEvents = new Storage<>(60);
    private final Storage<AcceleratorEntry> mAccelerateEvents = new Storage<>(60);

    private DataKeeper() {}

    /**
     * Double-checked locking: the volatile field ensures other threads see the instance only after
     * it is fully constructed.
     */
    public static DataKeeper getSingleInstance() {
        if (sInstance == null) {
            synchronized (DataKeeper.class) {
                if (sInstance == null) {
                    sInstance = new DataKeeper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 记录点击事件
     *
     * @param v 点击事件绑定的view
     * @param event 点击事件
     */
    public void recordClickEvent(View v, MotionEvent event) {
        if (mCanWrite) {
            mClickEvents.addLast(
                    ClickEntry.obtain(
                            event.getRawX(),
                            event.getRawY(),
                            v == null ? "Empty Zone" : (v.getClass().getName()),
                            ViewUtil.getViewIdentity(v)));
        }
    }

    public String getClickEvents(boolean clear) {
        return Arrays.toString(mClickEvents.toStringArray(clear));
    }

    /**
     * 记录Input事件
     *
     * @param inputStr 输入字符
     * @param traceId 用于标识input事件所属的View 一般为密码输入框对应的ID
     */
    public void recordInputEvent(CharSequence inputStr, int traceId) {
        if (mCanWrite) {
            mInputEvents.addLast(
                    InputEntry.obtain(inputStr, traceId, getRelativeTimeStamp()));
        }
    }

    public String getInputEvents(boolean clear) {
        return Arrays.toString(mInputEvents.toStringArray(clear));
    }

    /**
     * 记录触摸事件轨迹
     *
     * @param traceEvents 轨迹数据
     */
    public void recordTouchEvent(List<MotionEvent> traceEvents) {
        if (mCanWrite) {
            // Each MotionEvent in the trace becomes its own entry, so a long trace can push
            // earlier points out of the 60-slot buffer.
            for (MotionEvent event : traceEvents) {
                mTouchEvents.addLast(
                        TouchEntry.obtain(event.getRawX(), event.getRawY(), event.getPointerCount(), getRelativeTimeStamp()));
            }
        }
    }

    public String getTouchEvents(boolean clear) {
        return Arrays.toString(mTouchEvents.toStringArray(clear));
    }

    public void recordAcceleratorEvent(float x, float y, float z) {
        if (mCanWrite) {
            mAccelerateEvents.addLast(AcceleratorEntry.obtain(x, y, z, getRelativeTimeStamp()));
        }
    }

    public String getAcceleratorEvents(boolean clear) {
        return Arrays.toString(mAccelerateEvents.toStringArray(clear));
    }

    /** 记录页面开始的时间 */
    public void recordPageStartedTime() {
        // Only the first call after a reset takes effect, so later binds keep the original start.
        // For example, a start at t followed by a dialog bind at t+5000 still measures from t.
        if (mPageStartedTime <= 0) {
            mPageStartedTime = System.currentTimeMillis();
        }
    }

    private long getRelativeTimeStamp() {
        // For example, a page started at 1000 and an event at 3500 gives 2500.
        return System.currentTimeMillis() - mPageStartedTime;
    }

    private void clearPageStartedTime() {
        mPageStartedTime = 0;
    }


    // 生成统一的行为数据结构，加密后以"_token"放入请求参数
    public void includedEncryptedData(HashMap<String, String> mapParams) {
        // An existing "_token" means the parameters already carry data, so nothing is drained or
        // overwritten.
        if (mapParams != null && !mapParams.containsKey("_token")) {
            // Writes are blocked while the buffers are read and cleared, so events arriving
            // meanwhile are dropped instead of mixing into the drain.
            mCanWrite = false;

            HashMap<String, Object> map = new HashMap<>(16);

            // 耗时计时结束
            map.put("sT", getRelativeTimeStamp());

            // 包含当前的总的Activity栈列表
            Activity currentActivity = ActivityLifecycleHookTool.getCurrentActivity();
            if (ViewUtil.isActivityFinishing(currentActivity)) currentActivity = null;
            map.put(
                    "bI",
                    currentActivity == null
                            ? "[]"
                            : Utils.getStackActivityList(currentActivity).toString());

            // 屏幕参数数据
            map.put(
                    "brR",
                    ActivityLifecycleHookTool.getApplication() == null
                            ? "[]"
                            : Printer.handleScreenInfo(ActivityLifecycleHookTool.getApplication()));

            // 点击事件等
            map.put("aT", getClickEvents(true));
            // Each getter is called with true, so every buffer is emptied as it is read and the
            // next token holds only newer events.
            map.put("kT", getInputEvents(true));
            map.put("tT", getTouchEvents(true));
            map.put("gT", getAcceleratorEvents(true));
            map.put("cts", System.currentTimeMillis());

            // The signature is taken over the parameters before "_token" is added, so it covers
            // only the caller's own entries.
            map.put("sign", EncryptTool.encrypt(mapParams));

            // Writing resumes before the final encryption, since only the buffer reads needed to
            // be protected.
            mCanWrite = true;

            mapParams.put("_token", EncryptTool.encrypt(new JSONObject(map).toString()));
        }
    }

    public void recycle() {
        // Writing stays disabled on this instance; only a new instance from getSingleInstance
        // accepts records again.
        mCanWrite = false;
        mClickEvents.recycle();
        mInputEvents.recycle();
        mTouchEvents.recycle();
        clearPageStartedTime();
        sInstance = null;
    }
}
