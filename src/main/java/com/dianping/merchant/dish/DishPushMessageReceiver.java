/*
 * Handles a dish-order push in two steps. First it speaks the push's "content" text through a TTS
 * task with the dc sound. Then, only if the printer environment is ready, it pulls an order id out
 * of a nested URL and asks DishOrderDetail to fetch and print that order. The sound plays whether
 * or not printing happens.
 */
package com.dianping.merchant.dish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.dianping.merchant.dish.printer.DishOrderDetail;
import com.dianping.tts.DPTTSTask;
import com.dianping.tts.DPTTSTaskService;
import com.dianping.utils.PrinterUtils;

public class DishPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        playDishOrderSound(context, intent);

        if(PrinterUtils.ifPrintEnvReady())
            requestThenPrintDishOrderForOrderId(getOrderIdFromData(intent));
    }

    private void playDishOrderSound(Context context, Intent intent) {
        String ttsContent = intent.getStringExtra("content");
        DPTTSTaskService.submitTTSTask(new DPTTSTask(context, ttsContent, R.raw.dc));
    }

    private String getOrderIdFromData(Intent intent) {
        String orderId = "";
        String jsonRequest = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(jsonRequest)) {
            Uri jsonUri = Uri.parse(jsonRequest);
            String queryUser = jsonUri.getQueryParameter("url");
            if (!TextUtils.isEmpty(queryUser)) {
                // getQueryParameter already decodes once. The extra Uri.decode handles an inner
                // URL that was encoded twice.
                Uri innerUri = Uri.parse (Uri.decode(queryUser));
                orderId = innerUri.getQueryParameter("viewid");
            }
        }
        return orderId;
    }

    // 打印订单
    private void requestThenPrintDishOrderForOrderId(String orderId){
        DishOrderDetail dishOrderDetail = new DishOrderDetail();
        dishOrderDetail.requestThenPrintOrderForOrderId(orderId);
    }
}
