/*
 * Holds process-wide video setup as a lazily created singleton. ensureInit stores the application
 * context and initialises the base image environment and DPCache. getVideoProxy lazily builds one
 * HttpProxyCacheServer from that stored context under proxyLock, and shutdownVideoProxy tears it
 * down under the same lock so a later get builds a fresh one. ensureInit has to run before
 * getVideoProxy, because the proxy is constructed with applicationContext, which stays null until
 * then.
 */
package com.dianping.videoview.base;

import android.app.Application;
import android.content.Context;

import com.dianping.cache.DPCache;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.videoview.cache.HttpProxyCacheServer;

public class IMVideoEnvironment {
    public static boolean isDebugging = false;
    public static boolean ignoreCellularReminder = false;

    //////////////////////////////////////////////////////init////////////////////////////////////////////////
    public Context applicationContext;
    public boolean inited = false;
    public volatile HttpProxyCacheServer videoProxy;
    private Object proxyLock = new Object();

    private IMVideoEnvironment(){
        inited = false;
    }

    public static IMVideoEnvironment getInstance(){
        return IMVideoEnvironmentInnerClass.INSTANCE;
    }

    /**
     * The base environment is initialised on every call, even after inited is set. A null context
     * leaves inited false, so a later call can still finish setup.
     */
    public void ensureInit(Context context){
        IMBaseEnvironment.getInstance().ensureInit(context);
        if(!inited) {
            if (context != null) {
                if(context instanceof Application) {
                    applicationContext = context;
                } else {
                    // Keeping the application context rather than the given one means the stored
                    // context is not tied to a single Activity's lifetime.
                    applicationContext = context.getApplicationContext();
                }
                DPCache.init(context);
                inited = true;
            }
        }
    }

    /**
     * Double-checked locking that relies on videoProxy being volatile. If the constructor throws,
     * null is returned and the next call tries again.
     */
    public HttpProxyCacheServer getVideoProxy(){
        if(videoProxy == null){
            synchronized (proxyLock){
                if(videoProxy == null){
                    try{
                        videoProxy = new HttpProxyCacheServer(applicationContext);
                    } catch (Exception e){
                        videoProxy = null;
                    }
                }
            }
        }
        return videoProxy;
    }

    public void shutdownVideoProxy(){
        synchronized (proxyLock){
            // videoProxy is cleared only when shutdown() returns normally. If it throws, the old
            // instance is kept.
            if(videoProxy != null){
                try {
                    videoProxy.shutdown();
                    videoProxy = null;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call through class
     * initialisation, which the JVM runs once.
     */
    private static class IMVideoEnvironmentInnerClass {
        static final IMVideoEnvironment INSTANCE = new IMVideoEnvironment();
    }
}
