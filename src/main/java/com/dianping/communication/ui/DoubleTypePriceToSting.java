/*
 * Formats a price as plain digits with no grouping and no trailing fractional zeros.
 */
package com.dianping.communication.ui;

import java.text.DecimalFormat;

public class DoubleTypePriceToSting {
    public static String convertDoublePriceToString(Double price){
        DecimalFormat decimalFormat;
        decimalFormat=new DecimalFormat("###################.###########");
        return decimalFormat.format(price);
    }
}
