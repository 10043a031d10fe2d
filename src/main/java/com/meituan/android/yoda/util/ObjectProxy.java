/*
 * Wraps an object in a java.lang.reflect dynamic proxy so that each call through one of its
 * interfaces first reports the method, its arguments and some weakly held extra objects to a
 * listener, and then runs on the real object. proxy collects the interfaces of the object's class
 * and all its superclasses, and ListenerHandler does the forwarding. equals, hashCode and toString
 * are answered from the target without notifying the listener. The result can be cast only to
 * those interface types, never to the object's concrete class.
 */
package com.meituan.android.yoda.util;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于反射生成的代理类，可以监听获取某个instance的方法调用
 */
/* package */class ObjectProxy {

    private ObjectProxy() {
    }

    /**
     * 工厂方法。
     *
     * @return 返回ObjectProxy。
     */
    /* package */
    static ObjectProxy get() {
        return new ObjectProxy();
    }

    /**
     * @param <T>目标对象类型
     * @param object被代理对象
     * @param proxyListener调用事件监听
     * @param weakRefExtraObj一些WeakReference引用的对象，这里存放可以保持弱引用的地方
     * @return 对象的代理
     */
    <T> T proxy(@NonNull T object, @NonNull IProxyListener proxyListener, Object[] weakRefExtraObj) {
        ListenerHandler handler = new ListenerHandler(object, proxyListener, weakRefExtraObj);
        Set<Class> interfaces = new HashSet<>();
        Class superClass = object.getClass();
        // Class.getInterfaces lists only the interfaces named directly on that class, so the walk
        // climbs to Object. The set drops an interface that several levels repeat, since Proxy
        // rejects duplicate interfaces.
        while (superClass != null) {//不能只获取某个类的接口，要沿着类的层级关系不断获取到父类的接口，并且过滤重复的接口
            List<Class> list = Arrays.asList(superClass.getInterfaces());
            interfaces.addAll(list);
            superClass = superClass.getSuperclass();
        }
        // The proxy is defined in the target class's loader, so every collected interface must be
        // visible from it, otherwise Proxy throws IllegalArgumentException.
        return (T) Proxy.newProxyInstance(object.getClass().getClassLoader(),
                interfaces.toArray(new Class[interfaces.size()]), handler);
    }

    /**
     * 对外提供对反射对象执行方法前的调用进行监听
     */
    public interface IProxyListener {

        /**
         * 对方法调用前的监听
         *
         * @param m调用方法
         * @param strings代理的参数
         * @param weakRefExtraObj如果存在一些额外的对象需要获取到外部，就通过这个weakRefExtraObj存储字段获取
         */
        void trigger(Method m, Object[] strings, Object[] weakRefExtraObj);
    }

    private static class ListenerHandler implements InvocationHandler {
        private Object target;
        private IProxyListener mListener;
        /**
         * Holds one weak reference per extra object, in the same order. It stays null when no
         * array was passed, and that null is what trigger receives; target itself is held
         * strongly.
         */
        private WeakReference[] extraObjArray;

        public ListenerHandler(Object target, IProxyListener listener, Object[] softRefExtraObj) {
            this.target = target;
            this.mListener = listener;
            if (softRefExtraObj != null) {
                extraObjArray = new WeakReference[softRefExtraObj.length];
            }
            if (softRefExtraObj != null) {
                for (int i = 0; i < softRefExtraObj.length; i++) {
                    extraObjArray[i] = new WeakReference<>(softRefExtraObj[i]);
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            // Object methods are matched by name alone and never reach the listener. equals
            // compares by identity with the target, so it is true only for that exact instance.
            if ("equals".equals(method.getName())) {
                result = this.target == args[0];
            } else if ("hashCode".equals(method.getName())) {
                result = this.target.hashCode();
            } else if ("toString".equals(method.getName())) {
                result = this.target.toString();
            } else {
                // The listener runs first, on the caller's thread, and an exception it throws
                // stops the real call. method.invoke wraps whatever the target throws in
                // InvocationTargetException.
                this.mListener.trigger(method, args, extraObjArray);
                result = method.invoke(this.target, args);
            }
            return result;
        }
    }
}
