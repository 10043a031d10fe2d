/*
 * Returns the device's phone contacts to JS as a list of name and number entries. exec requires a
 * host activity and the contacts permission, requesting the permission when it is missing. A grant
 * leads to getContacts; a denial or a missing activity leads to callBackError. getContacts queries
 * phone data rows on a background thread and calls jsCallback from that thread.
 */
package com.dianping.base.web.js;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        if(jsHost().getActivity() != null) {
            if (!JlaPermissionHelper.hasContactsPermission()) {
                JlaPermissionHelper.requestContactsPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        // Only the first result is checked, since a single contacts permission is
                        // requested.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            getContacts();
                        } else {
                            callBackError();
                        }
                    }
                });
            } else {
                getContacts();
            }
        }else{
            callBackError();
        }
    }

    private void getContacts() {
        // The query runs on a new worker thread, so jsCallback is invoked from that thread, not
        // the caller's.
        new Thread() {
            public void run() {
                JSONObject rootJson = new JSONObject();
                ContentResolver cr = jsHost().getContext().getContentResolver();
                Cursor cur = null;
                try {
                    // Each row is one phone number, so a contact with two numbers appears twice; a
                    // failed query leaves cur null.
                    cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                } catch (Exception e) {

                }
                // When the query fails the callback still fires, with an empty object that has no
                // contactList key.
                if (cur != null) {
                    JSONArray jsonArray = new JSONArray();
                    while (cur.moveToNext()) {
                        String name = cur.getString(
                                cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        JSONObject contactJson = new JSONObject();
                        try {
                            // The whole display name goes into firstName, and lastName is always
                            // an empty string.
                            contactJson.put("firstName", name);
                            contactJson.put("lastName", "");
                            contactJson.put("phone", number);
                            jsonArray.put(contactJson);
                        } catch (JSONException e) {

                        }
                    }
                    cur.close();
                    try {
                        rootJson.put("contactList", jsonArray);
                    } catch (JSONException e) {

                    }
                }
                jsCallback(rootJson);
            }
        }.start();
    }

    /**
     * Sent both when permission is refused and when there is no host activity.
     */
    private void callBackError(){
        JSONObject ret=new JSONObject();
        try {
            ret.put("status","fail");
            ret.put("errMsg","ERR_NO_PERMISSION");
        }catch (JSONException e){

        }
        jsCallback(ret);
    }
}
