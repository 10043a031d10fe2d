package com.dianping.merchant.dish.printer;

/**
 * A dish order as the receipt printer reads it, whether it came as a DPObject or as JSON.
 */
interface DishOrderFormatObject {

    String getString(String key);

    DishOrderFormatObject[] getArray(String key);

    int getInt(String key);

    double getDouble(String key);
}
