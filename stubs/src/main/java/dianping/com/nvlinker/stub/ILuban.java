// Stand-in for the nvlinker remote config service: the value of a config key.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILuban {
    JsonObject get(String key);
}
