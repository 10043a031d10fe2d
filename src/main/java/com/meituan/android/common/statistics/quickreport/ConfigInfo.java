package com.meituan.android.common.statistics.quickreport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The quick-report config: its file name, its version (cnfver) and the event bids that are
 * reported at once instead of in the next batch.
 */
public class ConfigInfo {
    private String fileName;
    private int cnfver;
    private final Set<String> quickReportBids = new HashSet<String>();

    public String getFileName() {
        return fileName;
    }

    public int getCnfver() {
        return cnfver;
    }

    public boolean isQuickReport(String bid) {
        return bid != null && quickReportBids.contains(bid);
    }

    /**
     * Returns null for a null object. Reads "fileName", "cnfver" and the "bids" (or "events") list.
     */
    public static ConfigInfo getConfigInfoFromJSON(JSONObject json) {
        if (json == null) return null;
        ConfigInfo info = new ConfigInfo();
        info.fileName = json.optString("fileName", null);
        info.cnfver = json.optInt("cnfver", 0);
        JSONArray bids = json.optJSONArray("bids");
        if (bids == null) bids = json.optJSONArray("events");
        if (bids != null) {
            for (int i = 0; i < bids.length(); i++) {
                String bid = bids.optString(i, null);
                if (bid != null) info.quickReportBids.add(bid);
            }
        }
        return info;
    }
}
