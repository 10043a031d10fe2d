package com.meituan.epassport.utils;

/**
 * Text checks of the sensitive-info form.
 */
public class EncodingUtil {

    /**
     * False when the text holds a code point outside the Basic Multilingual Plane (emoji and the
     * like), which the account fields cannot store, or an unpaired surrogate.
     */
    public static boolean validateUtf8(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
