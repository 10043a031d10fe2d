/*
 * Turns a broadcast whose "content" extra holds a JSON daily report into a print job. The
 * broadcast is dropped when the extra is empty or PrinterUtils.ifPrintEnvReady() returns false.
 * Otherwise the text is parsed and a HuiDailyReportPrinterTask is submitted to
 * DPPosPrinterTaskPool under HuiConstants.PRINT_BIZ_ID. Malformed JSON only has its stack trace
 * printed, so nothing is printed for it.
 */
package com.dianping.merchant.hui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.utils.PrinterUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiDailyReportPrintJSMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");

        if (TextUtils.isEmpty(content) || !PrinterUtils.ifPrintEnvReady())
            return;

        try {
            JSONObject noticeJsonContent = new JSONObject(content);
            printDailyReportInJSONFormat(noticeJsonContent, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void printDailyReportInJSONFormat(JSONObject reportJSONObject, Context context) {
        DPPosPrinterTaskPool.submitPrintTask(new HuiDailyReportPrinterTask(reportJSONObject, context), HuiConstants.PRINT_BIZ_ID);
    }

}
