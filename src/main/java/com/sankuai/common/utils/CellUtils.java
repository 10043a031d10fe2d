/*
 * Gathers radio and Wi-Fi observations into one flat list of alternating key and value strings,
 * with keys such as loc.cell or loc.mac. Carrier codes come from the network operator string. Then
 * either the neighboring cells (for every non-CDMA phone type) or the serving CDMA cell are
 * appended, and finally each Wi-Fi scan result that has a BSSID. getNeighboringCellList filters
 * the neighbor list in place before the GSM path reads it.
 */
package com.sankuai.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取当前Android设备周边Wifi 和 CellInfo
 */
public class CellUtils {

    /**
     * Lint permission checks are suppressed, so callers must already hold the permissions these
     * telephony and Wi-Fi calls need.
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<String> getCellAndWifiInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation loc = tm.getCellLocation();
        List<NeighboringCellInfo> locs = null;
        WifiManager wm = null;
        List<ScanResult> locws = null;
        ArrayList<String> coords = new ArrayList<String>();
        String strMCC = "";
        String strMNC = "";
        int i = 0;
        int len = 0;
        String operator = tm.getNetworkOperator();
        // E.g. operator "12345" gives MCC "123" and MNC "45"; a longer string still yields only
        // two MNC digits, and a shorter or null one leaves both empty.
        if (operator != null && operator.length() >= 5) {
            strMCC = operator.substring(0, 3);
            strMNC = operator.substring(3, 5);
        }
        int type = tm.getPhoneType();
        // PHONE_TYPE_NONE and PHONE_TYPE_SIP also take this branch and are labelled gsm.
        if (type != TelephonyManager.PHONE_TYPE_CDMA) {
            String radioType = "gsm";
            locs = getNeighboringCellList(tm);
            len = locs.size();
            // When no neighbors are left after filtering, no cell keys are written, not even MCC
            // and MNC.
            if (len > 0) {
                coords.add("loc.mobileCountryCode");
                coords.add(strMCC);
                coords.add("loc.mobileNetworkCode");
                coords.add(strMNC);
                coords.add("loc.radioType");
                coords.add(radioType);
                // The area code comes from the first neighbor only and is written once for the
                // whole list.
                int lac = SDKTools.neighboringCellInfoGetlac(locs.get(0));
                coords.add("loc.locationAreaCode");
                coords.add(String.valueOf(lac));

                for (i = 0; i < len; i++) {
                    coords.add("loc.cell");
                    coords.add(String.valueOf(locs.get(i).getCid()));
                    coords.add("loc.celllevel");
                    coords.add(String.valueOf(locs.get(i).getRssi()));
                }
            }
        } else {
            if (loc != null && loc instanceof CdmaCellLocation) {
                CdmaCellLocation loccdma = (CdmaCellLocation) loc;

                String radioType = "cdma";
                // For CDMA the system id fills the network code slot and the network id fills the
                // area code slot; only the serving cell is reported, with no signal level.
                int sid = loccdma.getSystemId();
                int nid = loccdma.getNetworkId();
                int bid = loccdma.getBaseStationId();

                coords.add("loc.mobileCountryCode");
                coords.add(strMCC);
                coords.add("loc.mobileNetworkCode");
                coords.add(String.valueOf(sid));
                coords.add("loc.radioType");
                coords.add(radioType);
                coords.add("loc.locationAreaCode");
                coords.add(String.valueOf(nid));
                coords.add("loc.cell");
                coords.add(String.valueOf(bid));
            }
        }
        wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the latest cached scan and does not start a new one; Wi-Fi pairs
        // are appended whatever the phone type.
        locws = wm.getScanResults();

        if (locws != null) {
            len = locws.size();

            for (i = 0; i < len; i++) {
                ScanResult result = locws.get(i);
                String st = result.BSSID;
                if (st != null) {
                    coords.add("loc.mac");
                    coords.add(st);
                    coords.add("loc.maclevel");
                    coords.add(String.valueOf(result.level));
                }
            }
        }
        return coords;
    }

    public static List<NeighboringCellInfo> getNeighboringCellList(TelephonyManager telephonyManager) {
        List<NeighboringCellInfo> cellInfoList = telephonyManager.getNeighboringCellInfo();
        int count = cellInfoList.size();
        // drop cells with an unknown cell id
        for (int j = 0; j < count; j++) {
            if (cellInfoList.get(j).getCid() == 65535) {
                cellInfoList.remove(j);
                // After a removal the next element shifts into index j, so j and count both step
                // back; e.g. [A, X, X, B] with X unknown rechecks index 1 twice and ends as [A,
                // B].
                j--;
                count--;
            }
        }
        return cellInfoList;
    }
}
