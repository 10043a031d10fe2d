/*
 * Tells JS which printer device name to use: Environment.source() is reported as deviceName only
 * when the print switch is on and an enabled Bluetooth device exists, otherwise deviceName is an
 * empty string.
 */
package com.dianping.base.web.js;

import com.dianping.app.Environment;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;
import com.dianping.utils.PrinterUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrintDeviceJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject jsonObject = new JSONObject();
        try {
            String printerName = Environment.source();
            if (!PrinterUtils.ifPrintSwitcherOn() || !BluetoothUtils.ifHasEnableBluetoothDevice()) {
                printerName = "";
            }
            jsonObject.put("deviceName", printerName);
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        jsCallback(jsonObject);
    }

}
