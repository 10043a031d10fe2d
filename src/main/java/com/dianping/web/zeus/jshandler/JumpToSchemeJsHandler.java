/*
 * Turns a JavaScript bridge call into an Android view intent. The "url" argument becomes the
 * intent data, and a non-empty "extra" string is attached. When "toHome" is 1, a fixed home URI
 * with FLAG_ACTIVITY_CLEAR_TOP is launched instead. Success answers with an empty callback and a
 * launch failure with a fail status; the host is finished either way.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpToSchemeJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String targetScheme = jsBean().argsJson.optString("url");
        String data = jsBean().argsJson.optString("extra");
        boolean isReplace = jsBean().argsJson.optInt("toHome", 0) == 1;

        Intent jumpIntent = new Intent(Intent.ACTION_VIEW);
        jumpIntent.setData(Uri.parse(targetScheme));

        if(!TextUtils.isEmpty(data)) {
            jumpIntent.putExtra("extra", data);
        }

        try {
            if(isReplace) {
                // A new intent is built here, so url and extra are not carried over to the home
                // launch.
                jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://home"));
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            jsHost().startActivity(jumpIntent);
            jsCallback();
        } catch (Exception e) {
            e.printStackTrace();

            JSONObject falseObject = new JSONObject();
            try {
                falseObject.put("status", "fail");
                falseObject.put("errMsg","Cannot find matched activity");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            jsCallback(falseObject);
        }
        jsHost().finish();
    }
}
