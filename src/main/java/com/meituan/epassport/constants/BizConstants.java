/*
 * Country-code list for the phone picker, plus helpers and keys. For example,
 * toNumber("+852(中国香港)") finds "(" at index 4 and returns "+852". Empty input, a missing "(", or
 * "(" at index 0 or 1 all fall back to "+86".
 */
package com.meituan.epassport.constants;

import android.text.TextUtils;

public class BizConstants {
  public static String[] COUNTRY_ARRAY = {"+86(中国)", "+65(新加坡)", "+852(中国香港)", "+853(中国澳门)"};

  public static String INTER_CODE = "inter_code";

  public static String PHONE_NUM = "phone_num";

  public static String toNumber(String arg) {
    if (TextUtils.isEmpty(arg)) {
      return "+86";
    }

    int i = arg.indexOf("(");
    if (i > 1) {
      return arg.substring(0, i);
    }
    return "+86";
  }

  /**
   * 不记住密码
   */
  public static final int IS_NOT_REMEMBER_PASSWORD = 0;

  /**
   * 记住密码
   */
  public static final int IS_REMEMBER_PASSWORD = 1;
}
