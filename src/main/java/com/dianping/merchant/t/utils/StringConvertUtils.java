/*
 * Static helpers that turn numbers and strings into display text: money always with two decimals
 * and digit grouping, counts and percentages with up to two decimals, a consume number split into
 * four-character groups, and a digits-only check. Each formatter builds a fresh DecimalFormat on
 * every call, so the methods share no state.
 */
package com.dianping.merchant.t.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringConvertUtils {
    private StringConvertUtils(){};

    public static String formatMoney(double money){
        DecimalFormat stringformat = new DecimalFormat();
        stringformat.applyPattern("##,###,##0.00");
        return stringformat.format(money);
    }

    public static String setCount(double count){
        DecimalFormat stringformat = new DecimalFormat();
        stringformat.applyPattern("##,###,##0.##");
        return stringformat.format(count);
    }

    public static String setPercent(double count){
        DecimalFormat stringformat = new DecimalFormat();
        stringformat.applyPattern("##,###,##0.##");
        // Multiplies by 100 before formatting, so 0.1234 becomes "12.34%" and 0.5 becomes "50%".
        return stringformat.format(count * 100) + "%";
    }

    /**
     * Splits into groups of four joined by two spaces, e.g. "1234567890" gives "1234  5678  90".
     * Null or empty gives "".
     */
    public static String setConsumeNum(String consumeNo){
        String s = "";
        if (consumeNo != null && consumeNo.length() > 0){
            StringBuffer strb = new StringBuffer(consumeNo);
            String phoneShow = "";
            int i;
            for (i = 0;i < consumeNo.length()/4;i++){
                // The two-space separator is added only when more characters follow, so "12345678"
                // gives "1234  5678" with no trailing spaces.
                phoneShow += strb.substring(i*4, i*4+4) + (i*4+4 < consumeNo.length() ? "  " : "");
            }
            s = phoneShow + strb.substring(i*4, consumeNo.length());
        }
        return s;
    }

    public static boolean isNumeric(String str){
        // The star also matches the empty string, so "" returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
