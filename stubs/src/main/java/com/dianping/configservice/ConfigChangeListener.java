// Stand-in for the vendor config-service library: hears of a changed config value.
package com.dianping.configservice;

public interface ConfigChangeListener {

    /**
     * @param from the value before, or null when the key was new
     * @param to   the value now, or null when the key went away
     */
    void onConfigChange(String key, Object from, Object to);
}
