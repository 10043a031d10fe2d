/*
 * Static helpers that format doubles with thousands grouping, split a code into groups of four
 * characters, and test whether text is all digits.
 */
package com.dianping.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringConvertUtils {

    private StringConvertUtils() {
    }

    /**
     * 格式化金额
     */
    public static String formatMoney(double money) {
        DecimalFormat stringformat = new DecimalFormat();
        // Always two decimals: 1234567.5 becomes "1,234,567.50".
        stringformat.applyPattern("##,###,##0.00");
        return stringformat.format(money);
    }

    /**
     * 格式化数字
     */
    public static String setCount(double count) {
        DecimalFormat stringformat = new DecimalFormat();
        // Up to two optional decimals: 1234.5 becomes "1,234.5" and 3.0 becomes "3".
        stringformat.applyPattern("##,###,##0.##");
        return stringformat.format(count);
    }

    /**
     * 格式化百分比
     */
    public static String setPercent(double count) {
        DecimalFormat stringformat = new DecimalFormat();
        stringformat.applyPattern("##,###,##0.##");
        // Takes a fraction, so 0.1234 becomes 12.34 and then "12.34%".
        return stringformat.format(count * 100) + "%";
    }

    /**
     * 每4位加空格
     */
    public static String setConsumeNum(String consumeNo) {
        String s = "";
        if (consumeNo != null && consumeNo.length() > 0) {
            StringBuffer strb = new StringBuffer(consumeNo);
            int i;
            // Two spaces go between full groups only; the tail holds the remainder. "1234567890"
            // gives "1234  5678  90", and "12345678" gives "1234  5678" with an empty tail.
            for (i = 0; i < consumeNo.length() / 4; i++) {
                s += strb.substring(i * 4, i * 4 + 4) + (i * 4 + 4 < consumeNo.length() ? "  " : "");
            }

            s += strb.substring(i * 4, consumeNo.length());
        }
        return s;
    }

    /**
     * 判断字符串是否只有数字
     */
    public static boolean isNumeric(String str) {
        // "*" also matches an empty string, so "" returns true; a null argument throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

}
