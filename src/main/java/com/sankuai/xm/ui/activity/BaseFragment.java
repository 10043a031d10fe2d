/*
 * Base Fragment that finishes its host activity when MessageTransferManager is not initialized,
 * records the screen width in its own static field, and offers Handler-based task posting and
 * id-keyed timers through addTimer, deleteTimer and an overridable onTimer. handlePermission sends
 * permission requests through the parent fragment when there is one, and through this fragment
 * otherwise, either directly or after an OK/Cancel dialog. runOnUiThread forwards to the host
 * activity and does nothing when the fragment is detached. onDestroy drops all pending Handler
 * callbacks, which halts timers and posted tasks.
 */
package com.sankuai.xm.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sankuai.xm.base.util.permission.PermissionDeniedTask;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.HashMap;

public class BaseFragment extends Fragment {

    /**
     * Shared by all instances and overwritten by each onCreate; it is a separate field from the
     * activity's field of the same name.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing needs an attached activity, so with getActivity() null nothing is finished;
        // the rest of onCreate runs either way.
        if (!MessageTransferManager.getInstance().isInitInstance() && getActivity() != null) {
            getActivity().finish();
        }
        // Bound to the looper of the thread running onCreate; until then mHandler is null, so
        // posts and timers are not scheduled.
        mHandler = new Handler();

        // 初始化手机屏幕宽度
        phoneWidth = UiUtils.getPhoneWidth(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending post on this fragment's Handler, including repeating timers;
        // mTimers keeps its entries.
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
        // An id already registered is ignored until deleteTimer removes it or its one-shot
        // timer fires.
        if (!mTimers.containsKey(id)) {
            TimerTask timerTask = new TimerTask(this, id, millsecs, repeat);
            if (mHandler != null) {
                // For example, addTimer(2, 300, false) calls onTimer(2) once after about 300 ms
                // and frees id 2 just before that call.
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
            // Sets a flag instead of removing the queued Runnable, so the pending post fires once
            // more but does nothing.
            timer.cancel();
        }
        // Removing an unknown id is a no-op.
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
            // Removes only pending posts of this exact Runnable object.
            mHandler.removeCallbacks(task);
        }
    }

    @TargetApi(23)
    public void handlePermission(final int id , final String[] permissions, final String requestReason, final Runnable grantedRunnable)
    {
        // The fixed suffix asks the user to tap OK. It is used only when the dialog is shown.
        final String reason = requestReason + "如果需要请点击确定。";


        // getActivity() supplies the context here. The anonymous task handles the denied case
        // using the needGrantedPermissions list it inherits from PermissionDeniedTask.
        PermissionUtils.handlePermission(getActivity(), permissions, grantedRunnable, new PermissionDeniedTask() {
            @Override
            public void run () {
                // A null or empty list means nothing needs requesting, so only a toast appears.
                if(needGrantedPermissions == null || needGrantedPermissions.isEmpty()){
                    Toast.makeText(getActivity(), "没有权限需要申请。", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean hasShow = false;
                for(String permission:needGrantedPermissions ){
                    // hasShow turns true at the first permission that has a rationale to show. For
                    // example, with A false and B true, the dialog runs first; with both false,
                    // the request goes out at once.
                    if (shouldShowRequestPermissionRationale(permission)){
                        hasShow = true;
                        break;
                    }
                }
                if(hasShow){
                    showMessageOKCancel(reason, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String[] need = new String[needGrantedPermissions.size()];
                            needGrantedPermissions.toArray(need);
                            // A nested fragment asks through its parent, so the result, carrying
                            // request code id, arrives in the parent's onRequestPermissionsResult
                            // rather than this fragment's.
                            if (getParentFragment() != null) {
                                getParentFragment().requestPermissions(need, id);
                            } else {
                                requestPermissions(need, id);
                            }
                        }
                    });
                }else{
                    // Same request path as the dialog's OK button, taken when no permission has a
                    // rationale to show.
                    String[] need = new String[needGrantedPermissions.size()];
                    needGrantedPermissions.toArray(need);
                    if (getParentFragment() != null) {
                        getParentFragment().requestPermissions(need, id);
                    } else {
                        requestPermissions(need, id);
                    }
                }
            }
        });
    }

    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public void showNeverRequestMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system app-details screen for the host activity's package,
                        // where the user can change permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                getActivity().getPackageName(), null);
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
         * Fragment，用于回调处理。
         */
        private BaseFragment baseFragment = null;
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
         * @param baseFragment      Fragment，用于回调处理。
         * @param id       定时器编号。
         * @param millsecs 每隔多少毫秒运行一次。
         * @param repeat   是否重复运行。
         */
        public TimerTask(BaseFragment baseFragment, int id, int millsecs, boolean repeat) {
            this.baseFragment = baseFragment;
            mId = id;
            mMillsecs = millsecs;
            mRepeated = repeat;
        }

        /**
         * 重载Runnable的run函数。运行Handler的runnable。
         */
        public void run() {
            // A cancelled task neither calls onTimer nor reposts, which ends a repeating chain.
            if (!mCancel) {
                // The identity check stops a one-shot task from removing a newer task that onTimer
                // or earlier code registered under the same id.
                if (!mRepeated && baseFragment.mTimers.get(mId) == this) {
                    baseFragment.mTimers.remove(mId);
                }
                baseFragment.onTimer(mId);
                if (mRepeated) {
                    if (baseFragment.mHandler != null) {
                        // Reposted after onTimer returns, so the gap between runs is millsecs plus
                        // onTimer's run time.
                        baseFragment.mHandler.postDelayed(this, mMillsecs);
                    }
                }
            }
        }

        /**
         * 取消定时器。
         */
        public void cancel() {
            // Only sets the flag. The queued post stays in the Handler until it runs and sees the
            // flag.
            mCancel = true;
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        try {
            // Does nothing when the fragment is detached. Activity.runOnUiThread runs the task
            // directly when already on the UI thread, so an exception thrown from it is logged
            // here instead of propagating.
            if (getActivity() != null) {
                getActivity().runOnUiThread(runnable);
            }
        } catch (Exception e) {
            UILog.e(e);
        }
    }

}
