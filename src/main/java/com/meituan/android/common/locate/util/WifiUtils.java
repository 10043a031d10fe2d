/*
 * Gets a Wi-Fi network name by reading the hidden wifiSsid object from a ScanResult or WifiInfo
 * through Reflect. Its raw octets are then decoded with the charset that CharsetUtils detects. If
 * the reflected value is null or any step throws, the plain SSID field or getSSID() is returned
 * instead.
 */
package com.meituan.android.common.locate.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

public class WifiUtils {

    /**
     * 获取合法的ssid字符串
     */
    public static String getRightSsid(ScanResult scanResult){
        try {
            //取wifiSsid字段
            Object value = Reflect.getObjProperty(scanResult, "wifiSsid");
            if(null != value){
                //反编码
                return decodeRightSsid(value);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return scanResult.SSID;
    }

    /**
     * 获取合法的ssid字符串
     */
    public static String getRightSsid(WifiInfo wifiInfo){
        try {
            //取wifiSsid
            Object value = Reflect.invokeMethod(wifiInfo, "getWifiSsid");
            if(null != value){
                //反编码
                return decodeRightSsid(value);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return wifiInfo.getSSID();
    }

    /**
     * 反编码，获取真正的ssid字符串
     */
    private static String decodeRightSsid(Object object) throws Exception {
        if(null == object){
            throw new Exception();
        }
        // Any exception thrown here, including UnsupportedEncodingException from new String when
        // the detected charset name is not supported, is caught by both callers, which then fall
        // back to the plain SSID.
        byte[] octets = (byte[]) Reflect.invokeMethod(object, "getOctets");
        byte[] bytes = octets;
        //获取正确的解码字符集
        String encode = CharsetUtils.detectEncode(bytes, bytes.length);
        //解码
        return new String(bytes, encode);
    }

}
