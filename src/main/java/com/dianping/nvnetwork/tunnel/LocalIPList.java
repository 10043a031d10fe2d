/*
 * Supplies built-in fallback server addresses grouped by city for the running app. parseLocal
 * reads the embedded JSON once and picks the object keyed by NVGlobal.appId(), or the "default"
 * object when no key matches. It stores each city's address list in the shared result map, and
 * loadLocalIps and load parse lazily before returning from that map.
 */
package com.dianping.nvnetwork.tunnel;

import com.dianping.nvnetwork.NVGlobal;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalIPList {
    /**
     * Top-level keys are app ids plus "default"; each value maps a city name to an array of IP
     * strings.
     */
    public static String localIp = "{\"11\":{\"广州\":[\"203.0.113.1\"],\"北京\":[\"203.0.113.2\",\"203.0.113.3\"]},\"1\":{\"广州\":[\"203.0.113.4\"],\"香港\":[\"203.0.113.5\"],\"上海\":[\"203.0.113.6\",\"203.0.113.7\"]},\"45\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"default\":{\"广州\":[\"203.0.113.12\"],\"上海\":[\"203.0.113.13\",\"203.0.113.14\"],\"北京\":[\"203.0.113.15\",\"203.0.113.16\"]},\"15\":{\"广州\":[\"203.0.113.1\"],\"北京\":[\"203.0.113.2\",\"203.0.113.3\"]},\"16\":{\"广州\":[\"203.0.113.17\"],\"北京\":[\"203.0.113.18\",\"203.0.113.19\"],\"上海\":[\"203.0.113.20\"]},\"17\":{\"广州\":[\"203.0.113.17\"],\"北京\":[\"203.0.113.18\",\"203.0.113.19\"],\"上海\":[\"203.0.113.20\"]},\"75\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"76\":{\"北京\":[\"203.0.113.8\",\"203.0.113.9\"],\"上海\":[\"203.0.113.10\",\"203.0.113.11\"]},\"10\":{\"北京\":[\"203.0.113.21\",\"203.0.113.22\"],\"广州\":[\"203.0.113.23\"],\"香港\":[\"203.0.113.24\"],\"上海\":[\"203.0.113.25\",\"203.0.113.26\"]}}";
    public static final String GUANG_ZHOU = "广州";
    public static final String BEI_JING = "北京";
    public static final String SHANG_HAI = "上海";
    /**
     * Filled once and returned directly by loadLocalIps, so every caller shares this same map.
     */
    public static HashMap<String, ArrayList<SocketAddress>> result = new HashMap<>();
    private static boolean isInit = false;

    public static synchronized void parseLocal() {
        // isInit is set only after every city is parsed, so a thrown exception leaves it false and
        // the next call retries the parse.
        if (isInit) {
            return;
        }
        try {
            JSONObject json = new JSONObject(localIp);
            JSONObject appjson = json.optJSONObject(String.valueOf(NVGlobal.appId()));
            if (appjson == null) {
                appjson = json.getJSONObject("default");
            }
            Iterator<String> keyIt = appjson.keys();
            String cur;
            while (keyIt.hasNext()) {
                cur = keyIt.next();
                JSONArray cityArray = appjson.getJSONArray(cur);
                ArrayList<SocketAddress> singleCityList = new ArrayList<>();
                for (int i = 0; i < cityArray.length(); i++) {
                    // Every address uses port 443.
                    singleCityList.add(new InetSocketAddress(cityArray.getString(i), 443));
                }

                result.put(cur, singleCityList);
            }

            isInit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<String, ArrayList<SocketAddress>> loadLocalIps() {
        if (!isInit) {
            parseLocal();
        }

        return result;
    }

    public static ArrayList<SocketAddress> load(String city) {
        if (!isInit) {
            parseLocal();
        }

        // An unknown city yields a new empty list rather than null.
        return result.containsKey(city) ? result.get(city) : new ArrayList<SocketAddress>(0);
    }
}
