/*
 * Helpers for collections and arrays that accept null. A null collection or array counts as empty
 * and has size 0. fill replaces a collection's content, and the two checks throw
 * IllegalArgumentException for arrays that are null, empty or of the wrong length.
 */
package com.sankuai.xm.chatkit.util;

import java.util.Collection;

/**
 * 集合与数组工具
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int getSize(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * 用 src 的内容替换 dst 的内容
     */
    public static <T> void fill(Collection<T> dst, Collection<? extends T> src) {
        // A null dst is left alone. A null src still empties dst, because clear runs before src is
        // checked.
        if (dst == null) {
            return;
        }
        dst.clear();
        if (src != null) {
            dst.addAll(src);
        }
    }

    /**
     * 两个数组都不为空且长度相同, 否则抛出 IllegalArgumentException
     */
    public static void checkNotEmptyAndSameLength(Object[] a, Object[] b) {
        // isEmpty is evaluated first, so a.length is never read on a null array.
        if (isEmpty(a) || isEmpty(b) || a.length != b.length) {
            throw new IllegalArgumentException("arrays must be non-empty and of the same length");
        }
    }

    /**
     * 数组不为空且长度为 len, 否则抛出 IllegalArgumentException
     */
    public static void checkNotEmptyAndSameLength(Object[] a, int len) {
        if (isEmpty(a) || a.length != len) {
            throw new IllegalArgumentException("array must be non-empty and of length " + len);
        }
    }
}
