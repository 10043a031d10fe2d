/*
 * Lets script code read whether the app may post notifications and open the app's system settings
 * page. Both methods work from the host's context, and getSetting answers through the callback.
 */
package com.dianping.picassocommonmodules;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import org.json.JSONObject;

@PCSBModule(name = "userPushSetting", stringify = true)
@Keep
public class UserPushSettingModule {

    @PCSBMethod(name = "getSetting")
    @Keep
    public void getSetting(final PCSHost host, final JSONObject jsonobject, final PCSCallback callback) {
        // Reports {"setting": 1} when notifications are enabled for the app and {"setting": 0}
        // otherwise, as read from NotificationManagerCompat on the application context.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(host.getContext().getApplicationContext());
        boolean isOpen = notificationManagerCompat.areNotificationsEnabled();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("setting", isOpen ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.sendSuccess(jsonObject);
    }

    @PCSBMethod(name = "openSetting")
    @Keep
    public void openSetting(final PCSHost host) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI naming the host's own package makes ACTION_APPLICATION_DETAILS_SETTINGS
        // open this app's details screen rather than another app's.
        Uri uri = Uri.fromParts("package", host.getContext().getApplicationInfo().packageName, null);
        intent.setData(uri);
        host.getContext().startActivity(intent);
    }
}
