// Stand-in for the OneId SDK's request monitor: keeps the latest failed-request records in memory.
package com.meituan.android.common.unionid.oneid.cat;

import java.util.ArrayList;
import java.util.List;

public class CatMonitorManager {
    private static final CatMonitorManager INSTANCE = new CatMonitorManager();
    private static final int MAX = 50;
    private final List<String> records = new ArrayList<String>();

    public static CatMonitorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startService(String url, int code, int requestBytes, int responseBytes, long time) {
        records.add(url + " code=" + code + " up=" + requestBytes + " down=" + responseBytes + " time=" + time);
        while (records.size() > MAX) records.remove(0);
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<String>(records);
    }
}
