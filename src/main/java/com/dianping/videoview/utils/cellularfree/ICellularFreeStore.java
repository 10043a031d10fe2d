package com.dianping.videoview.utils.cellularfree;

/**
 * Remembers per SIM (IMSI) whether its data is free, and asks the carrier when it doesn't know.
 */
public interface ICellularFreeStore {

    void putImsi(String imsi, boolean free);

    void store();

    void reStore();

    void clearCache();

    void checkFree(String imsi, CheckFreeCallBack checkFreeCallBack);
}
