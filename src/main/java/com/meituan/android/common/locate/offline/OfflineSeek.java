/*
 * Looks up cell and Wi-Fi observations in binary offline files under the app's files directory and
 * merges the hits into one position estimate. getOfflineResult picks files by geohash of a given
 * coordinate, while getOfflineUserResult reads fixed "user" files and flags that it is running.
 * Both route each cell or access point through the getOfflineLocation overloads, which
 * binary-search fixed 16-byte records behind a 13-byte header and decode hits via getLocation.
 * Each hit is fed, with its file's training timestamp from getTrainTime, into a
 * FullyConnetedComponent whose doGetPos yields the result. A static, synchronized start location
 * is kept separately for callers.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class OfflineSeek {

    private static final String TAG = "OfflineSeek ";
    /**
     * Lazily created singleton; the Context given on the first getInstance call is kept for every
     * later caller.
     */
    private static OfflineSeek instance = null;



    /**
     * Header layout: HEAD (4) + VERSION (1) + TIMESTAMP (8) = 13 bytes before the first record,
     * and TAIL (4) bytes follow the last record.
     */
    private static final int VERSION_LENGTH = 1;
    private static final int TIMESTAMP_LENGTH = 8;
    /**
     * Every record type is 16 bytes: Wi-Fi is MAC 6 + lat 4 + lon 4 + radius 2, GSM is LAC 2 + CID
     * 4 + 4 + 4 + 2, CDMA is SID 2 + NID 2 + BID 2 + 4 + 4 + 2.
     */
    private static final int GSM_BODY_LENGTH = 16;
    private static final int WIFI_BODY_LENGTH = 16;
    private static final int CDMA_BODY_LENGTH = 16;
    private static final int TAIL_LENGTH = 4;
    private static final int HEAD_LENGTH = 4;
    private static final int LON_LENGTH = 4;
    private static final int LAT_LENGTH = 4;
    private static final int MAC_LENGTH = 6;
    private static final int LAC_LENGTH = 2;
    private static final int CID_LENGTH = 4;
    private static final int SID_LENGTH = 2;
    private static final int NID_LENGTH = 2;
    private static final int BID_LENGTH = 2;
    private static final int RADIUS_LENGTH = 2;

    /**
     * Caps the Wi-Fi binary search loop, while MAX_CELL_SEEK_TIMES caps the two cell searches.
     */
    private static final int MAX_SEEK_TIMES = 26;
    private static final int MAX_CELL_SEEK_TIMES = 1000;

    private Context context;
    private static MtLocation offlineStartLocation = null;

    private OfflineSeek(Context context) {
        this.context = context;
    }

    public static synchronized OfflineSeek getInstance(Context context) {
        if(instance == null){
            instance = new OfflineSeek(context);
        }
        return instance;
    }

    /**
     * True only while getOfflineUserResult runs; volatile plus synchronized accessors let other
     * threads poll it through isUserOfflineSeeking.
     */
    private volatile boolean userOfflineSeeking = false;

    /**
     * Returns null when no record matches, when doGetPos throws, or when either list is null,
     * since that throw lands in the outer Throwable catch.
     */
    public Location getOfflineResult(List<CellInfo> cellInfo, List<ScanResult> wifiInfo, double lat, double lon) {
        LogUtils.d(TAG + "enter getOfflineResult");
        try {
            // Cell files use a 6-character geohash and Wi-Fi files a 7-character one, so both
            // share the area of (lat, lon) but the Wi-Fi file covers a smaller cell.
            String cellGeoHash = Geohash.from(lat, lon, 6).toBase32String();
            String wifiGeoHash = Geohash.from(lat, lon, 7).toBase32String();
            String wifiPath = context.getFilesDir().getAbsolutePath() + "/" + "offline" + "/" + wifiGeoHash + ".wifi"
                    + ".bin";
            FullyConnetedComponent cgiWifiSSID = new FullyConnetedComponent();

            // log 离线目录下的所有文件
            String dir = context.getFilesDir().getAbsolutePath() + "/offline";
            File file = new File(dir);
            File[] children = file.listFiles();
            StringBuilder name = new StringBuilder();
            if (children != null) {
                for (File child : children) {
                    name.append(child.getName()).append("\n");
                }
                LogUtils.d(TAG + "current file: " + name.toString());
            }

            // Each radio type has its own file, named "<geohash6>.<radio_type>.bin", so a GSM and
            // a CDMA cell in the same area read different files.
            for (CellInfo info : cellInfo) {
                String cellType = info.radio_type;
                String cellPath = context.getFilesDir().getAbsolutePath() + "/" + "offline" + "/" + cellGeoHash + "."
                        + cellType + ".bin";
                Location cellLocation = getOfflineLocation(info, cellPath);
                if (cellLocation != null) {
                    // Type 1 marks a cell point; the payload is "lat|lon|accuracy|1|trainTime" and
                    // the signal strength is truncated to int.
                    cgiWifiSSID.addPoint(1,
                            cellLocation.getLatitude() + "|" + cellLocation.getLongitude() + "|"
                                    + cellLocation.getAccuracy() + "|1|" + getTrainTime(cellPath), (int) info.rss);
                    LogUtils.d(TAG + "add cell location");
                }
            }

            int i = 0;
            // Only the first 50 scan results are looked up, bounding file reads when many access
            // points are visible.
            for (ScanResult result : wifiInfo) {
                if (i == 50) {
                    break;
                }
                Location l = getOfflineLocation(result, wifiPath);
                if (l != null) {
                    cgiWifiSSID.addPoint(0,
                            l.getLatitude() + "|" + l.getLongitude() + "|" + l.getAccuracy() + "|1|"
                                    + getTrainTime(wifiPath), result.level);
                    LogUtils.d(TAG + "add wifi location");
                }
                i++;
            }

            try {
                // Any exception from doGetPos is caught here so the method falls through to return
                // null instead of propagating.
                Location result = cgiWifiSSID.doGetPos();
                result.setTime(System.currentTimeMillis());
                LogUtils.d(TAG + "doGetPos: " + result.getLongitude() + " " + result.getLatitude());
                OfflineLogUtils.getInstance(context).d(result);
                return result;
            } catch (Exception e) {
                LogUtils.d(TAG + "doGetPos failed: " + e.getMessage());
            }
        } catch (Throwable e) {
            LogUtils.d(TAG + "getOfflineResult " + e.getMessage());
        }
        return null;
    }

    /**
     * Same merging as getOfflineResult but against location-independent "user" files, null lists
     * are skipped rather than failing, and the result is wrapped in an MtLocation tagged with
     * extras "from" = "offlineUser".
     */
    public MtLocation getOfflineUserResult(List<CellInfo> cellInfo, List<ScanResult> wifiInfo) {
        LogUtils.d(TAG + "enter getOfflineUserResult");
        // The flag is reset on both exits: after a successful return path and after the catch, so
        // a thrown lookup does not leave it stuck at true.
        setUserOfflineSeeking(true);
        try {
            FullyConnetedComponent cgiWifiSSID = new FullyConnetedComponent();

            if (cellInfo != null) {
                for (CellInfo info : cellInfo) {
                    String cellType = info.radio_type;
                    String cellPath = context.getFilesDir().getAbsolutePath() + "/" + "offline" + "/" + "user" + "."
                            + cellType + ".bin";
                    Location cellLocation = getOfflineLocation(info, cellPath);
                    if (cellLocation != null) {
                        cgiWifiSSID.addPoint(1,
                                cellLocation.getLatitude() + "|" + cellLocation.getLongitude() + "|"
                                        + cellLocation.getAccuracy() + "|1|" + getTrainTime(cellPath), (int) info.rss);
                        LogUtils.d(TAG + "add cell location");
                    }
                }
            }

            int i = 0;
            if (wifiInfo != null) {
                String wifiPath = context.getFilesDir().getAbsolutePath() + "/" + "offline" + "/" + "user" + ".wifi"
                        + ".bin";
                for (ScanResult result : wifiInfo) {
                    if (i == 50) {
                        break;
                    }
                    Location l = getOfflineLocation(result, wifiPath);
                    if (l != null) {
                        cgiWifiSSID.addPoint(0,
                                l.getLatitude() + "|" + l.getLongitude() + "|" + l.getAccuracy() + "|1|"
                                        + getTrainTime(wifiPath), result.level);
                        LogUtils.d(TAG + "add wifi location");
                    }
                    i++;
                }
            }

            Location result = cgiWifiSSID.doGetPos();
            result.setTime(System.currentTimeMillis());
            // getExtras may be null when doGetPos set none, so a Bundle is attached before "from"
            // is written.
            Bundle bundle = result.getExtras();
            if (bundle == null) {
                result.setExtras(new Bundle());
            }
            result.getExtras().putString("from", "offlineUser");
            LogUtils.d(TAG + "doGetPos: " + result.getLongitude() + " " + result.getLatitude());
            Alog.w("offlineUser", OfflineLogUtils.getInstance(context).getContent(result).toString());
            setUserOfflineSeeking(false);
            return new MtLocation(result, 0);
        } catch (Throwable e) {
            LogUtils.d(TAG + "getOfflineResult " + e.getMessage());
        }
        setUserOfflineSeeking(false);
        return null;
    }

    /**
     * 依据文件头和尾通过二分查找得到CellInfo在离线文件里定位结果，当成功找到返回结果信息，否则返回null
     */
    private Location getOfflineLocation(CellInfo cellInfo, String path) {
        // Returns null for an empty file, a body that is not a whole number of records, a missing
        // file (exception caught) or no match.
        Location result = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long file_length = file.length();
            // 空文件直接返回
            if (file.length() == 0) {
                LogUtils.d(TAG + "getOfflineLocation file length is 0 " + path);
                return result;
            }
            LogUtils.d(TAG + " getOfflineLocation file: " + path);
            LogUtils.d(TAG + " cellInfo : " + cellInfo.radio_type + " lac:" + cellInfo.lac + " cid:" + cellInfo.cid +
                    " sid:" + cellInfo.sid + " nid:" + cellInfo.nid + " bid:" + cellInfo.bid);
            // Search bounds are byte offsets: start at the first record (offset 13), end at the
            // tail start, e.g. a 65-byte file gives start 13, end 61 and (65 - 17) / 16 = 3
            // records.
            long start = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
            long end = file.length() - TAIL_LENGTH;
            int body_length;
            // Any radio type other than "gsm" is searched as CDMA; both use 16-byte records, so
            // the length check is the same either way.
            if ("gsm".equals(cellInfo.radio_type)) {
                body_length = GSM_BODY_LENGTH;
            } else {
                body_length = CDMA_BODY_LENGTH;
            }

            if ((file_length - HEAD_LENGTH - VERSION_LENGTH - TIMESTAMP_LENGTH - TAIL_LENGTH) % body_length != 0) {
                LogUtils.d(TAG + "cell bin content error: " + path);
                return result;
            }
            if ("gsm".equals(cellInfo.radio_type)) {
                result = startGsmSeek(cellInfo, start, end, file, body_length);
            } else {
                result = startCdmaSeek(cellInfo, start, end, file, body_length);
            }
        } catch (Exception e) {
            LogUtils.d("getOfflineLocation cellInfo exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * 依据文件头和尾通过二分查找得到WifiInfo在离线文件里定位结果，当成功找到返回结果信息，否则返回null
     */
    private Location getOfflineLocation(ScanResult wifiInfo, String path) {
        // Unlike the cell overload there is no empty-file check; the body-length check passes for
        // a 17-byte file and the loop then reads one 16-byte block.
        Location result = null;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long file_length = file.length();
            long start = HEAD_LENGTH + VERSION_LENGTH + TIMESTAMP_LENGTH;
            long end = file.length() - TAIL_LENGTH;
            int body_length = WIFI_BODY_LENGTH;
            int seek_times = 0;

            if ((file_length - HEAD_LENGTH - VERSION_LENGTH - TIMESTAMP_LENGTH - TAIL_LENGTH) % body_length != 0) {
                LogUtils.d(TAG + "wifi bin content error: " + path);
                return result;
            }

            LogUtils.d(TAG + "getOfflineLocation file: " + path);
            byte[] array = new byte[body_length];
            while (start <= end) {
                seek_times++;
                if (seek_times > MAX_SEEK_TIMES) {
                    LogUtils.d(TAG + "wifi seek over times");
                    return result;
                }
                // Midpoint is rounded down to a record boundary: with start 13, end 61 it is 13 +
                // ((48 / 16) / 2) * 16 = 29, the second record.
                file.seek(start + ((end - start) / body_length / 2) * body_length);
                file.readFully(array);
                byte[] mac_byte = new byte[MAC_LENGTH];
                System.arraycopy(array, 0, mac_byte, 0, MAC_LENGTH);
                String mac = LocationUtils.getMacFrom6Ba(mac_byte);
                mac = mac.replace(":", "");
                String targetMac = wifiInfo.BSSID.replace(":", "");
                // The 12 hex digits of both MACs are parsed as longs, so records must be sorted by
                // numeric MAC value; a null or malformed BSSID throws and is caught, returning
                // null.
                long macValue = Long.valueOf(mac, 16);
                long targetMacValue = Long.valueOf(targetMac, 16);
                if (targetMacValue == macValue) {
                    result = getLocation(array, "wifi");
                    break;
                } else if (targetMacValue < macValue) {
                    // Moving end to the record before the midpoint: from start 13, midpoint 29,
                    // end becomes 13 + (1 - 1) * 16 = 13, leaving one candidate.
                    end = start + (((end - start) / body_length / 2) - 1) * body_length;
                } else {
                    start = start + (((end - start) / body_length / 2) + 1) * body_length;
                }
            }
        } catch (Exception e) {
            LogUtils.d("getOfflineLocation wifiInfo exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * 进行cdma的通过二分查找
     */
    private Location startCdmaSeek(CellInfo cellInfo, long start, long end, RandomAccessFile file, int body_length)
            throws IOException {
        byte[] array = new byte[body_length];
        int seek_times = 0;
        while (start <= end) {
            seek_times++;
            if (seek_times > MAX_CELL_SEEK_TIMES) {
                LogUtils.d(TAG + "cdma seek over times");
                break;
            }
            file.seek(start + ((end - start) / body_length / 2) * body_length);
            file.readFully(array);
            byte[] sid_byte = new byte[SID_LENGTH];
            System.arraycopy(array, 0, sid_byte, 0, SID_LENGTH);
            // Masking with 0xffFF reads each 2-byte field as unsigned 0..65535 so it compares
            // correctly with the CellInfo values.
            int sid = LocationUtils.getShortFrom2Ba(sid_byte) & 0xffFF;

            if (cellInfo.sid == sid) {
                byte[] nid_byte = new byte[NID_LENGTH];
                System.arraycopy(array, SID_LENGTH, nid_byte, 0, NID_LENGTH);
                int nid = LocationUtils.getShortFrom2Ba(nid_byte) & 0xffFF;
                if (cellInfo.nid == nid) {
                    byte[] bid_byte = new byte[BID_LENGTH];
                    System.arraycopy(array, SID_LENGTH + NID_LENGTH, bid_byte, 0, BID_LENGTH);
                    int bid = LocationUtils.getShortFrom2Ba(bid_byte) & 0xffFF;
                    if (cellInfo.bid == bid) {
                        // A full SID/NID/BID match decodes the record immediately; reaching the
                        // seek cap or an empty range returns null.
                        return getLocation(array, "cdma");
                    } else if (cellInfo.bid < bid) {
                        end = start + (((end - start) / body_length / 2) - 1) * body_length;
                    } else {
                        start = start + (((end - start) / body_length / 2) + 1) * body_length;
                    }
                } else if (cellInfo.nid < nid) {
                    end = start + (((end - start) / body_length / 2) - 1) * body_length;
                } else {
                    start = start + (((end - start) / body_length / 2) + 1) * body_length;
                }
            } else if (cellInfo.sid < sid) {
                end = start + (((end - start) / body_length / 2) - 1) * body_length;
            } else {
                start = start + (((end - start) / body_length / 2) + 1) * body_length;
            }
        }

        return null;
    }

    /**
     * 进行gsm的通过二分查找
     */
    private Location startGsmSeek(CellInfo cellInfo, long start, long end, RandomAccessFile file, int body_length)
            throws IOException {
        byte[] array = new byte[body_length];
        int seek_times = 0;
        while (start <= end) {
            seek_times++;
            if (seek_times > MAX_CELL_SEEK_TIMES) {
                LogUtils.d(TAG + "gsm seek over times");
                break;
            }
            file.seek(start + ((end - start) / body_length / 2) * body_length);
            file.readFully(array);
            byte[] lac_byte = new byte[LAC_LENGTH];
            System.arraycopy(array, 0, lac_byte, 0, LAC_LENGTH);
            int lac = LocationUtils.getShortFrom2Ba(lac_byte) & 0xffFF;
            if (cellInfo.lac == lac) {
                LogUtils.d(TAG + "targetLac = currlac " + lac);
                byte[] cid_byte = new byte[CID_LENGTH];
                System.arraycopy(array, LAC_LENGTH, cid_byte, 0, CID_LENGTH);
                int cid = LocationUtils.getIntFrom4Ba(cid_byte);
                if (cellInfo.cid == cid) {
                    LogUtils.d(TAG + "targetCid = currcid " + cid);
                    return getLocation(array, "gsm");
                } else if (cellInfo.cid < cid) {
                    end = start + (((end - start) / body_length / 2) - 1) * body_length;
                } else {
                    start = start + (((end - start) / body_length / 2) + 1) * body_length;
                }
            } else if (cellInfo.lac < lac) {
                end = start + (((end - start) / body_length / 2) - 1) * body_length;
            } else {
                start = start + (((end - start) / body_length / 2) + 1) * body_length;
            }
        }
        return null;
    }

    /**
     * 通过byte数组读取定位结果
     */
    private Location getLocation(byte[] array, String type) {
        LogUtils.d(TAG + "enter getLocation");
        int base = 0;
        if ("wifi".equals(type)) {
            base = MAC_LENGTH;
        } else if ("gsm".equals(type)) {
            base = LAC_LENGTH + CID_LENGTH;
        } else {
            base = SID_LENGTH + NID_LENGTH + BID_LENGTH;
        }

        byte[] lat_byte = new byte[LAT_LENGTH];
        byte[] lon_byte = new byte[LON_LENGTH];
        byte[] rad_byte = new byte[RADIUS_LENGTH];

        System.arraycopy(array, base, lat_byte, 0, LAT_LENGTH);
        System.arraycopy(array, base + LAT_LENGTH, lon_byte, 0, LON_LENGTH);
        System.arraycopy(array, base + LAT_LENGTH + LON_LENGTH, rad_byte, 0, RADIUS_LENGTH);

        Location result = new Location("gears");
        // The 2-byte radius becomes the accuracy reported to the merger.
        result.setAccuracy(LocationUtils.getShortFrom2Ba(rad_byte));

        // 将文件中的gps坐标转为火星坐标
        double[] loc = LocationUtils.gps2Mars(new double[]{
                LocationUtils.getIntFrom4Ba(lat_byte) / 1200000.0,
                LocationUtils.getIntFrom4Ba(lon_byte) / 1200000.0});
        result.setLatitude(loc[0]);
        result.setLongitude(loc[1]);


        Bundle bundle = new Bundle();
        bundle.putDouble("gpslat", LocationUtils.getIntFrom4Ba(lat_byte) / 1200000.0);
        bundle.putDouble("gpslng", LocationUtils.getIntFrom4Ba(lon_byte) / 1200000.0);

        // The geohash here is only logged and does not affect the result.
        String geoHashStr7 = Geohash.from(loc[0], loc[1], 7).toBase32String();
        LogUtils.d("SystemLocator geoHashStr7: " + geoHashStr7 + " lat:" + loc[0] + "lng:" + loc[1]);

        // Reverse-geocoding uses the converted coordinates; if it returns null the address keys
        // are simply absent, and a failure while reading its fields keeps whatever keys were
        // already put.
        LocationUtils.GeoCoderInfo regeo = LocationUtils.getReGeoInfo(result);
        if (regeo != null) {
            try {
                bundle.putString("address", regeo.getFullInfo());
                bundle.putString("country", regeo.getCountry());
                bundle.putString("province", regeo.getProvince());
                bundle.putString("city", regeo.getCity());
                bundle.putString("district", regeo.getDistrict());
                LogUtils.d("SystemLocator load address is: ");
                LogUtils.d(TAG + "regeo info: " + regeo.getFullInfo());
            } catch (Exception ex){
                LogUtils.d("OfflineSeek put regeo info exception: " + ex.getMessage());
            }
        }
        // This replaces any extras on the new Location, so callers see the gps and address keys
        // set above.
        result.setExtras(bundle);
        LogUtils.d(TAG + "getLocation: " + type);
        return result;
    }

        /**
         * Reads the 8-byte timestamp right after HEAD and VERSION (offset 5) and returns it as a
         * decimal string, or "" if the file cannot be opened or is too short.
         */
        public static String getTrainTime(String path) {
        String timestamp="";
        try (RandomAccessFile randomFile = new RandomAccessFile(path, "r")) {
            randomFile.seek(HEAD_LENGTH + VERSION_LENGTH);
            byte[] array = new byte[TIMESTAMP_LENGTH];
            randomFile.readFully(array);
            long result = LocationUtils.getLongFrom8Ba(array);
            LogUtils.d(TAG + "getTrainTime: " + result + path);
            return Long.toString(result);
        } catch (Exception e) {
            LogUtils.d(TAG + "getFileTrainTime exception: " + e.getMessage());
        }
        return timestamp;
    }

    /**
     * Invalid locations per locCorrect are ignored, so the previous start location is kept rather
     * than cleared.
     */
    public static synchronized void updateOfflineStartLocation(Location location) {
        if (LocationUtils.locCorrect(location)){
            offlineStartLocation = new MtLocation(location);
        }
    }

    /**
     * May return null until a location passing locCorrect has been recorded.
     */
    public static synchronized MtLocation getOfflineStartLocation() {
        return offlineStartLocation;
    }

    public synchronized boolean isUserOfflineSeeking() {
        return userOfflineSeeking;
    }

    private synchronized void setUserOfflineSeeking(boolean userOfflineSeeking) {
        this.userOfflineSeeking = userOfflineSeeking;
    }
}
