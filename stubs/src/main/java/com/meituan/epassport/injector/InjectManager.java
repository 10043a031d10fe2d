// Stand-in for the sign-in SDK's Dagger component (no annotation processor runs): fills @Inject EPassportApi fields from RestfulApiModule.
package com.meituan.epassport.injector;

import android.content.Context;

import com.meituan.epassport.network.RestfulApiModule;
import com.meituan.epassport.network.restfulapi.EPassportApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * One graph per process: RestfulApiModule's OkHttp client, Retrofit and EPassportApi are built
 * once, on the first inject, and shared by every presenter and screen.
 */
public class InjectManager {

    private static volatile InjectManager sInstance;

    private final Context context;
    private volatile EPassportApi ePassportApi;

    private InjectManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One instance per application: a new application (each test makes one) gets its own, whose
     * interceptor reads that application's stored token.
     */
    public static InjectManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.context != app) {
            synchronized (InjectManager.class) {
                if (sInstance == null || sInstance.context != app) {
                    sInstance = new InjectManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets every field of target (and its super classes) that is marked @Inject and of type
     * EPassportApi.
     */
    public void inject(Object target) {
        if (target == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        for (Class<?> clz = target.getClass(); clz != null && clz != Object.class; clz = clz.getSuperclass()) {
            for (Field field : clz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && field.getType() == EPassportApi.class) {
                    try {
                        field.setAccessible(true);
                        field.set(target, api());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot inject " + field, e);
                    }
                }
            }
        }
    }

    private EPassportApi api() {
        if (ePassportApi == null) {
            synchronized (this) {
                if (ePassportApi == null) {
                    try {
                        RestfulApiModule module = new RestfulApiModule();
                        OkHttpClient client = (OkHttpClient) provide(module, "provideOkHttpClient", Context.class, context);
                        Retrofit retrofit = (Retrofit) provide(module, "provideRestAdapter", OkHttpClient.class, client);
                        ePassportApi = (EPassportApi) provide(module, "provideAccApiService", Retrofit.class, retrofit);
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot build EPassportApi", e);
                    }
                }
            }
        }
        return ePassportApi;
    }

    private static Object provide(RestfulApiModule module, String name, Class<?> type, Object arg) throws Exception {
        Method method = RestfulApiModule.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(module, arg);
    }
}
