/*
 * Buffers navigation GPS points and turns the ones not yet reported into a JSON array. Each
 * NaviGpsInfo copies a Location's fields and an optional sensor snapshot when it is built, and is
 * tagged with a creation id. getNaviInfoJson relies on counters from the caller: the list holds
 * curLenth points, and the last createId − reportId of them are unreported.
 */
package com.meituan.android.common.locate.provider;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaviInfo {
    private static final String TAG = "NaviInfo ";
    private int ver = 1;
    public List<NaviGpsInfo> naviGpsInfoList;

    public NaviInfo() {
        naviGpsInfoList = new LinkedList<>();
    }

    public synchronized JSONArray getNaviInfoJson(int curLenth, AtomicLong createId, AtomicLong reportId) {
        JSONArray jsonArray = new JSONArray();
        try {
            // For example, curLenth 10, createId 25 and reportId 22 leave 3 unreported points, so
            // startIndex is 7 and indices 7, 8 and 9 are serialized.
            int startIndex = curLenth - (int) (createId.longValue() - reportId.longValue());
            LogUtils.d(TAG + "length " + curLenth + " nextCreateId " + createId.longValue() + " nextReportId "
                    + reportId.longValue());

            //未上报的点在链表中从startIndex开始，到curLenth结束
            for (int i = startIndex; i < curLenth; i++) {
                // Each point has its own try, so an index out of range (such as a negative
                // startIndex) or a bad value drops only that point, and the remaining points are
                // still added.
                try {
                    NaviGpsInfo naviGpsInfo = naviGpsInfoList.get(i);
                    JSONObject json = new JSONObject();
                    json.put("lat", naviGpsInfo.lat);
                    json.put("lon", naviGpsInfo.lon);
                    json.put("accuracy", naviGpsInfo.accuracy);
                    json.put("speed", naviGpsInfo.speed);
                    json.put("bearing", naviGpsInfo.bearing);
                    json.put("altitude", naviGpsInfo.altitude);
                    json.put("clientTime", naviGpsInfo.clientTime);
                    // serverTime is always sent as an empty string.
                    json.put("serverTime", "");
                    if (null != naviGpsInfo.sensorDataModel) {
                        // putOpt leaves the key out when the sensor model returns null.
                        json.putOpt("sensorData", naviGpsInfo.sensorDataModel.getJsonObj());
                    }
                    jsonArray.put(json);
                } catch (Exception e) {
                    LogUtils.d(TAG + "getNaviInfoJson add array failed " + e.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "getNaviInfoJson failed " + e.getMessage());
        }
        return jsonArray;
    }

    public static class NaviGpsInfo {
        public double lat;
        public double lon;
        public float accuracy;
        public float speed;
        public float bearing;
        public double altitude;
        public long id;
        public long clientTime;
        public SensorInfoProvider.SensorDataModel sensorDataModel;

        /**
         * Values are copied when the point is built, so later changes to the Location do not
         * affect it; location must be non-null.
         */
        public NaviGpsInfo(Location location, SensorInfoProvider.SensorDataModel sensorDataModel, long createId) {
            id = createId;
            lat = location.getLatitude();
            lon = location.getLongitude();
            accuracy = location.getAccuracy();
            speed = location.getSpeed();
            bearing = location.getBearing();
            altitude = location.getAltitude();
            clientTime = location.getTime();
            this.sensorDataModel = sensorDataModel;
        }
    }

}
