package com.meituan.epassport.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks of the sign-in screens.
 */
public class RegularUtils {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobileSimple(CharSequence input) {
        return !TextUtils.isEmpty(input) && MOBILE_SIMPLE.matcher(input).matches();
    }
}
