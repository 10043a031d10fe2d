/*
 * Coordinates checks of whether mobile data is free for the current SIM, driven both by network
 * changes and by callers. init registers this helper as a WifiStatusMonitor listener and loads or
 * resets its ICellularFreeStore. When a change lands on mobile, it starts a self-check through the
 * store using the IMSI, and check() either runs its own query or, while a self-check is pending,
 * waits for that result. installContext asks for the phone-state permission with a dialog whose
 * refusal is persisted, and showToast displays a snackbar, limited to one showing in once mode.
 */
package com.dianping.videoview.utils.cellularfree;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;

import com.dianping.imagemanager.videoview.R;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.utils.SpHelper;
import com.dianping.videoview.utils.WifiStatusMonitor;
import com.dianping.videoview.utils.WifiStatusMonitor.NET_TYPE;
import com.dianping.widget.alertdialog.SupportAlertDialog;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class CellularFreeHelper implements WifiStatusMonitor.WifiStatusChangedListener {

    public static final int TOAST_TYPE_MULTI = 1;
    public static final int TOAST_TYPE_ONCE = 2;

    private static final String SP_KEY = "permission";
    private static final String TAG = CellularFreeHelper.class.getSimpleName();
    private static final String[] PERMISSION = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] MESSG = {"获取手机IMSI信息"};

    private ICellularFreeStore mFreeStore;
    private CellularFreeQuery mQuery;
    private boolean mIsCheckPending;
    private CheckFreeCallBack mPendingCallBack;

    /**
     * Persisted opt-out: once it is set, installContext no longer shows the permission dialog.
     */
    private boolean mNotDisturbPermission;
    /**
     * Keeps a second dialog from stacking on one already on screen; the negative button and a
     * denied permission result clear it.
     */
    private boolean mDialogShowing;

    private int currentToastType = TOAST_TYPE_MULTI;
    private int toastShowCount = 0;

    private AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Created eagerly at class load. Before init runs, mFreeStore is null, so checks answer false.
     */
    private static CellularFreeHelper instance = new CellularFreeHelper();

    public static CellularFreeHelper getInstance() {
        return instance;
    }

    /**
     * One-time setup guarded by isInit. On the first day of the month the store's cache is
     * cleared, and on any other day it is restored. The toast mode is then forced to once with a
     * zero count, overriding any earlier setCelluFreeToastMode call.
     */
    public void init(CellularFreeQuery query) {
        if (!isInit.get()) {
            mNotDisturbPermission = false;
            mQuery = query;
            WifiStatusMonitor.getInstance().addListener(this);
            mFreeStore = new CellularFreeStore();
            int data = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (data == 1) {
                mFreeStore.clearCache();
            } else {
                mFreeStore.reStore();
            }
            // default to toast only once
            toastShowCount = 0;
            currentToastType = TOAST_TYPE_ONCE;
            isInit.set(true);
        }
    }

    /**
     * Reads the opt-out flag on each call. The dialog is built only when the flag is false, no
     * dialog is showing and READ_PHONE_STATE is not granted, and it is shown only when the context
     * is an Activity that is not finishing.
     */
    public void installContext(final Context context) {
        mNotDisturbPermission = (boolean) SpHelper.get(context, SP_KEY, false);
        if (!mNotDisturbPermission && !mDialogShowing) {
            // permission
            if (!PermissionCheckHelper.isPermissionGranted(context, PERMISSION[0])) {
                SupportAlertDialog supportAlertDialog = new SupportAlertDialog.Builder(context, R.style.MyAlertDialogTheme).setCancelable(false).
                        setTitle("权限申请").
                                setMessage("为了正常识别手机设备和运营商网络，保证您正常使用运营商免流服务，请您允许示例应用使用电话权限").
                                setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionCheckHelper.instance().requestPermissions(context, 0, PERMISSION, MESSG, new PermissionCheckHelper.PermissionCallbackListener() {
                            @Override
                            public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                                // A denial is treated like the negative button and persists the
                                // opt-out. On a grant, a self-check runs at once if the network is
                                // mobile, because a check made before the grant answered false
                                // without querying the store.
                                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                    mDialogShowing = false;
                                    mNotDisturbPermission = true;
                                    SpHelper.put(context, SP_KEY, true);
                                } else {
                                    NET_TYPE net = WifiStatusMonitor.getInstance().getCurrentNetType();
                                    if (net == NET_TYPE.MOBILE) {
                                        selfCheck();
                                    }
                                }
                            }
                        });
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mNotDisturbPermission = true;
                        mDialogShowing = false;
                        SpHelper.put(context, SP_KEY, true);
                    }
                }).create();
                if (context instanceof Activity && !((Activity)context).isFinishing()) {
                    supportAlertDialog.show();
                    mDialogShowing = true;
                }
            }
        }
    }

    /**
     * Persists the store's state and discards any waiting caller callback, which is then never
     * invoked.
     */
    public void store() {
        if (mFreeStore != null) {
            mFreeStore.store();
        }
        mPendingCallBack = null;
    }

    public CellularFreeQuery getQuery() {
        return mQuery;
    }

    /**
     * Does nothing unless the current type is MOBILE, so the callback is not invoked on Wi-Fi or
     * with no network. While a self-check is pending, the callback replaces any earlier waiting
     * one and receives the self-check's result.
     */
    public void check(CheckFreeCallBack callBack) {
        NET_TYPE net = WifiStatusMonitor.getInstance().getCurrentNetType();
        if (net == NET_TYPE.MOBILE) {
            Log.d(TAG, "check free");
            if (mIsCheckPending) {
                mPendingCallBack = callBack;
            } else {
                checkInternal(callBack);
            }
        }
    }

    /**
     * Without the phone-state permission, or before init, answers false synchronously instead of
     * querying the store.
     */
    private void checkInternal(CheckFreeCallBack callBack) {
        if (PermissionCheckHelper.isPermissionGranted(IMVideoEnvironment.getInstance().applicationContext, PERMISSION[0]) && mFreeStore != null) {
            mFreeStore.checkFree(SimNumberHelper.getIMSI(IMVideoEnvironment.getInstance().applicationContext), callBack);
        } else {
            callBack.onCheckCallback(false);
        }
    }

    @Override
    public void onWifiStatusChanged(boolean isWifiConnection) {
        NET_TYPE net = WifiStatusMonitor.getInstance().getCurrentNetType();
        switch (net) {
            case MOBILE:
                Log.d(TAG, "netChange, check free");
                selfCheck();
                break;
            default:
                break;
        }
    }

    /**
     * Marks a check pending before querying. If checkInternal answers synchronously (no
     * permission), the flag is cleared again before selfCheck returns.
     */
    private void selfCheck() {
        mIsCheckPending = true;
        checkInternal(new CheckFreeCallBack() {
            @Override
            public void onCheckCallback(boolean free) {
                Log.d(TAG, "selfCheck done，free: " + free);
                mIsCheckPending = false;
                if (mPendingCallBack != null) {
                    mPendingCallBack.onCheckCallback(free);
                    mPendingCallBack = null;
                }
            }
        });
    }


    public void setCelluFreeToastMode(int type) {
        currentToastType = type;
        toastShowCount = 0;
    }

    /**
     * In once mode only the first call after init or setCelluFreeToastMode shows a snackbar: a
     * count of 0 shows it and becomes 1, and later calls skip. Multi mode shows it every time.
     */
    public void showToast(View contentView, int topMargin) {
        if ((currentToastType != TOAST_TYPE_ONCE) || (toastShowCount < 1)) {
            toastShowCount ++;
            SnackbarBuilder
                    .builder(contentView, "腾讯王卡免流量中", -1)
                    .setGravity(Gravity.CENTER_HORIZONTAL).margins(0, topMargin, 0, 0).show();
        }
    }
}
