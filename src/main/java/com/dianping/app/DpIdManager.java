/*
 * Supplies a device id from one of two sources, chosen by the "dpid" switch of LogReportSwitcher.
 * When the switch is on, the id is a value cached in SharedPreferences and refreshed by a
 * getdpid.bin request posted to a daemon-looper Handler. When it is off, the id is whatever
 * OneIdHandler returns. Both the request callback (through setDpid) and the OneIdHandler change
 * callback end in handleDpidReturn, which reports a monitor status and notifies listeners only
 * when the source matches the switch. mDpid, mDpidFromOne and dpidRequest are shared between
 * caller threads, the daemon thread and SDK callbacks.
 */
package com.dianping.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.MonitorService;
import com.dianping.util.Daemon;
import com.dianping.util.Log;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.DpidCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * DpIdManager provides the dpid, either requested from getdpid.bin or taken from the OneId SDK, depending on the
 * "dpid" switch, and notifies registered listeners when it changes.
 * 
 * <p>
 * Eg. To register dpid listener:<br>
 * {@code DpIdManager.getInstance().registerChangeListener(new DpIdChangeListener() { public void onChange(String
 * newDpid, String oldDpid) { //TODO } });}
 * </p>
 * 
 */

public class DpIdManager {
    private static final String DPID_SP_KEY = "dpid";
    /**
     * volatile is needed so the double-checked locking in getInstance never publishes a partly
     * built instance.
     */
    private static volatile DpIdManager instance = null;
    private final List<DpIdChangeListener> listeners = new ArrayList<DpIdChangeListener>();
    /**
     * Non-null while a getdpid.bin request is outstanding, so startDpid returns early. Both
     * request callbacks reset it to null so a later call can send a new request.
     */
    private volatile MApiRequest dpidRequest;
    private Handler daemonHandler;
    private MonitorService mMonitorService;
    /**
     * Set from preferences only if the switch was on at construction; after that it changes only
     * through setDpid.
     */
    private String mDpid = null;
    /**
     * Last id seen from OneIdHandler, either through its change callback or through
     * getOneIdByDpid; getDpid returns it when mDpid is still null.
     */
    private String mDpidFromOne = null;

    private static final String COMMAND_FOR_SETDPID_BIN_MONITOR = "app.example/setdpid.call";
    private static final String COMMAND_FOR_ONESDK_MONITOR = "app.example/oneidhandler.call";

    /**
     * Base status codes for the reported id; monitorDpid adds 10 or 20 to them, so an empty id
     * under an illegal switch reports 3 + 20 = 23.
     */
    private static final int CODE_DPID_NORMAL = 1;
    private static final int CODE_DPID_NULL = 2;
    private static final int CODE_DPID_EMPTY_STRING = 3;

    private static final int CODE_SWITCH_LEGAL = 10;
    private static final int CODE_SWITCH_ILLEGAL = 20;

    /**
     * 灰度开关
     */
    private static final boolean DEFAULT_DPID_SWITCH_VALUE = false;

    private DpIdManager() {
        daemonHandler = new Handler(Daemon.looper());
        // The switch is read once here and again on every later call, so the stored id is loaded
        // only if the switch is on at creation time.
        if (LogReportSwitcher.instance().isLogReport("dpid", DEFAULT_DPID_SWITCH_VALUE)) {
            Context context = DPApplication.instance();
            mDpid = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(
                    DPID_SP_KEY, null);
        }
        OneIdHandler.getInstance(DPApplication.instance()).init();
        OneIdHandler.getInstance(DPApplication.instance()).registerChangeListener(new DpidCallback() {
            @Override
            public void call(String newDpid) {
                // Every OneIdHandler change is recorded and routed through handleDpidReturn with
                // fromOne true and an empty old id.
                mDpidFromOne = newDpid;
                handleDpidReturn(true, "", newDpid);
            }
        });
    }

    /**
     * Gets singleton instance
     * 
     * @return singleton instance
     */
    public static DpIdManager getInstance() {
        // Checked once without the lock for speed and again inside it, so only one constructor run
        // can assign the instance.
        if (instance == null) {
            synchronized (DpIdManager.class) {
                if (instance == null) {
                    instance = new DpIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns dpid
     * 
     * <p>
     * Note: this method will request dpid. If you don't want to request dpid use
     * {@link DpIdManager#getDpid(boolean) getDpid(false)} instead.
     * </p>
     * 
     * @return dpid
     */
    public String getDpid() {
        return getDpid(true);
    }

    /**
     * Returns dpid
     * 
     * @param force
     *            true will call {@link #startDpid(boolean)}, false will not request dpid.
     * 
     * @return dpid
     */
    public String getDpid(boolean force) {
        String outDpid = "";
        if (LogReportSwitcher.instance().isLogReport("dpid", DEFAULT_DPID_SWITCH_VALUE)) {

            // startDpid only posts the request, so this call still sees null. The fetched id
            // reaches callers later through the change listeners.
            if (mDpid == null && force) {
                startDpid(false);
            }
            if (mDpid == null) {
                log("getDpid hit dpid:" + mDpid + " mDpidFromOne:" + mDpidFromOne);
                // Falls back to the OneIdHandler value while no getdpid.bin id exists; mDpid stays
                // untouched.
                if (mDpidFromOne != null) {
                    return mDpidFromOne;
                }
            }

            // Can still be null here if neither source has produced an id yet.
            outDpid = mDpid;
        } else {
            // With the switch off, each call queries OneIdHandler again and overwrites
            // mDpidFromOne.
            outDpid = getOneIdByDpid();
        }

        return outDpid;
    }

    private String getOneIdByDpid() {
        mDpidFromOne = OneIdHandler
                .getInstance(DPApplication.instance())
                .getOneIdByDpid(Environment.uuid(), Environment.getAndroidId(DPApplication.instance()),
                        Environment.getDeviceSerialNum(), Environment.getWifiMac(), Environment.source());
        log("getOneIdByDpid mDpidFromOne : " + mDpidFromOne);

        return mDpidFromOne;
    }

    private void setDpid(String newDpid) {
        // Empty or unchanged ids are dropped, so preferences are not rewritten and listeners are
        // not called twice for the same value.
        if (TextUtils.isEmpty(newDpid) || newDpid.equals(mDpid)) {
            return;
        }
        String oldDpid = mDpid;
        mDpid = newDpid;
        Context context = DPApplication.instance();
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // apply() writes asynchronously, so mDpid, set just above, is the value readers see first.
        sp.edit().putString(DPID_SP_KEY, newDpid).apply();

        handleDpidReturn(false, oldDpid, newDpid);
    }

    /**
     * Start request new dpid.
     * 
     * @param force
     *            true: request new dpid no matter there's dpid or not. false: if dpid has been already set up, nothing
     *            will happen
     */
    public synchronized void startDpid(final boolean force) {
        // With the switch off, no request is ever made and ids come only from OneIdHandler.
        if (!LogReportSwitcher.instance().isLogReport("dpid", DEFAULT_DPID_SWITCH_VALUE)) {
            return;
        }
        if (force || mDpid == null) {
            if (dpidRequest != null)
                return;
            daemonHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "https://m.api.app.example/getdpid.bin?imei=" + Environment.imei()
                            + "&uuid=" + Environment.uuid()
                            + "&androidid=" + Environment.getAndroidId(DPApplication.instance())
                            + "&serialnumber=" + Environment.getDeviceSerialNum()
                            + "&wifimac=" + Environment.getWifiMac();
                    // dpidRequest is assigned on the daemon thread, inside the posted runnable,
                    // not when startDpid returns.
                    dpidRequest = BasicMApiRequest.mapiGet(url, CacheType.DAILY);
                    DPApplication.instance().mapiService().exec(dpidRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                        @Override
                        public void onRequestFinish(MApiRequest request, MApiResponse response) {
                            dpidRequest = null;
                            // The response result is read as a DPObject and its "DPID" field is
                            // handed to setDpid, which ignores a null or empty value.
                            String dpid = ((DPObject) response.result()).getString("DPID");
                            setDpid(dpid);
                            log("getdpid.bin, DPID="+ dpid);
                        }

                        @Override
                        public void onRequestFailed(MApiRequest request, MApiResponse response) {
                            dpidRequest = null;
                            log("getdpid.bin fail!");
                        }
                    });
                }
            });
        }
    }

    private void handleDpidReturn(boolean fromOne, String oldDpid, String newDpid) {
        boolean isDpidEnable = LogReportSwitcher.instance().isLogReport("dpid", DEFAULT_DPID_SWITCH_VALUE);
        // Legal means the source matches the switch: switch on with a getdpid.bin id, or switch
        // off with a OneIdHandler id. For example, a OneIdHandler callback while the switch is on
        // gives true ^ true = false, so it is only monitored.
        boolean switchLegal = isDpidEnable ^ fromOne;
        monitorDpid(fromOne, switchLegal, newDpid);
        if (switchLegal) {
            // 当开关开启，为原dpid逻辑,或，当开关没有开启,只为one返回结果,变化回调,否则，无需处理

            synchronized (listeners) {
                // Listeners run while the lock is held, on whichever thread delivered the id, so a
                // listener that registers or unregisters from another thread blocks until the loop
                // ends.
                for (int i = 0; i < listeners.size(); i++) {
                    DpIdChangeListener listener = listeners.get(i);
                    listener.onChange(newDpid, oldDpid);
                }
            }
        }
    }

    private void monitorDpid(boolean fromOne, boolean switchLegal, String newDpid) {
        String command = "";
        if (fromOne) {
            command = COMMAND_FOR_ONESDK_MONITOR;
        } else {
            command = COMMAND_FOR_SETDPID_BIN_MONITOR;
        }

        // The status code is a base value plus a switch offset. For example, a null id under a
        // legal switch gives 2 + 10 = 12, and a normal id under an illegal switch gives 1 + 20 =
        // 21.
        int statusCode = CODE_DPID_NORMAL;

        if (newDpid == null) {
            statusCode = CODE_DPID_NULL;
        } else if ("".equals(newDpid)) {
            statusCode = CODE_DPID_EMPTY_STRING;
        }

        if (switchLegal) {
            statusCode += CODE_SWITCH_LEGAL;
        } else {
            statusCode += CODE_SWITCH_ILLEGAL;
        }

        // The monitor service is looked up on first use and then reused.
        if (mMonitorService == null) {
            mMonitorService = (MonitorService) DPApplication.instance().getService("monitor");
        }
        mMonitorService.pv4(System.currentTimeMillis(), command, 0, 0, statusCode, 0, 0, 0, null, null);
        log("monitorDpid : " + command + " " + statusCode);

    }

    private void log(String message) {
        Log.i("DpIdManager", message);
    }
    
    /**
     * Registers dpid change listener
     * 
     * @param listener dpid change listener
     */
    public void registerChangeListener(DpIdChangeListener listener) {
        // Null is ignored. Duplicates are kept, so a listener added twice is notified twice per
        // change.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Unregisters dpid change listener
     * 
     * @param listener dpid change listener
     */
    public void unRegisterChangeListener(DpIdChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // List.remove drops only the first matching entry, so a listener added twice must
                // be removed twice.
                listeners.remove(listener);
            }
        }
    }

    /**
     * Interface definition for a dpid change listener, to receive dpid change information.
     */
    public static interface DpIdChangeListener {

        /**
         * Called when dpid changed
         * 
         * @param newDpid new dpid
         * @param oldDpid old dpid
         */
        void onChange(String newDpid, String oldDpid);
    }

}
