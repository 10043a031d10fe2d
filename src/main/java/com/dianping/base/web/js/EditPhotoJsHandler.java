package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.DSLog;

import org.json.JSONObject;

public class EditPhotoJsHandler extends BaseJsHandler {

    /**
     * Ties the launch in exec to the check in onActivityResult, so both must use this value.
     */
    public static final int REQ_EDIT_IMAGE = 103;
    @Override
    public void exec() {
        try {
            // Missing ids become 0 through optInt.
            int id = jsBean().argsJson.optInt("picId");
            int albumType = jsBean().argsJson.optInt("albumType");
            int albumId = jsBean().argsJson.optInt("albumId");
            int shopId = jsBean().argsJson.optInt("shopId");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("dpmer://photopreviewedit").buildUpon().build());
            intent.putExtra("position", 0);
            intent.putExtra("isRotate", false);
            intent.putExtra("picId", id);
            intent.putExtra("albumType", albumType);
            intent.putExtra("albumId", albumId);
            intent.putExtra("shopId", shopId);
            intent.putExtra("type", "edit");
            jsHost().startActivityForResult(intent,REQ_EDIT_IMAGE);
        } catch (Exception e){
            // Any failure while building or starting the intent is only logged, and the page gets
            // no callback.
            DSLog.e(e.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results produce no callback at all.
        if ( requestCode == REQ_EDIT_IMAGE && resultCode==Activity.RESULT_OK){
            try {
                JSONObject json = new JSONObject();
                json.put("refresh",true);
                jsCallback(json);
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }
        }
    }
}
