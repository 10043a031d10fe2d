/*
 * Opens the host app's QR scanner through a URI scheme chosen by package name. When the scanner
 * returns OK with a non-empty "qrcode" extra, that text goes back to the page as {"value": ...}.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.DSLog;

import org.json.JSONObject;

public class ScanQRCodeJsHandler extends BaseJsHandler {
    public static final int REQ_QR_SCAN = 104;

    @Override
    public void exec() {
        String pkgName = DPApplication.instance().getPackageName();
        // The dpmer scheme is the default; the iris and crm packages use their own schemes.
        String qrScanUrl = "dpmer://qrscan";
        if ("com.dianping.iris".equals(pkgName)) {
            qrScanUrl = "dpiris://qrscan";
        } else if ("com.dianping.crm".equals(pkgName)) {
            qrScanUrl = "dpcrm://qrscan";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrScanUrl));
        // The "from" extra tells the scanner the request came from a web page.
        intent.putExtra("from", "js");
        jsHost().startActivityForResult(intent, REQ_QR_SCAN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancel, a missing intent or an empty code, leaves the page
        // without a callback.
        if(requestCode == REQ_QR_SCAN
                && resultCode == Activity.RESULT_OK
                && data != null
                && !TextUtils.isEmpty(data.getStringExtra("qrcode"))) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("value", data.getStringExtra("qrcode"));
                jsCallback(jsonObject);
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            }
        }
    }
}
