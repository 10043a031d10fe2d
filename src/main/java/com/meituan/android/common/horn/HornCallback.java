package com.meituan.android.common.horn;

/**
 * Told a config type's value: enable is false when the config is off or unknown.
 */
public interface HornCallback {
    void onChanged(boolean enable, String result);
}
