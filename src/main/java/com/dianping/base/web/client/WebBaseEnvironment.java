/*
 * Feeds the KNB web container user, city, location and device values read from the application
 * singleton and its services, each converted to a String. Location-based getters return an empty
 * string when no city or location is known. The URI, performance token and app id are empty here
 * for subclasses to override.
 */
package com.dianping.base.web.client;

import com.dianping.app.DPApplication;
import com.dianping.app.StatisticManager;
import com.dianping.archive.DPObject;
import com.dianping.util.DeviceUtils;
import com.sankuai.meituan.android.knb.KNBWebManager;

public class WebBaseEnvironment implements KNBWebManager.IEnvironment {

    @Override
    public String getUserToken() {
        return DPApplication.instance().accountService().token();
    }

    @Override
    public String getCityId() {
        return String.valueOf(DPApplication.instance().cityId());
    }

    @Override
    public String getCityName() {
        return DPApplication.instance().city().name;
    }

    @Override
    public String getLocateCityId() {
        DPObject city = DPApplication.instance().locationService().city();
        // The located city's integer "iD" field is turned into text, e.g. 10 becomes "10"; no
        // located city gives "".
        return (city == null) ? "" : String.valueOf(city.getInt("iD"));
    }

    @Override
    public String getLocateCityName() {
        DPObject city = DPApplication.instance().locationService().city();
        return (city == null) ? "" : city.getString("name");
    }

    @Override
    public String getLat() {
        DPObject location = DPApplication.instance().locationService().location();
        // Lat and Lng are read from the same location object with String.valueOf, so 31.23 becomes
        // "31.23".
        return (location == null) ? "" : String.valueOf(location.getDouble("Lat"));
    }

    @Override
    public String getLng() {
        DPObject location = DPApplication.instance().locationService().location();
        return (location == null) ? "" : String.valueOf(location.getDouble("Lng"));
    }

    @Override
    public String getUserId() {
        return String.valueOf(DPApplication.instance().accountService().id());
    }

    @Override
    public String getUUID() {
        return StatisticManager.getInstance().getUnionId();
    }

    @Override
    public String getFingerprint() {
        return DeviceUtils.cxInfo("");
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.dpid();
    }

    @Override
    public String getWebviewUri() {
        return "";
    }

    @Override
    public String getPerfToken() {
        return "";
    }

    @Override
    public String getKNBAppId() {
        return "";
    }
}
