/*
 * Exposes a "mainBoard" bridge method that reads values by key from the MainBoard singleton. It
 * gathers them into one JSON object and hands that object back both through the callback and as
 * the return Value.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

@Keep
@PCSBModule(
        name = "mainBoard"
)
public class MainBoardModule {
    @PCSBMethod
    @Keep
    public Value get(PCSHost pcsHost, KeysArgument arg, PCSCallback callback) {
        JSONBuilder result = new JSONBuilder();
        // Null or empty keys still succeed and return an empty object; a repeated key just
        // overwrites its earlier entry.
        if (arg.keys != null && arg.keys.length > 0) {
            for (String key : arg.keys) {
                Object value = MainBoard.getInstance().getData(key);
                result.put(key, value);
            }
        }
        // The same result is delivered twice: asynchronously through sendSuccess and synchronously
        // as the returned Value.
        callback.sendSuccess(result.toJSONObject());
        return new Value(result.toJSONObject());
    }

    @PCSModel
    @Keep
    public static class KeysArgument {
        public String[] keys;
    }
}
