/*
 * Lays out one daily sales report receipt on a POS printer from a JSON object and tells the user
 * when printing fails. createPrinterTask reads the report fields and queues commands on the given
 * printer service: a centered logo, an optional title, six report lines, a feed and a cut. It then
 * returns that same service. createCallBack hands out one lazily built callback whose failure
 * branch shows a toast through showToast. Both methods use only the JSON object and context passed
 * to the constructor.
 */
package com.dianping.merchant.hui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.ImageUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class HuiDailyReportPrinterTask implements DPPosPrinterTask {

    private Context context;
    private DPPosPrintCallback printCallback;
    private Toast toast;
    /**
     * Amounts print with exactly two decimals; for example 12.5 prints as "12.50" and 3 as "3.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private JSONObject reportJSONObject;


    public HuiDailyReportPrinterTask(JSONObject reportJSONObject, Context context) {
        this.reportJSONObject = reportJSONObject;
        this.context = context;
    }

    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
        String title = reportJSONObject.optString("title");
        String shopName = reportJSONObject.optString("shopName");
        String dateString = reportJSONObject.optString("date");
        // Absent number fields fall back to 0, and absent string fields become empty strings
        // through optString. The receipt therefore still prints, with zero or blank values.
        int receiptCount = reportJSONObject.optInt("receiptCount",0);
        double dailyOriginAmount = reportJSONObject.optDouble("dailyOriginAmount",0);
        double dailySaleAmount = reportJSONObject.optDouble("dailySaleAmount",0);
        String comment = reportJSONObject.optString("comment");

        // The logo and a following newline are printed only when the drawable resolves, and always
        // before any text.
        Drawable logoDrawable = context.getResources().getDrawable(R.drawable.logo_print_dp);
        if (logoDrawable != null) {
            Bitmap bmp = ImageUtils.drawableToBitmap(logoDrawable);
            printer.printImage(bmp, PrintAlignment.MIDDLE);
            printer.printText("\n", PrintTextSize.NORMAL);
        }

        // 标题
        if (!TextUtils.isEmpty(title))
            printer.printMiddleText(title, PrintTextSize.NORMAL);

        // One fed line separates the header from the report lines. Every line prints even when its
        // value is empty, so an absent shopName leaves only the label.
        printer.feedPaper(1);
        printer.printText("店名：" + shopName + "\n", PrintTextSize.NORMAL);
        printer.printText("日期：" + dateString + "\n", PrintTextSize.NORMAL);
        printer.printText("总单数：" + receiptCount + "\n", PrintTextSize.NORMAL);
        printer.printText("总交易额：" + decimalFormat.format(dailyOriginAmount) + "\n", PrintTextSize.NORMAL);
        printer.printText("总实收：" + decimalFormat.format(dailySaleAmount) + "\n", PrintTextSize.NORMAL);
        // The comment line is printed unconditionally, so an empty comment still adds a blank
        // line.
        printer.printText(comment + "\n", PrintTextSize.NORMAL);

        printer.feedPaper(5);
        printer.cutPaper();

        return printer;
    }

    @Override
    public DPPosPrintCallback createCallBack() {
        // Built once and cached, so every call on this task returns the same callback instance.
        if (printCallback == null) {
            printCallback = new DPPosPrintCallback() {

                @Override
                public void onPrintFailed(String msg) {
                    // Only failures reach the user; onPrintSuccess does nothing.
                    showToast("打印失败");
                }

                @Override
                public void onPrintSuccess(String msg) {
                }
            };
        }

        return printCallback;
    }

    private void showToast(String message) {
        // One Toast is kept per task, so a second failure updates and re-shows the existing toast
        // instead of creating another.
        if (toast == null)
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        else
            toast.setText(message);
        toast.show();
    }

}
