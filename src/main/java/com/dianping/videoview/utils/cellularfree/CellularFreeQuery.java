package com.dianping.videoview.utils.cellularfree;

/**
 * Asks the carrier whether the phone at an ip has free data; the host app gives one to
 * CellularFreeHelper.init.
 */
public interface CellularFreeQuery {

    int FLAG_NOT_FREE = 0;
    int FLAG_FREE = 1;

    void doQuery(String localIp, QueryCallback callback);

    interface QueryCallback {
        void queryFinish(int flag);
    }
}
