/*
 * Reflection helpers that read, write and call members regardless of their access modifiers. Field
 * access goes through getField, which searches from a starting class up through its superclasses
 * and makes the found field accessible; getValue and setValue wrap it and swallow
 * IllegalAccessException. Method calls go through the private invoke, which likewise retries on
 * each superclass when the method is not declared on the current class. Failures are printed and
 * reported as null or false instead of being thrown.
 */
package com.sankuai.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public ReflectUtils() {
        super();
    }

    /**
     * Starts the search at the object's runtime class; a missing field, an access failure and a
     * null value all return null, so they can't be told apart.
     */
    public static Object getValue(Object object, String fieldName) {
        Object obj = null;
        Field field = ReflectUtils.getField(object, fieldName);
        if(field != null) {
            try {
                obj = field.get(object);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Starts the search at cls instead of the runtime class, e.g. to read a superclass field
     * hidden by a same-named field in a subclass.
     */
    public static Object getValue(Object object, Class<?> cls, String fieldName) {
        Object obj = null;
        Field field = ReflectUtils.getField(object, cls, fieldName);
        if(field != null) {
            try {
                obj = field.get(object);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        return obj;
    }

    /**
     * Returns true only when the field was found and the assignment did not throw
     * IllegalAccessException.
     */
    public static boolean setValue(Object object, String fieldName, Object val) {
        boolean ret = false;
        Field field = ReflectUtils.getField(object, fieldName);
        if(field != null) {
            try {
                field.set(object, val);
                ret = true;
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public static boolean setValue(Object object, Class<?> cls, String fieldName, Object val) {
        boolean ret = false;
        Field field = ReflectUtils.getField(object, cls, fieldName);
        if(field != null) {
            try {
                field.set(object, val);
                ret = true;
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Uses a Field the caller already holds, e.g. one kept from getField, so no lookup is
     * repeated; a null object returns false even for a static field.
     */
    public static boolean setValue(Object object, Field field, Object val) {
        boolean ret = false;
        if(object != null && field != null) {
            try {
                field.set(object, val);
                ret = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static Field getField(Object object, String fieldName) {
        Field field = null;
        if(object != null && !TextUtils.isEmpty(fieldName)) {
            Class cls = object.getClass();
            field = ReflectUtils.getField(object, ((Class<?>) cls), fieldName);
        }

        return field;
    }

    /**
     * Returns null when any argument is missing or no class up to Object declares the field; each
     * miss along the way prints a stack trace.
     */
    public static Field getField(Object object, Class<?> cls, String fieldName) {
        Field field = null;
        if(object != null && cls != null && !TextUtils.isEmpty(fieldName)) {
            // Walk up the class hierarchy until the field is found
            Class current = cls;
            while(current != null) {
                try {
                    field = current.getDeclaredField(fieldName);
                    // Opens private and protected fields so later get and set calls pass the
                    // access check.
                    field.setAccessible(true);
                    break;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    current = current.getSuperclass();
                    continue;
                }
            }
        }

        return field;
    }

    /**
     * Derives parameter types from the arguments' runtime classes, so every argument must be
     * non-null; wrapper classes map to primitives, e.g. invoke(v, "setAlpha", 0.5f) looks up
     * setAlpha(float). A method declared with a wrapper, interface or supertype parameter won't
     * match this way; the overload taking explicit types covers that.
     */
    public static Object invoke(Object object, String methodName, Object... vararg) {
        Class cls = object.getClass();
        int loop = 0;
        Class clazzs[] = null;

        if(vararg != null) {
            clazzs = new Class[vararg.length];
            for(loop = 0; loop < vararg.length; ++loop) {
                Class argClass = vararg[loop].getClass();
                if(argClass == Integer.class) {
                    clazzs[loop] = Integer.TYPE;
                }
                else if(argClass == Long.class) {
                    clazzs[loop] = Long.TYPE;
                }
                else if(argClass == Double.class) {
                    clazzs[loop] = Double.TYPE;
                }
                else if(argClass == Float.class) {
                    clazzs[loop] = Float.TYPE;
                }
                else if(argClass == Boolean.class) {
                    clazzs[loop] = Boolean.TYPE;
                }
                else if(argClass == Character.class) {
                    clazzs[loop] = Character.TYPE;
                }
                else if(argClass == Byte.class) {
                    clazzs[loop] = Byte.TYPE;
                }
                else if(argClass == Short.class) {
                    clazzs[loop] = Short.TYPE;
                }
                else {
                    clazzs[loop] = argClass;
                }
            }
        }
        else {
            // A null argument array means a method with no parameters.
            clazzs = new Class[0];
        }

        return ReflectUtils.invoke(object, methodName, ((Class<?>) cls), vararg, clazzs);
    }

    /**
     * Lets the caller give exact parameter types, e.g. Integer.class or an interface, that the
     * runtime-class mapping above can't produce.
     */
    public static Object invoke(Object object, String methodName, Object[] vararg, Class[] clazzs) {
        return ReflectUtils.invoke(object, methodName, object.getClass(), vararg, clazzs);
    }

    private static Object invoke(Object object, String methodName, Class<?> cls, Object[] vararg, Class[] clazzs) {
        // Also stays null for void methods and when the target throws, so a null result alone
        // doesn't signal failure.
        Object ret = null;
        try {
            // getDeclaredMethod matches only exact parameter types declared on this class, not
            // inherited ones, hence the superclass retry below.
            Method method = cls.getDeclaredMethod(methodName, clazzs);
            method.setAccessible(true);
            ret = method.invoke(object, vararg);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Class superclass = cls.getSuperclass();
            if(superclass != null) {
                // Recurses up the hierarchy until the method is found or the top is passed, where
                // null is returned.
                ret = ReflectUtils.invoke(object, methodName, superclass, vararg, clazzs);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
