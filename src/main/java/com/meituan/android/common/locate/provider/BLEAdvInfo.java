/*
 * Holds the fields of one Bluetooth LE advertisement as strings, identified by device MAC.
 * getJsonObj turns the record into a JSONObject, and merge folds another record into this one,
 * keeping old values wherever the other leaves a field null. isSameObj compares two records by MAC
 * alone.
 */
package com.meituan.android.common.locate.provider;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BLEAdvInfo {

    public String mac; //设备mac地址
    public String name; //设备名称
    public String svc_uuid; //设备声明的服务uuid
    public String local_name; //设备名称
    public String flags; //用于判断蓝牙设备的发现模式
    public String manufac_data_company_code; //制造商公司Id
    public String manufac_data_content; //厂商自定义数据内容
    public String tx_power; //广播时的信号强度
    public String slave_connect_interval_min; //蓝牙连接被接受的最小间隔
    public String slave_connect_interval_max; //蓝牙连接被接受的最大间隔
    public String svc_solicitation; //请求的服务集合
    public String svc_data_uuid; //serviceData的服务uuid
    public String svc_data_content; //serviceData的内容
    public String appearance;
    public String public_address; //public类型的address
    public String random_address; //random类型的address
    public String advertise_interval; //广播间隔时间
    public String uri;
    public String le_features; //LE支持的feature
    /**
     * Not written by getJsonObj and not copied by merge, so it keeps whatever the owner sets.
     */
    public long updateTime;
    /**
     * Defaults to 2 and is sent as "type" in every JSON object unless set to null; merge never
     * changes it.
     */
    public Integer type = 2;

    /**
     * putOpt skips a key whose value is null, so unset fields are left out of the output rather
     * than written as JSON null, and updateTime is never written. A JSONException is logged and
     * the object built so far is still returned.
     */
    public JSONObject getJsonObj() {
        JSONObject retJsonObj = new JSONObject();
        try {
            retJsonObj.putOpt("type", type);
            retJsonObj.putOpt("mac", this.mac);
            retJsonObj.putOpt("name", this.name);
            retJsonObj.putOpt("svc_uuid", this.svc_uuid);
            retJsonObj.putOpt("local_name", this.local_name);
            retJsonObj.putOpt("flags", this.flags);
            retJsonObj.putOpt("manufac_data_company_code", this.manufac_data_company_code);
            retJsonObj.putOpt("manufac_data_content", this.manufac_data_content);
            retJsonObj.putOpt("tx_power", this.tx_power);
            retJsonObj.putOpt("slave_connect_interval_min", this.slave_connect_interval_min);
            retJsonObj.putOpt("slave_connect_interval_max", this.slave_connect_interval_max);

            retJsonObj.putOpt("svc_solicitation", this.svc_solicitation);
            retJsonObj.putOpt("svc_data_uuid", this.svc_data_uuid);
            retJsonObj.putOpt("svc_data_content", this.svc_data_content);
            retJsonObj.putOpt("appearance", this.appearance);
            retJsonObj.putOpt("public_address", this.public_address);

            retJsonObj.putOpt("random_address", this.random_address);
            retJsonObj.putOpt("advertise_interval", this.advertise_interval);
            retJsonObj.putOpt("uri", this.uri);
            retJsonObj.putOpt("le_features", this.le_features);
        } catch (JSONException e) {
            LogUtils.log(e);
        }
        return retJsonObj;
    }

    /**
     * Compares MAC strings only; this.mac must be non-null, while a null mac on the argument just
     * yields false.
     */
    public boolean isSameObj(BLEAdvInfo bleAdvInfo) {
        return this.mac.equals(bleAdvInfo.mac);
    }

    /**
     * Field by field, a non-null value in the argument overwrites this one and a null keeps the
     * current value; for example, merging a record that has only tx_power "-59" changes tx_power
     * and nothing else. mac is overwritten too, so merging a record of another device replaces the
     * identity. type and updateTime are never touched, and a null argument does nothing.
     */
    public void merge(BLEAdvInfo bleAdvInfo) {
        if (bleAdvInfo == null) {
            return;
        }
        if (bleAdvInfo.mac != null) {
            this.mac = bleAdvInfo.mac;
        }
        if (bleAdvInfo.name != null) {
            this.name = bleAdvInfo.name;
        }
        if (bleAdvInfo.svc_uuid != null) {
            this.svc_uuid = bleAdvInfo.svc_uuid;
        }
        if (bleAdvInfo.local_name != null) {
            this.local_name = bleAdvInfo.local_name;
        }
        if (bleAdvInfo.flags != null) {
            this.flags = bleAdvInfo.flags;
        }
        if (bleAdvInfo.manufac_data_company_code != null) {
            this.manufac_data_company_code = bleAdvInfo.manufac_data_company_code;
        }
        if (bleAdvInfo.manufac_data_content != null) {
            this.manufac_data_content = bleAdvInfo.manufac_data_content;
        }
        if (bleAdvInfo.tx_power != null) {
            this.tx_power = bleAdvInfo.tx_power;
        }
        if (bleAdvInfo.slave_connect_interval_min != null) {
            this.slave_connect_interval_min = bleAdvInfo.slave_connect_interval_min;
        }
        if (bleAdvInfo.slave_connect_interval_max != null) {
            this.slave_connect_interval_max = bleAdvInfo.slave_connect_interval_max;
        }

        if (bleAdvInfo.svc_solicitation != null) {
            this.svc_solicitation = bleAdvInfo.svc_solicitation;
        }
        if (bleAdvInfo.svc_data_uuid != null) {
            this.svc_data_uuid = bleAdvInfo.svc_data_uuid;
        }
        if (bleAdvInfo.svc_data_content != null) {
            this.svc_data_content = bleAdvInfo.svc_data_content;
        }
        if (bleAdvInfo.appearance != null) {
            this.appearance = bleAdvInfo.appearance;
        }
        if (bleAdvInfo.public_address != null) {
            this.public_address = bleAdvInfo.public_address;
        }

        if (bleAdvInfo.random_address != null) {
            this.random_address = bleAdvInfo.random_address;
        }
        if (bleAdvInfo.advertise_interval != null) {
            this.advertise_interval = bleAdvInfo.advertise_interval;
        }
        if (bleAdvInfo.uri != null) {
            this.uri = bleAdvInfo.uri;
        }
        if (bleAdvInfo.le_features != null) {
            this.le_features = bleAdvInfo.le_features;
        }
    }
}
