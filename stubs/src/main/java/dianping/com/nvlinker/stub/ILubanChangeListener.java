// Stand-in for the nvlinker config-change callback: told the new value of a config key.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILubanChangeListener {
    void onChange(String key, JsonObject config);
}
