// Stand-in for the IM SDK's utility package: its small collection helpers.
package com.sankuai.xm.im.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the IM module.
 */
public class IMUtils {

    /**
     * A modifiable list holding the given items in order; empty for none.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                list.add(item);
            }
        }
        return list;
    }
}
