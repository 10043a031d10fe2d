/*
 * Passes timing measurements on to registered listeners. Callers hand notifyResult one of the
 * TYPE_ labels and a duration, and the single lazily built instance forwards that pair to every
 * listener in the order the listeners were added.
 */
package com.meituan.android.common.locate.provider;

import java.util.ArrayList;
import java.util.List;

public class ModuleTimeProvider {
    private List<OnModuleTimeIntervalGotListener> listeners;
    private static ModuleTimeProvider sInstance = null;

    public static final String TYPE_NETWORK_TIME = "type_network_time";
    public static final String TYPE_DB_INIT_TIME = "type_db_init_time";
    public static final String TYPE_SAVE_DB = "type_save_db_time";
    public static final String TYPE_SEARCH_DB = "type_search_db_time";
    public static final String TYPE_COMPOSE_JOSN_HOLDER_TIME = "type_compose_json_holder_time";
    public static final String TYPE_JSON_PARSE_TIME = "type_json_parse_time";

    /**
     * Private, so the instance built by getInstance is the only one.
     */
    private ModuleTimeProvider() {
        listeners = new ArrayList<>();
    }

    public static synchronized ModuleTimeProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ModuleTimeProvider();
        }
        return sInstance;
    }

    public void addListener(OnModuleTimeIntervalGotListener listener) {
        if (listeners != null) {
            // Duplicates are not filtered: a listener added twice is notified twice and needs two
            // removals, because remove drops only the first match.
            listeners.add(listener);
        }
    }

    public void removeListener(OnModuleTimeIntervalGotListener listener) {
        if (listeners != null && listeners.size() != 0) {
            listeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        if (listeners != null && listeners.size() != 0) {
            listeners.clear();
        }
    }

    public void notifyResult(String type, long interval) {
        if (listeners != null && listeners.size() != 0) {
            for (OnModuleTimeIntervalGotListener listener : listeners) {
                // Listeners run on the caller's thread, one after another; an exception thrown by
                // one stops the rest.
                listener.onTimeIntervalGot(type, interval);
            }
        }
    }

    public interface OnModuleTimeIntervalGotListener {
        void onTimeIntervalGot(String type, long interval);
    }

}
