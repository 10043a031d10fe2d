/*
 * Adds a calendar event through CalendarHelper from the page's title, description, begin time, end
 * time and reminders, and returns the new id as {"id": ...}. If calendar permission is missing it
 * is requested first; a denial answers with ERR_NO_PERMISSION. The insert runs either directly or
 * from the permission callback.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.CalendarHelper;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCalenderEventJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        if (!JlaPermissionHelper.hasCalendarPermission()) {
            JlaPermissionHelper.requestCalendarPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String permissions[], int[] grantResults) {

                    // Only the first grant result is checked, because the request is for the
                    // calendar permission alone.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        addCalendarEvent();
                    } else {
                        jsCallbackErrorMsg("ERR_NO_PERMISSION");
                    }
                }
            });
        } else {
            addCalendarEvent();
        }
    }

    void addCalendarEvent() {
        // Missing keys become "" through optString. reminders is passed to CalendarHelper as one
        // raw string, and its format is decided there.
        String title = jsBean().argsJson.optString("title");
        String description = jsBean().argsJson.optString("description");
        String begintime = jsBean().argsJson.optString("begintime");
        String endtime = jsBean().argsJson.optString("endtime");
        String reminders = jsBean().argsJson.optString("reminders");
        int id = CalendarHelper.addCalendarEvent(jsHost().getContext(), title, description, begintime, endtime, reminders);
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is returned as CalendarHelper gives it; a JSONException only prints a trace
            // and sends no callback.
            jsonObject.put("id", id);
            jsCallback(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
