// Stand-in for the vendor network helper's wifi record: one network's name, MAC and signal level.
package com.dianping.util.network;

import java.util.List;

public class WifiModel {

    private final String ssid;
    private final String bssid;
    private final int level;

    public WifiModel(String ssid, String bssid, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }

    /**
     * "ssid,bssid,level".
     */
    public String toDPString() {
        return ssid + "," + bssid + "," + level;
    }

    /**
     * The models' toDPString joined by "|".
     */
    public static String listToString(List<WifiModel> models) {
        StringBuilder sb = new StringBuilder();
        for (WifiModel model : models) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(model.toDPString());
        }
        return sb.toString();
    }

    /**
     * The same network: equal name and MAC, whatever the signal level.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WifiModel)) {
            return false;
        }
        WifiModel other = (WifiModel) o;
        return (ssid == null ? other.ssid == null : ssid.equals(other.ssid))
                && (bssid == null ? other.bssid == null : bssid.equals(other.bssid));
    }

    @Override
    public int hashCode() {
        return (ssid == null ? 0 : ssid.hashCode()) * 31 + (bssid == null ? 0 : bssid.hashCode());
    }
}
