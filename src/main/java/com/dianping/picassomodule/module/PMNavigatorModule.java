/*
 * Lets scripts open a URL or close the current host page. navigateTo posts its work to the UI
 * thread, while pop calls finish on the caller's thread. Both methods cast the host to
 * PCSHostWrapper without checking its type.
 */
package com.dianping.picassomodule.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

import org.json.JSONObject;

@PCSBModule(name = "moduleNavigator", stringify = true)
public class PMNavigatorModule {

    @PCSBMethod
    public void navigateTo(final PCSHost host, final JSONObject jsonObject, PCSCallback callback) {
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // An empty or missing "url" does nothing. FLAG_ACTIVITY_NEW_TASK lets the start
                // work even when the host context is not an Activity.
                if(!TextUtils.isEmpty(jsonObject.optString("url"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.optString("url")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.getContext().startActivity(intent);
                }
            }
        });
    }

    @PCSBMethod
    public void pop(PCSHost host, JSONObject jsonObject, PCSCallback callback) {
        ((PCSHostWrapper) host).finish();
    }


}
