package com.dianping.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on collections and lists kept as separated strings.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * The parts of text between the separators, empty parts left out; empty for empty text.
     */
    public static ArrayList<String> toArrayList(String text, String separator) {
        ArrayList<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
            if (!TextUtils.isEmpty(part)) {
                list.add(part);
            }
        }
        return list;
    }

    /**
     * The items joined by the separator; empty for an empty list.
     */
    public static String toStr(List<?> list, String separator) {
        if (isEmpty(list)) {
            return "";
        }
        return TextUtils.join(separator, list);
    }
}
