/*
 * Adapts an org.json JSONObject to DishOrderFormatObject, so a pushed or locally held order prints
 * the same way as a fetched one. Missing keys read as "", 0 or 0.0 through the opt* defaults.
 * Nested arrays become arrays of this same adapter.
 */
package com.dianping.merchant.dish.printer;

import org.json.JSONArray;
import org.json.JSONObject;

class DishOrderJSONFormatObject implements DishOrderFormatObject {

    private JSONObject orderJSONObject;

    public DishOrderJSONFormatObject(JSONObject orderJSON) {
        this.orderJSONObject = orderJSON;
    }

    public String getString(String key) {
        return orderJSONObject.optString(key, "");
    }

    /**
     * A missing or non-array value yields a zero-length array. Each element is read with
     * optJSONObject and wrapped as is.
     */
    public DishOrderFormatObject[] getArray(String key) {
        JSONArray jsonArray = orderJSONObject.optJSONArray(key);
        DishOrderFormatObject[] formatObjects;
        if (jsonArray == null) {
            formatObjects = new DishOrderFormatObject[0];
        }
        else {
            int length = jsonArray.length();
            formatObjects = new DishOrderFormatObject[length];
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                formatObjects[i] = new DishOrderJSONFormatObject(jsonObject);
            }
        }
        return formatObjects;
    }

    public int getInt(String key) {
        return this.orderJSONObject.optInt(key, 0);
    }

    public double getDouble(String key) {
        return this.orderJSONObject.optDouble(key, 0.0);
    }
}
