/*
 * Base FragmentActivity that calls finish() when MessageTransferManager reports it is not
 * initialized, records the screen width in a static field, and gives subclasses a Handler for
 * posting tasks and running id-keyed timers. addTimer builds a TimerTask, posts it and stores it
 * in mTimers. When the task runs it calls the overridable onTimer and reposts itself if repeating,
 * while deleteTimer sets its cancel flag and drops it from the map. handlePermission wraps
 * PermissionUtils and requests still-missing permissions either directly or after an OK/Cancel
 * dialog, and onDestroy clears every pending Handler callback.
 */
package com.sankuai.xm.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.sankuai.xm.base.util.permission.PermissionDeniedTask;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    private static boolean isAppOnForeground = true;

    /**
     * Static and overwritten by each onCreate, so all instances share the width measured by the
     * most recently created activity.
     */
    public static int phoneWidth;
    /**
     * mTimers存储定时器的键值对。
     */
    private HashMap<Integer, TimerTask> mTimers = new HashMap<Integer, TimerTask>();
    /**
     * 消息处理器，用于处理与主线程相关的消息。
     */
    private Handler mHandler = null;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only schedules the close; the rest of onCreate still runs, so super.onCreate,
        // the Handler and phoneWidth are set up in this case too.
        if (!MessageTransferManager.getInstance().isInitInstance()) {
            UILog.i("IM is not init yet");
            finish();
        }

        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate, so every posted task and timer
        // callback runs on that thread; before this line mHandler is null and posting does
        // nothing.
        mHandler = new Handler();

        // 初始化手机屏幕宽度
        phoneWidth = UiUtils.getPhoneWidth(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending Runnable, including repeating TimerTasks, so no onTimer call arrives
        // after destruction; mTimers keeps its entries.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 添加定时器。
     *
     * @param id       定时器的标识符。
     * @param millsecs 每隔多少毫秒运行一次。
     * @param repeat   是否重复运行。
     */
    public void addTimer(int id, int millsecs, boolean repeat) {
        // A duplicate id is ignored while the first timer is still registered; deleteTimer, or
        // a one-shot timer firing, frees the id.
        if (!mTimers.containsKey(id)) {
            TimerTask timerTask = new TimerTask(this, id, millsecs, repeat);
            if (mHandler != null) {
                // The first run comes after millsecs. For example, addTimer(1, 500, true) calls
                // onTimer(1) at roughly 500, 1000 and 1500 ms, and so on, until deleteTimer(1).
                mHandler.postDelayed(timerTask, millsecs);
            }
            // Stored even when mHandler is null; the task is then never posted, but the id stays
            // taken until deleteTimer.
            mTimers.put(id, timerTask);
        }
    }

    /**
     * 删除定时器。
     *
     * @param id 定时器的标识符。
     */
    public void deleteTimer(int id) {
        TimerTask timer = mTimers.get(id);
        if (timer != null) {
            // Sets a flag instead of removing the Runnable from the Handler, so the queued post
            // still fires once, but run() skips it and does not repost.
            timer.cancel();
        }
        // Removing an id that is not registered is a no-op.
        mTimers.remove(id);
    }

    /**
     * 定时器响应函数。需要子类重载。
     *
     * @param id 定时器的标识符。
     */
    public void onTimer(int id) {

    }

    /**
     * 投递任务到主线程执行。
     *
     * @param task 任务。
     */
    public void postTask(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        }
    }

    /**
     * 延迟投递任务到主线程执行，任务在指定毫秒之后执行。
     *
     * @param task     任务。
     * @param millsec 延迟的毫秒数。
     */
    public void postTask(Runnable task, int millsec) {
        if (mHandler != null) {
            mHandler.postDelayed(task, millsec);
        }
    }

    /**
     * 取消立即执行或延迟执行的任务。
     *
     * @param task 任务。
     */
    public void cancelTask(Runnable task) {
        if (mHandler != null) {
            // Removes only pending posts of this exact Runnable object; a run already in progress
            // is not affected.
            mHandler.removeCallbacks(task);
        }
    }

    public void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断程序是否在前台运行
     *
     * @return true，前台；false，后台
     */
    public boolean isAppOnForeground() {
        // Returned when the process list is null or when no entry matches below.
        boolean isAppOnForeground = false;
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return isAppOnForeground;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                UILog.v("app isAppOnForeground 在前台！");

                return true;

            }
        }
        return isAppOnForeground;
    }

    @TargetApi(23)
    public void handlePermission(final int id , final String[] permissions, final String requestReason, final Runnable grantedRunnable)
    {
        // The fixed suffix asks the user to tap OK. This text is shown only in the dialog branch
        // below.
        final String reason = requestReason + "如果需要请点击确定。";

        // grantedRunnable goes to PermissionUtils unchanged. The anonymous task handles the
        // still-missing permissions, reading the needGrantedPermissions list it inherits from
        // PermissionDeniedTask.
        PermissionUtils.handlePermission(this, permissions, grantedRunnable, new PermissionDeniedTask() {
            @Override
            public void run () {
                // A null or empty list means nothing needs requesting, so only a short toast is
                // shown.
                if(needGrantedPermissions == null || needGrantedPermissions.isEmpty()){
                    Toast.makeText(BaseActivity.this, "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean hasShow = false;
                for(String permission:needGrantedPermissions ){
                    // hasShow becomes true at the first permission whose
                    // shouldShowRequestPermissionRationale is false. For example, with A true and
                    // B false, the loop stops at B and the dialog branch runs; with both true, the
                    // request goes out directly.
                    if (!shouldShowRequestPermissionRationale(permission)){
                        hasShow = true;
                        break;
                    }
                }
                if(!hasShow){
                    String[] need = new String[needGrantedPermissions.size()];
                    needGrantedPermissions.toArray(need);
                    // The request code id comes back in onRequestPermissionsResult, letting a
                    // subclass tell its requests apart.
                    requestPermissions(need, id);
                }else{
                    showMessageOKCancel(reason, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The array is built when OK is tapped, not when the dialog is
                            // created; tapping Cancel requests nothing.
                            String[] need = new String[needGrantedPermissions.size()];
                            needGrantedPermissions.toArray(need);
                            requestPermissions(need, id);
                        }
                    });
                }
            }
        });
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public void showNeverRequestMessage(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system app-details screen for this package, where the user can
                        // change permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    /**
     * 定时器任务类，处理定时任务的调度。
     */
    private class TimerTask implements Runnable {
        /**
         * Activity，用于回调处理。
         */
        private BaseActivity mActivity = null;
        /**
         * 定时器编号。
         */
        private int mId = 0;
        /**
         * 每隔多少毫秒运行一次。
         */
        private int mMillsecs = 0;
        /**
         * 是否重复运行。
         */
        private boolean mRepeated = false;
        /**
         * 是否已经取消。
         */
        private boolean mCancel = false;

        /**
         * 构造函数。
         *
         * @param activity Activity，用于回调处理。
         * @param id       定时器编号。
         * @param millsecs 每隔多少毫秒运行一次。
         * @param repeat   是否重复运行。
         */
        public TimerTask(BaseActivity activity, int id, int millsecs, boolean repeat) {
            mActivity = activity;
            mId = id;
            mMillsecs = millsecs;
            mRepeated = repeat;
        }

        /**
         * 重载Runnable的run函数。运行Handler的runnable。
         */
        public void run() {
            // A cancelled task returns without calling onTimer or reposting, which ends a
            // repeating chain.
            if (!mCancel) {
                // A one-shot timer frees its id before onTimer, so onTimer may call addTimer with
                // the same id. The identity check keeps a newer task registered under that id from
                // being removed.
                if (!mRepeated && mActivity.mTimers.get(mId) == this) {
                    mActivity.mTimers.remove(mId);
                }
                mActivity.onTimer(mId);
                if (mRepeated) {
                    if (mActivity.mHandler != null) {
                        // Reposted only after onTimer returns, so each interval is measured from
                        // the end of the previous callback and grows by onTimer's run time.
                        mActivity.mHandler.postDelayed(this, mMillsecs);
                    }
                }
            }
        }

        /**
         * 取消定时器。
         */
        public void cancel() {
            // Only a flag. The task stays queued in the Handler until its next run sees the flag
            // and stops.
            mCancel = true;
        }
    }

}
