/*
 * Bridge module, registered as vcIntent, that lets script code move between pages by URL scheme.
 * openSchemeForResult starts a VIEW intent with REQ_OPENSCHEME_FOR_RESULT and registers a listener
 * on the PicassoVCHost that answers the callback when that result comes back. setResult is the
 * counterpart a started page calls: it stores its JSON under the ResultData extra, which that
 * listener later parses. openSchemeInner instead redirects the current box fragment to a new
 * scheme, with no callback.
 */
package com.dianping.picassobox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "vcIntent", stringify = true)
@Keep
public class VCIntentModule {

    /**
     * Shared by startActivityForResult and the listener's check, so results for other requests on
     * the same host are ignored.
     */
    private static final int REQ_OPENSCHEME_FOR_RESULT = 101;

    @PCSBMethod(name="openSchemeForResult")
    @Keep
    public void openSchemeForResult(final PCSHost host, final JSONObject arg, final PCSCallback callback) {
        // Only a PicassoVCHost can register activity-result listeners, so any other host fails at
        // once with an errMsg.
        if (!(host instanceof PicassoVCHost)) {
            callback.sendFail(new JSONBuilder().put("errMsg", "Only support in PicassoVCHost").toJSONObject());
        } else {
            // Missing keys fall back to defaults: external false keeps the intent inside this app,
            // and an empty info adds no IntentData extra.
            String scheme = arg.optString("scheme");
            final String initialData = arg.optString("info");
            final boolean interApp = arg.optBoolean("external");

            try {
                // Setup, listener registration and the start share one try, so a bad scheme, a
                // context that is not an Activity or no matching activity all end in
                // sendFail(null).
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(scheme));
                if (!TextUtils.isEmpty(initialData)) {
                    intent.putExtra("IntentData", initialData);
                }

                if (!interApp) {
                    // Restricts resolution to activities of this app unless external is true.
                    intent.setPackage(host.getContext().getPackageName());
                }

                ((PicassoVCHost) host).addOnActivityResult(new PicassoVCHost.ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only results with this request code and a data intent answer the
                        // callback. If ResultData is missing or not valid JSON, the callback still
                        // succeeds, with an empty object.
                        if (requestCode == REQ_OPENSCHEME_FOR_RESULT && data != null) {
                            String result = data.getStringExtra("ResultData");
                            try {
                                callback.sendSuccess(result != null ? new JSONObject(result) : new JSONObject());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.sendSuccess(new JSONObject());
                            }
                        }
                    }
                });
                ((Activity) host.getContext()).startActivityForResult(intent, REQ_OPENSCHEME_FOR_RESULT);
            } catch (Exception ex) {
                ex.printStackTrace();
                callback.sendFail(null);
            }
        }
    }

    @PCSBMethod(name="setResult")
    @Keep
    public void setResult(final PCSHost host, final JSONObject data, final PCSCallback callback) {

        // Checks the context rather than the host type, so any host whose context is an Activity
        // can set a result.
        if (!(host.getContext() instanceof Activity)) {
            callback.sendFail(new JSONBuilder().put("errMsg", "Only support in Activity").toJSONObject());
        } else {
            Intent resultIntent = new Intent();

            // With null data the intent carries no ResultData, and the caller's listener then
            // answers with an empty object.
            if (data != null) {
                resultIntent.putExtra("ResultData", data.toString());
            }
            ((Activity) host.getContext()).setResult(Activity.RESULT_OK, resultIntent);
            // Success only confirms the result is stored; the caller receives it after this
            // activity finishes.
            callback.sendSuccess(null);
        }
    }

    @PCSBMethod(name="openSchemeInner")
    @Keep
    public void openSchemeInner(final PCSHost pcsHost, final JSONObject data) {

        // Both checks are needed, since the fragment comes from the activity and the UI post needs
        // the VC host; if either fails the call does nothing.
        if (pcsHost.getContext() instanceof PicassoBoxActivity && pcsHost instanceof PicassoVCHost) {
            final PicassoBoxFragment picassoBoxFragment = ((PicassoBoxActivity) pcsHost.getContext()).getPicassoBoxFragment();
            if (picassoBoxFragment != null) {
                String scheme = data.optString("scheme");
                // An empty or missing scheme is ignored.
                if (!TextUtils.isEmpty(scheme)) {
                    ((PicassoVCHost) pcsHost).postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                            // Posted to the UI thread because it acts on the fragment.
                            picassoBoxFragment.redirectWithUrl(scheme);
                    }
                    });
                }
            }
        }
    }
}
