/*
 * Reflection helpers that wrap an object in a listening proxy through ObjectProxy, read and write
 * a named field, and list the class names of the activities held by the process's ActivityThread.
 * Each method catches its own failures and reports them through its return value, null or false,
 * instead of throwing.
 */
package com.meituan.android.yoda.util;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReflectUtil {

    /**
     * 通过代理手段对一个反射对象的指定方法进行监听，调用之前的监听内容用ObjectProxy.IProxyListener联接
     */
    public static <T> T proxy(@NonNull T object, @NonNull ObjectProxy.IProxyListener proxyListener, Object[] weakRefExtraObj) {
        T proxy = null;
        try {
            // Any Throwable while building the proxy is swallowed, so callers get null and must
            // check for it before use.
            proxy = ObjectProxy.get().proxy(object, proxyListener, weakRefExtraObj);
        } catch (Throwable ignored) {
        }
        return proxy;
    }

    /**
     * 反射用来获取某个对象中某个字段的值
     */
    public static <T> T reflectGetValue(Object object, Class clz, String key) {
        T result = null;
        if (object != null && clz != null && !TextUtils.isEmpty(key)) {
            try {
                // getDeclaredField looks only at fields declared on clz itself, not inherited
                // ones, so clz must be the declaring class. A missing field, a failed access and a
                // field that holds null all give the same null result.
                Field field = clz.getDeclaredField(key);
                field.setAccessible(true);
                result = (T) field.get(object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 反射用来修改一个对象里面的字段值
     */
    public static boolean reflectModifyValue(Object targetReflectObj, String targetReflectClzName, String targetReflectParamName, Object modifyValue) {
        boolean success = false;
        try {
            //直接获取类的反射Class，可能不是声明变量的那个反射Class，因此需要自己找到那个反射Class
            Class targetReflectClz = targetReflectObj.getClass();
            // Compares fully qualified names, so a field declared on a superclass needs that
            // superclass's name. If no class in the chain matches, the loop ends at null and the
            // method returns false without any exception.
            while (targetReflectClz != null && !targetReflectClz.getName().equals(targetReflectClzName)) {
                targetReflectClz = targetReflectClz.getSuperclass();
            }

            if (targetReflectClz != null) {
                Field field = targetReflectClz.getDeclaredField(targetReflectParamName);
                field.setAccessible(true);
                // The boxed type of modifyValue picks a primitive setter, and Field lets it widen,
                // e.g. an Integer into a long field. A null modifyValue or targetReflectObj throws
                // and ends as false.
                final String clzName = modifyValue.getClass().getName();
                if (Byte.class.getName().equals(clzName)) {
                    field.setByte(targetReflectObj, (Byte) modifyValue);
                } else if (Boolean.class.getName().equals(clzName)) {
                    field.setBoolean(targetReflectObj, (Boolean) modifyValue);
                } else if (Character.class.getName().equals(clzName)) {
                    field.setChar(targetReflectObj, (Character) modifyValue);
                } else if (Short.class.getName().equals(clzName)) {
                    field.setShort(targetReflectObj, (Short) modifyValue);
                } else if (Integer.class.getName().equals(clzName)) {
                    field.setInt(targetReflectObj, (Integer) modifyValue);
                } else if (Float.class.getName().equals(clzName)) {
                    field.setFloat(targetReflectObj, (Float) modifyValue);
                } else if (Long.class.getName().equals(clzName)) {
                    field.setLong(targetReflectObj, (Long) modifyValue);
                } else if (Double.class.getName().equals(clzName)) {
                    field.setDouble(targetReflectObj, (Double) modifyValue);
                } else {//否则，最后按照对象属性来
                    // Other types go through Field.set, which needs the value to be assignable to
                    // the field's type.
                    field.set(targetReflectObj, modifyValue);
                }
                success = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 通过一个Application，获取到这个Application里面所有的Activity的全类名。
     */
    public static List<String> getActivitiesByApplication(Application application) {
        try {
            // Follows the private framework fields Application.mLoadedApk, then its
            // mActivityThread, then the mActivities map. A missing field throws
            // NoSuchFieldException, and the method then returns null.
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(application);
            Field mActivityThreadField = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object mActivityThread = mActivityThreadField.get(mLoadedApk);
            Field mActivitiesField = mActivityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(mActivityThread);
            if (mActivities instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> arrayMap = (Map<Object, Object>) mActivities;
                List<String> sps = new ArrayList<>();
                // Each map value is a record whose activity field holds the instance. A null
                // record or null activity throws, which ends the whole method with null rather
                // than skipping that entry. Names follow the map's iteration order and repeat when
                // several instances share a class.
                for (Map.Entry<Object, Object> entry : arrayMap.entrySet()) {
                    final Object activityClientRecord = entry.getValue();
                    Class<?> activityClientRecordClass = activityClientRecord.getClass();
                    Field activityField = activityClientRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Object activity = activityField.get(activityClientRecord);
                    sps.add(activity.getClass().getName());
                }
                return sps;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Reached on any exception, or when mActivities is not a Map.
        return null;
    }
}
