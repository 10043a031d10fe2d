/*
 * Starts a share from script through the ShareManager singleton and reports the outcome back
 * through the bridge callback. share and directShare both post to the UI thread and pass the same
 * title, description, URL, image and type fields. They differ in the seventh ShareManager argument
 * (false versus true) and in how "animated" is handled. Each result reaches the script as a JSON
 * object holding type, status and errorString.
 */
package com.dianping.picassomodule.module;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.ShareListener;
import com.dianping.picassomodule.utils.ShareManager;
import com.dianping.portal.feature.BindCaptureProviderInterface;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleShare", stringify = true)
public class PMShareModule {

    @PCSBMethod
    public void share(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // needRefreshScreenshot stays false for hosts that are not a
                // PicassoModuleHostInterface, even when "animated" is true.
                boolean needRefreshScreenshot = false;
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    needRefreshScreenshot = jsonObject.optBoolean("animated");
                    // The capture provider is bound before the share starts, and only when the
                    // agent exists, "animated" is true and the host fragment supports binding.
                    if (holoAgent != null && needRefreshScreenshot && holoAgent.getHostFragment() instanceof BindCaptureProviderInterface) {
                        ((BindCaptureProviderInterface) holoAgent.getHostFragment()).bindCaptureProvider();
                    }
                }
                ShareManager.getInstance().share(
                        host.getContext(),
                        jsonObject.optInt("type"),
                        jsonObject.optString("title"),
                        jsonObject.optString("desc"),
                        jsonObject.optString("url"),
                        jsonObject.optString("image"),
                        false,
                        needRefreshScreenshot,
                        new ShareListener() {

                    @Override
                    public void onShare(int type, PMConstant.ShareResultStatus status, String errorString) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", type);
                            // The status is sent as its ordinal, the enum's position, so
                            // reordering PMConstant.ShareResultStatus changes the numbers scripts
                            // receive.
                            jsonObject.put("status", status.ordinal());
                            jsonObject.put("errorString", errorString);
                            callback.sendSuccess(jsonObject);
                        } catch (JSONException ex) {
                            // do nothing
                        }
                    }
                });
            }
        });
    }

    @PCSBMethod
    public void directShare(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unlike share, this passes "animated" straight through with no host type check
                // and binds no capture provider.
                ShareManager.getInstance().share(
                        host.getContext(),
                        jsonObject.optInt("type"),
                        jsonObject.optString("title"),
                        jsonObject.optString("desc"),
                        jsonObject.optString("url"),
                        jsonObject.optString("image"),
                        true,
                        jsonObject.optBoolean("animated"),
                        new ShareListener() {

                    @Override
                    public void onShare(int type, PMConstant.ShareResultStatus status, String errorString) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", type);
                            jsonObject.put("status", status.ordinal());
                            jsonObject.put("errorString", errorString);
                            // The result is reported the same way as in share, with the status
                            // ordinal, and nothing is sent if the JSON cannot be built.
                            callback.sendSuccess(jsonObject);
                        } catch (JSONException ex) {
                            // do nothing
                        }
                    }
                });
            }
        });
    }

}
