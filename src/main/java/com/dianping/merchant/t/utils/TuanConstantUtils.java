/*
 * Holds the constant TUAN_FUNCTIONID, a function identifier kept as a string.
 */
package com.dianping.merchant.t.utils;

public class TuanConstantUtils {

    static public final String TUAN_FUNCTIONID = "4";
}
