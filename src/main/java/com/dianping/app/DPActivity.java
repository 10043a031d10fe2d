package com.dianping.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.widget.view.GAUserInfo;

/**
 * Base activity: reports its lifecycle to DPApplication, applies activityTheme() and reaches the
 * application's services.
 */
public class DPActivity extends FragmentActivity {

    /**
     * Statistics fields of this page; the web pages add their url.
     */
    public GAUserInfo gaExtra = new GAUserInfo();

    /**
     * The app preferences (named after the package), shared by all screens.
     */
    public static SharedPreferences preferences() {
        DPApplication app = DPApplication.instance();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A theme resource to apply before the window is made, or 0 to keep the manifest theme.
     */
    protected int activityTheme() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = activityTheme();
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        DPApplication.instance().activityOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPApplication.instance().activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPApplication.instance().activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPApplication.instance().activityOnDestory(this);
    }

    /**
     * The host of the url that opened this page (e.g. "home" for dpwedmer://home), or the class
     * name when it was not opened by url.
     */
    public String getPageName() {
        Uri uri = getIntent() == null ? null : getIntent().getData();
        return uri != null && uri.getHost() != null ? uri.getHost() : getClass().getSimpleName();
    }

    public Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    public MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    /**
     * The mapi service that holds the cached answers.
     */
    public DefaultMApiService mapiCacheService() {
        return (DefaultMApiService) getService("mapi_original");
    }
}
