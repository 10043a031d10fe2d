/*
 * Keeps an in-memory ignore flag, keyed by IMSI when READ_PHONE_STATE is granted and the IMSI is
 * readable, and otherwise held in one global flag. setIgnore() writes and isIgnore() reads using
 * the same permission check, and the global flag is the fallback when the current IMSI has no
 * record. Nothing is persisted, and the shown code only ever sets flags to true.
 */
package com.dianping.videoview.utils.cellularfree;

import android.Manifest;
import android.content.Context;

import com.dianping.util.PermissionCheckHelper;
import com.dianping.videoview.base.IMVideoEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录是否屏蔽，有电话权限且IMSI有效时按IMSI记录，否则全局记录
 */
public class CellularIgnoreHelper {

    /**
     * Created eagerly when the class is first used, so IMVideoEnvironment must hold
     * applicationContext before then.
     */
    private static CellularIgnoreHelper instance = new CellularIgnoreHelper();
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private Map<String, Boolean> ignoreStore;
    private boolean ignoreGlobal;
    private Context applicationContext;


    private CellularIgnoreHelper() {
        ignoreStore = new HashMap<>();
        ignoreGlobal = false;
        applicationContext = IMVideoEnvironment.getInstance().applicationContext;
    }

    public static CellularIgnoreHelper getInstance() {
        return instance;
    }

    /**
     * 屏蔽
     */
    public void setIgnore() {
        // With permission but an invalid IMSI, the global flag is set; isIgnore then looks up
        // "invalid", finds no entry and returns that global flag.
        if (SimNumberHelper.getIMSI(applicationContext).equals(SimNumberHelper.INVALID) || !PermissionCheckHelper.isPermissionGranted(applicationContext, PERMISSION[0])) {
            //IMSI无效或没有电话权限则全局设置true
            ignoreGlobal = true;
        } else {
            //有电话权限则根据IMSI设置
            ignoreStore.put(SimNumberHelper.getIMSI(applicationContext), true);
        }
    }

    /**
     * 是否屏蔽
     * 1、没有电话权限 则返回全局设置
     * 2、有电话权限 则返回该IMSI的设置，没有记录时返回全局设置
     * @return
     */
    public boolean isIgnore() {

        if (PermissionCheckHelper.isPermissionGranted(applicationContext, PERMISSION[0])) {
            //用户给了电话权限，则根据IMSI判断
            String imsi = SimNumberHelper.getIMSI(applicationContext);
            // Falls back to the global flag for a SIM with no record of its own, so a global
            // ignore set earlier without permission applies to every SIM.
            return ignoreStore.containsKey(imsi) ? ignoreStore.get(imsi) : ignoreGlobal;

        } else {
            //用户未给电话权限，走全局判断
            return ignoreGlobal;
        }
    }
}
