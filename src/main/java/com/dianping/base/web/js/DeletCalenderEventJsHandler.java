/*
 * Deletes a calendar event matched by title, begin time and end time, and returns the id given
 * back by CalendarHelper. When calendar permission is missing, exec requests it and runs the
 * deletion from the permission callback. When permission is already held, the deletion runs
 * directly.
 */
package com.dianping.base.web.js;

import android.content.pm.PackageManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.CalendarHelper;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletCalenderEventJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        // Without calendar permission it is requested first; if the first result is not granted,
        // nothing is deleted and JS gets the error "ERR_NO_PERMISSION".
        if (!JlaPermissionHelper.hasCalendarPermission()){
            JlaPermissionHelper.requestCalendarPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        deletCalendarEvent();
                    } else {
                        jsCallbackErrorMsg("ERR_NO_PERMISSION");
                    }
                }
            });
        } else {
            deletCalendarEvent();
        }
    }



    /**
     * All three keys are read with optString, so a missing one becomes "" before it reaches
     * CalendarHelper.
     */
    void deletCalendarEvent() {
        String title = jsBean().argsJson.optString("title");
        String begintime = jsBean().argsJson.optString("begintime");
        String endtime = jsBean().argsJson.optString("endtime");


        int id = CalendarHelper.deletCalendarEvent(jsHost().getContext(),title, begintime, endtime);
        // The result goes back as {"id": id}; a JSONException is only logged and the page gets no
        // answer.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsCallback(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
