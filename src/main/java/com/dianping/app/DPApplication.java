package com.dianping.app;

import android.app.Activity;
import com.dianping.base.entity.CityConfig;
import com.dianping.base.util.DefaultMonitorService;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiDebugAgent;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.http.JLADefaultHttpService;
import com.dianping.locationservice.LocationService;
import com.dianping.locationservice.impl.MockLocationService;
import com.dianping.model.City;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.Log;
import com.dianping.wedmer.service.WedConfigService;

import java.util.HashMap;

/**
 * Base application: the process-wide instance, the shared services by name and the app-level
 * lifecycle built from the activities' lifecycle.
 * <p>
 * Services: "mapi" and "mapi_original" (the mapi service of {@link #getImApiServiceFactory()}),
 * "mapi_debug" (its debug agent, with the domains saved in the "com.dianping.mapidebugagent"
 * preferences), "account", "location", "http" and "monitor". A subclass adds others in
 * {@link #createService(String)}.
 */
public abstract class DPApplication extends Application {

    private static final String TAG = "DPApplication";

    /**
     * How long the app may have no resumed activity, while one screen replaces another, before
     * it counts as paused.
     */
    private static final long PAUSE_DELAY = 500;

    private static DPApplication instance;

    private final HashMap<String, Object> services = new HashMap<String, Object>();
    private IMApiServiceFactory mapiServiceFactory;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int createdActivities;
    private int resumedActivities;
    private boolean applicationResumed;

    private final Runnable pauseCheck = new Runnable() {
        @Override
        public void run() {
            if (resumedActivities == 0 && applicationResumed) {
                applicationResumed = false;
                onApplicationPause();
            }
        }
    };

    public DPApplication() {
        instance = this;
    }

    /**
     * Throws IllegalStateException before the application has been constructed.
     */
    public static DPApplication instance() {
        if (instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    /**
     * Like instance(), but null before the application has been constructed.
     */
    public static DPApplication _instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initNVNetwork();
        // Made here because the location service's handler needs the main thread's looper.
        locationService();
    }

    /**
     * Sets up the network layer. Runs in onCreate, before any service is made.
     */
    public void initNVNetwork() {
    }

    public abstract IMApiServiceFactory getImApiServiceFactory();

    public abstract IAccountServiceFactory getIAccountServiceFactory();

    /**
     * Applies the app's own saved debug domains to a new debug agent.
     */
    public void setOtherDebugDomain(MApiDebugAgent mApiDebugAgent, SharedPreferences pref) {
    }

    /**
     * The service of that name, made on first use and shared afterwards; null for an unknown
     * name.
     */
    public Object getService(String name) {
        synchronized (services) {
            Object service = services.get(name);
            if (service == null) {
                service = createService(name);
                if (service != null) {
                    services.put(name, service);
                }
            }
            return service;
        }
    }

    protected Object createService(String name) {
        if ("mapi".equals(name)) {
            return getService("mapi_original");
        }
        if ("mapi_original".equals(name)) {
            // The debug agent is set up first so the service sees the saved debug domains.
            getService("mapi_debug");
            MApiServiceConfig.config(mapiServiceFactory().getMApiServiceProvider(this, null));
            return mapiServiceFactory().getMApiService(this);
        }
        if ("mapi_debug".equals(name)) {
            MApiDebugAgent agent = mapiServiceFactory().getMApiDebugAgent();
            if (agent != null) {
                // Saved under the setter names by the debug screens.
                SharedPreferences pref = getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
                agent.setSwitchDomain(pref.getString("setSwitchDomain", null));
                agent.setMapiDomain(pref.getString("setMapiDomain", null));
                setOtherDebugDomain(agent, pref);
            }
            return agent;
        }
        if ("account".equals(name)) {
            return getIAccountServiceFactory().getAccountService(this);
        }
        if ("location".equals(name)) {
            return new MockLocationService(this);
        }
        if ("http".equals(name)) {
            return new JLADefaultHttpService(this);
        }
        if ("monitor".equals(name)) {
            return new DefaultMonitorService(this);
        }
        if ("config".equals(name)) {
            return new WedConfigService(this, mapiService());
        }
        return null;
    }

    /**
     * One factory for the life of the process, so the mapi service and the debug agent it reads
     * come from the same one.
     */
    private synchronized IMApiServiceFactory mapiServiceFactory() {
        if (mapiServiceFactory == null) {
            mapiServiceFactory = getImApiServiceFactory();
        }
        return mapiServiceFactory;
    }

    public MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public DefaultAccountService accountService() {
        return (DefaultAccountService) getService("account");
    }

    public LocationService locationService() {
        return (LocationService) getService("location");
    }

    public HttpService httpService() {
        return (HttpService) getService("http");
    }

    private CityConfig cityConfig;

    /**
     * The city located last; an empty City (id 0) while there is no location.
     */
    public City city() {
        DPObject city = locationService().city();
        if (city != null) {
            try {
                return city.decodeToObject(City.DECODER);
            } catch (ArchiveException e) {
                Log.w(TAG, "bad city", e);
            }
        }
        return new City();
    }

    public int cityId() {
        return city().id();
    }

    public CityConfig cityConfig() {
        if (cityConfig == null) {
            cityConfig = new CityConfig(this);
        }
        return cityConfig;
    }

    /**
     * The base activities report their lifecycle here. The first activity created starts the
     * application, the first resumed after none resumes it, none resumed for a moment pauses it
     * and the last destroyed stops it.
     */
    public void activityOnCreate(Activity activity) {
        if (createdActivities++ == 0) {
            onApplicationStart();
        }
    }

    public void activityOnResume(Activity activity) {
        resumedActivities++;
        handler.removeCallbacks(pauseCheck);
        if (!applicationResumed) {
            applicationResumed = true;
            onApplicationResume();
        }
    }

    public void activityOnPause(Activity activity) {
        if (resumedActivities > 0 && --resumedActivities == 0) {
            handler.postDelayed(pauseCheck, PAUSE_DELAY);
        }
    }

    public void activityOnDestory(Activity activity) {
        if (createdActivities > 0 && --createdActivities == 0) {
            handler.removeCallbacks(pauseCheck);
            pauseCheck.run();
            onApplicationStop();
        }
    }

    public void onApplicationStart() {
    }

    public void onApplicationResume() {
    }

    public void onApplicationPause() {
    }

    public void onApplicationStop() {
    }
}
