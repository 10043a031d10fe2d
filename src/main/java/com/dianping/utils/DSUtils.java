package com.dianping.utils;

import com.dianping.archive.DPObject;

/**
 * Checks on objects decoded from the business api.
 */
public class DSUtils {

    private DSUtils() {
    }

    public static boolean isDPObjectof(Object object) {
        return object instanceof DPObject;
    }

    /**
     * True when object is a DPObject of that class name.
     */
    public static boolean isDPObjectof(Object object, String className) {
        return object instanceof DPObject && ((DPObject) object).isClass(className);
    }
}
