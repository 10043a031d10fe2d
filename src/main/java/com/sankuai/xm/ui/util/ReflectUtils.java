package com.sankuai.xm.ui.util;

import java.lang.reflect.Method;

/**
 * Reflection helpers that report failure instead of throwing.
 */
public class ReflectUtils {

    /**
     * Calls the named method on target (public or declared in its class chain); null when it
     * fails.
     */
    public static Object reflectInvokeNoException(Object target, String methodName, Class<?>[] paramTypes, Object[] args) {
        if (target == null || methodName == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, paramTypes == null ? new Class<?>[0] : paramTypes);
                method.setAccessible(true);
                return method.invoke(target, args == null ? new Object[0] : args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The id of array resource name (the part after its last '.') in the R class of
     * packageName; 0 when there is none.
     */
    public static int getArrayResId(String packageName, String name) {
        if (packageName == null || name == null) {
            return 0;
        }
        String field = name.substring(name.lastIndexOf('.') + 1);
        try {
            Class<?> array = Class.forName(packageName + ".R$array");
            return array.getField(field).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
