/*
 * Adapts a DPObject to DishOrderFormatObject so the printer task can read an order without knowing
 * its source. Each nested array element is wrapped in the same adapter.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.archive.DPObject;

class DishOrderDPFormatObject implements DishOrderFormatObject {

    private DPObject orderDPObject;

    public DishOrderDPFormatObject(DPObject dpObject) {
        orderDPObject = dpObject;
    }

    /**
     * A null or empty value comes back as "", so callers can concatenate it into print labels
     * without a null check.
     */
    public String getString(String key) {
        String value = orderDPObject.getString(key);
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    public DishOrderFormatObject[] getArray(String key) {
        DPObject[] dpObjects = this.orderDPObject.getArray(key);
        DishOrderFormatObject[] formatObjects;
        // An absent array becomes a zero-length array rather than null, so the printer's entry
        // loop simply runs zero times.
        if (dpObjects == null) {
            formatObjects = new DishOrderFormatObject[0];
        }
        else {
            int length = dpObjects.length;
            formatObjects = new DishOrderFormatObject[length];
            for (int i = 0; i < length; i++) {
                formatObjects[i] = new DishOrderDPFormatObject(dpObjects[i]);
            }
        }
        return formatObjects;
    }

    public int getInt(String key) {
        return orderDPObject.getInt(key);
    }

    public double getDouble(String key) {
        return orderDPObject.getDouble(key);
    }
}
