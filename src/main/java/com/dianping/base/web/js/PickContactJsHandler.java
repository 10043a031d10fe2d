/*
 * Lets the page pick a phone contact. exec checks for a host activity and for contacts permission,
 * then starts the system contact picker with request code 100. onActivityResult reads the chosen
 * contact's display name and all of its phone numbers and returns them as "name" and
 * "phoneNumber". Failures are reported as status "fail", with an errMsg where one is known.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PickContactJsHandler extends BaseJsHandler {

	private final static int REQUEST_CODE_PICK_CONTACTS = 100;

	@Override
	public void exec() {
		// The picker needs a host activity to start for a result, so without one the handler fails
		// at once and gives no errMsg.
		if (jsHost().getActivity() != null) {
			if (!JlaPermissionHelper.hasContactsPermission()) {
				JlaPermissionHelper.requestContactsPermission(new PermissionCheckHelper.PermissionCallbackListener() {
					@Override
					public void onPermissionCheckCallback(int requestCode, String permissions[], int[] grantResults) {

						// Only the first grant result is checked, because the request is for the
						// contacts permission alone.
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							jsHost().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
						} else {
							JSONObject ret1 = new JSONObject();
							try {
								ret1.put("status", "fail");
								ret1.put("errMsg", "ERR_NO_PERMISSION");
							} catch (JSONException e) {
							}
							jsCallback(ret1);
						}
					}
				});
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				jsHost().startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
			}
		} else {
			JSONObject ret = new JSONObject();
			try {
				ret.put("status", "fail");
			} catch (JSONException e) {
			}
			jsCallback(ret);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results, such as a cancelled pick, are ignored, so the
		// page gets no callback.
		if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {

			JSONObject ret = new JSONObject();
			Cursor cursor = null;
			Cursor phoneCur = null;
			try {
				if (data == null) {
					ret.put("status", "fail");
					ret.put("errMsg", "ERR_DATA_NULL");
					jsCallback(ret);
					return;
				}
				Uri result = data.getData();

				cursor = jsHost().getContext().getContentResolver()
						.query(result, null, null, null, null);
				if (cursor != null) {
					// Only the first row of the picked contact is used; its _ID links the contact
					// to its phone rows.
					cursor.moveToFirst();
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					ret.put("name", name);

					// Phone rows are filtered with the selection CONTACT_ID = ? and bound to
					// contactId.
					phoneCur = jsHost().getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
					if (phoneCur.moveToFirst()) {
						StringBuffer phoneNumbers = new StringBuffer();
						do {
							String phoneNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneNumbers.append(phoneNumber).append(",");
						} while (phoneCur.moveToNext());
						// The loop runs at least once here, so the buffer always ends with a
						// comma. Removing that comma turns "123,456," into "123,456".
						phoneNumbers.deleteCharAt(phoneNumbers.length() - 1);
						ret.put("phoneNumber", phoneNumbers.toString());
					}
				} else {
					ret.put("status", "fail");
					ret.put("errMsg", "ERR_DATA_NULL");
				}
			} catch (Exception e) {
				try {
					ret.put("status", "fail");
					ret.put("errMsg", e.toString());
				} catch (JSONException ex) {
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (phoneCur != null) {
					phoneCur.close();
				}
				jsCallback(ret);
			}
		}
	}
}
