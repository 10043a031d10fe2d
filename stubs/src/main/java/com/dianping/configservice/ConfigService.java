// Stand-in for the vendor config-service library: the app config the server hands out, as JSON.
package com.dianping.configservice;

import org.json.JSONObject;

public interface ConfigService {

    /**
     * The current config; empty before the first answer.
     */
    JSONObject dump();

    /**
     * Asks the server for the config again; listeners hear of each value that changes.
     */
    void refresh();

    /**
     * Listens to the value of one key.
     */
    void addListener(String key, ConfigChangeListener listener);

    void removeListener(String key, ConfigChangeListener listener);
}
