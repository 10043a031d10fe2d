// Stand-in for the statistics SDK's JSON helpers.
package com.meituan.android.common.statistics.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * Nested objects become maps and arrays lists; JSON null is left out.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = convert(json.opt(key));
            if (value != null) map.put(key, value);
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return jsonObjectToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(convert(array.opt(i)));
            return list;
        }
        return value;
    }
}
