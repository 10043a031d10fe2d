package com.dianping.dataservice.mapi;

import android.content.SharedPreferences;

import com.dianping.apache.http.NameValuePair;
import com.dianping.configservice.ConfigService;

import java.util.List;

/**
 * Only token() and newToken() must be implemented; every other hook has a fallback return value a
 * subclass may override.
 */
public abstract class MApiServiceProvider {

    public abstract String token();

    public abstract String newToken();

    /**
     * @deprecated do not use it
     */
    @Deprecated
    public String monitorServiceUrl() {
        return "";
    }

    /**
     * @deprecated do not use it
     */
    @Deprecated
    public int monitorServiceAppId() {
        return 1;
    }

    /**
     * @deprecated do not use it
     */
    @Deprecated
    public ConfigService configService() {
        return null;
    }

    /**
     * @deprecated do not use it
     */
    @Deprecated
    public boolean wnsEnabled() {
        return false;
    }

    /**
     * Returns null here, as do unionid(), dpid() and defaultHeaders(), so callers must handle null
     * unless a subclass overrides them.
     */
    public SharedPreferences debugSharedPreferences() {
        return null;
    }

    /**
     * @deprecated do not use it
     */
    @Deprecated
    public int appid() {
        return 0;
    }

    public String unionid() {
        return null;
    }

    public String dpid(boolean realtime) {
        return null;
    }

    /**
     * Uses the non-realtime form of dpid.
     */
    public String dpid() {
        return dpid(false);
    }

    public List<NameValuePair> defaultHeaders() {
        return null;
    }
}
