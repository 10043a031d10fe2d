/*
 * Builds and queues receipt print jobs for coupon verification: history reprints, verified-deal
 * receipts for one or several serial numbers, premium-coupon receipts and a test print. Each job
 * is an anonymous DPPosPrinterTask submitted to DPPosPrinterTaskPool with the same action string.
 * Its createPrinterTask chains a logo, titles, text blocks and separator lines on the given
 * printer, then feeds 5 and cuts, and its createCallBack supplies the result handler. Every
 * builder except printTest first checks PrinterUtils.ifPrintEnvReady and silently does nothing
 * when it is false. The overloads taking num submit that many independent jobs.
 */
package com.dianping.merchant.t.consumereceipt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintTextSize;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.ImageUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.view.GAHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验券打小票接口
 */
public class ConsumeReceiptPrinterHelper {

    /**
     * 将日期格式从 yyyy年mm月dd日 --> yyyy.mm.dd
     * 不合法则返回原值
     * @param oriDate
     * @return
     */
    private static String dataFormatTrans(String oriDate){
        // Null and empty input return at once, so the replace calls below never run on null.
        if(oriDate == null || "".equals(oriDate)){
            return oriDate;
        }
        // The change is purely textual: 年 and 月 become dots and 日 is dropped, so "X年Y月Z日" becomes
        // "X.Y.Z"; text without these characters comes back unchanged.
        return oriDate.replace("年",".").replace("月",".").replace("日","");
    }

    /**
     * Prints a history reprint from values the caller already has. Unlike the JSON overload, the
     * store name comes from shopName and the result goes to the caller's callback rather than to
     * toasts.
     */
    public static void printConsumeHistory(Context context,
                                           final String shopName,
                                           final String receiptDate,
                                           final String serialNumber,
                                           final String price,
                                           final String dealTitle,
                                           final DPPosPrintCallback dpPosPrintCallback
    ){
        // When the printing environment is not ready, the call returns with no job submitted, so
        // the caller's callback is never invoked.
        if (PrinterUtils.ifPrintEnvReady()) {
            // The parameters are captured as finals by the anonymous task, which builds the
            // receipt on whatever printer the pool hands to createPrinterTask.
            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                    //打印logo
                    Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources() .getDrawable(R.drawable.logo_print_dp)));
                    // The history receipt always reports one coupon and uses the single price as
                    // both the sale price and the total.
                    printer.printImage(bmp, PrintAlignment.MIDDLE)
                    .printTitle("验券历史记录\n")
                    .printText( "套餐名：" + dealTitle + "\n"+
                                "售价: " + price + "元\n"+
                                "消费门店: " + shopName + "\n"+
                                "消费时间: " + receiptDate + "\n", PrintTextSize.NORMAL)
                    .printSeperateLine()
                    .printText( "验证张数：" + "1张\n"+
                                "总额: " + price + "元\n"+
                                "序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL)
                    ;
                    // Five lines of feed come before the cut; every receipt in this class ends the
                    // same way.
                    printer.feedPaper(5).cutPaper();
                    return printer;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    // Passes the caller's callback through as is, so this overload shows no toast
                    // of its own.
                    return dpPosPrintCallback;
                }
            }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }

    /**
     * Reprints a history entry from a JSON record. Every field is read before any job is
     * submitted, so a missing or mistyped key aborts the whole print.
     */
    public static void printConsumeHistory(final Context context, JSONObject jsonObject){
        if (PrinterUtils.ifPrintEnvReady()) {
            try {
                final JSONObject dealObject = jsonObject.getJSONObject("dealInfo");
                // The receipt time joins the reformatted displayDate and receiptTime with one
                // space.
                final String receiptDate = dataFormatTrans(jsonObject.getString("displayDate")) + " " + jsonObject.getString("receiptTime");
                final String serialNumber = jsonObject.getString("serialNumber");
                final String price = dealObject.getString("price");
                final String dealTitle = dealObject.getString("dealTitle");
                // The job is submitted only after all values are read, so a parse failure never
                // leaves a half-filled job queued.
                DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                    @Override
                    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                        //打印logo
                        Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources().getDrawable(R.drawable.logo_print_dp)));
                        // The store name is not taken from the JSON; it is read from the
                        // application's shop config when the job builds the receipt.
                        printer.printImage(bmp, PrintAlignment.MIDDLE)
                                .printTitle("验券历史记录\n")
                                .printText( "套餐名：" + dealTitle + "\n"+
                                        "售价: " + price + "元\n"+
                                        "消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName() + "\n"+
                                        "消费时间: " + receiptDate + "\n", PrintTextSize.NORMAL)
                                .printSeperateLine()
                                .printText( "验证张数：" + "1张\n"+
                                        "总额: " + price + "元\n"+
                                        "序列号:   " + serialNumber + "\n", PrintTextSize.NORMAL)
                        ;
                        printer.feedPaper(5).cutPaper();
                        return printer;
                    }

                    @Override
                    public DPPosPrintCallback createCallBack() {
                        // Each print outcome is reported only as a short toast on the given
                        // context.
                        return new DPPosPrintCallback() {
                            @Override
                            public void onPrintFailed(String msg) {
                                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                            }
                            @Override
                            public void onPrintSuccess(String msg) {
                                JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                            }
                        };
                    }
                }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
            } catch (JSONException e) {
                // Raised by any getJSONObject or getString above when dealInfo, displayDate,
                // receiptTime, serialNumber, price or dealTitle is absent or of the wrong type;
                // only a failure toast is shown.
                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Prints one verification receipt covering all the given serial numbers: the count, a total of
     * price times count, and every serial number.
     */
    public static void printConsumeReceipt (final DPObject simpleDealInfo,
                                            final Context context,
                                            final String[] serialnumbers) {
        // A null deal or an empty array prints nothing, which also keeps serialnumbers[0] below in
        // range.
        if (simpleDealInfo != null && serialnumbers.length > 0) {
            if (PrinterUtils.ifPrintEnvReady()) {
                //获取当前日期时间，yyyy-MM-dd HH:mm:ss
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The time is taken now, at submission, not when the printer runs the job. The
                // total below parses DealPrice as a double and scales it by the count, so "12.5"
                // with 3 serials gives 37.5. A non-numeric price throws NumberFormatException
                // before anything is submitted.
                String date = sDateFormat.format(new Date());
                //计算总金额
                BigDecimal totle = BigDecimal.valueOf(Double.valueOf(simpleDealInfo.getString("DealPrice")))
                        .multiply(BigDecimal.valueOf(serialnumbers.length));

                DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                    @Override
                    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                        //打印logo
                        Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources()
                                .getDrawable(R.drawable.logo_print_dp)));
                        // The sale price line prints DealPrice as given, while the total uses
                        // toPlainString, so it never appears in exponent form.
                        printer.printImage(bmp, PrintAlignment.MIDDLE)
                                .printTitle("验证消费成功\n")
                                .printText("套餐名：" + simpleDealInfo.getString("DealName") + "\n" +
                                        "售价: " + simpleDealInfo.getString("DealPrice") + "元\n" +
                                        "消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName() + "\n" +
                                        "消费时间: " + date + "\n", PrintTextSize.NORMAL)
                                .printSeperateLine()
                                .printText("验证张数：" + serialnumbers.length + "张\n" +
                                        "总额: " + totle.toPlainString() + "元\n" +
                                        "序列号:   " + serialnumbers[0] + "\n", PrintTextSize.NORMAL);

                        // The first serial shares the summary block. From index 1 on, each further
                        // serial gets its own line through printMiddleText, so none is repeated.
                        for (int i = 1; i < serialnumbers.length; ++i) {
                            printer.printMiddleText(serialnumbers[i] + "\n", PrintTextSize.NORMAL);
                        }

                        // Feed and cut come after the extra serial lines, so the cut falls below
                        // the last one.
                        printer.feedPaper(5).cutPaper();
                        return printer;
                    }

                    @Override
                    public DPPosPrintCallback createCallBack() {
                        return new DPPosPrintCallback() {
                            @Override
                            public void onPrintFailed(String msg) {
                                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onPrintSuccess(String msg) {
                                JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                                // Only this multi-serial receipt logs a verify_auto_print
                                // statistics event, and only after a successful print.
                                GAHelper.instance().contextStatisticsEvent(context, "verify_auto_print", null, "tap");
                            }
                        };
                    }
                }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
            }
        }
    }
    /**
     * Submits num separate jobs, each with its own time and total; num of zero or less prints
     * nothing.
     */
    public static void printConsumeReceipt (final DPObject simpleDealInfo,
                                            final Context context,
                                            final String[] serialnumbers,
                                            final int num) {
        for (int i = 0; i < num; ++ i) {
            ConsumeReceiptPrinterHelper.printConsumeReceipt(simpleDealInfo, context, serialnumbers);
        }
    }

    /**
     * Single-serial variant. The count is fixed at one and the total is the DealPrice string
     * itself, so no number parsing happens.
     */
    public static void printConsumeReceipt (final DPObject simpleDealInfo,
                                            final Context context,
                                            final String serialnumber) {
        // Only the deal is checked for null; the serial number is concatenated as given.
        if (simpleDealInfo != null) {
            if (PrinterUtils.ifPrintEnvReady()) {
                //获取当前日期时间，yyyy-MM-dd HH:mm:ss
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Taken at submission time, so repeated submissions through the num overload each
                // read the clock again.
                String date = sDateFormat.format(new Date());

                DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                    @Override
                    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                        //打印logo
                        Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources()
                                .getDrawable(R.drawable.logo_print_dp)));
                        printer.printImage(bmp, PrintAlignment.MIDDLE)
                                .printTitle("验证消费成功\n")
                                .printText("套餐名：" + simpleDealInfo.getString("DealName") + "\n" +
                                        "售价: " + simpleDealInfo.getString("DealPrice") + "元\n" +
                                        "消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName() + "\n" +
                                        "消费时间: " + date + "\n", PrintTextSize.NORMAL)
                                .printSeperateLine()
                                .printText("验证张数：" + "1张\n" +
                                        "总额: " + simpleDealInfo.getString("DealPrice") + "元\n" +
                                        "序列号:   " + serialnumber + "\n", PrintTextSize.NORMAL)
                                .feedPaper(5).cutPaper();
                        return printer;
                    }

                    @Override
                    public DPPosPrintCallback createCallBack() {
                        return new DPPosPrintCallback() {
                            @Override
                            public void onPrintFailed(String msg) {
                                JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onPrintSuccess(String msg) {
                                JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                            }
                        };
                    }
                }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
            }
        }
    }
    /**
     * Repeats the single-serial receipt num times as independent jobs, each with its own
     * timestamp.
     */
    public static void printConsumeReceipt (final DPObject simpleDealInfo,
                                            final Context context,
                                            final String serialnumber,
                                            final int num) {
        for (int i = 0; i < num; ++ i) {
            ConsumeReceiptPrinterHelper.printConsumeReceipt(simpleDealInfo, context, serialnumber);
        }
    }

    /**
     * Premium-coupon receipt with no deal data: it prints only the store, the time, a count of one
     * and the serial, under two titles.
     */
    public static void printVipConsumeReceipt(final Context context, final String serialnumber) {
        if (PrinterUtils.ifPrintEnvReady()) {
            //获取当前日期时间，yyyy-MM-dd HH:mm:ss
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new Date());

            DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
                @Override
                public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                    //打印logo
                    Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources()
                            .getDrawable(R.drawable.logo_print_dp)));
                    // A separator splits the premium-coupon title from the verification title
                    // before the store and time block.
                    printer.printImage(bmp, PrintAlignment.MIDDLE)
                            .printTitle("尊享券\n")
                            .printSeperateLine()
                            .printTitle("验证消费成功\n")
                            .printText("消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName() + "\n" +
                                    "消费时间: " + date + "\n", PrintTextSize.NORMAL)
                            .printSeperateLine()
                            .printText("验证张数：" + "1张\n" +
                                    "序列号:   " + serialnumber + "\n", PrintTextSize.NORMAL)
                            .feedPaper(5).cutPaper();
                    return printer;
                }

                @Override
                public DPPosPrintCallback createCallBack() {
                    return new DPPosPrintCallback() {
                        @Override
                        public void onPrintFailed(String msg) {
                            JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onPrintSuccess(String msg) {
                            JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                        }
                    };
                }
            }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
        }
    }
    /**
     * Submits num independent premium-coupon jobs; zero or less prints nothing.
     */
    public static void printVipConsumeReceipt(final Context context, final String serialnumber, final int num) {
        for (int i = 0; i < num; ++ i) {
            ConsumeReceiptPrinterHelper.printVipConsumeReceipt(context, serialnumber);
        }
    }


    /**
     * 测试打印接口,调用测试打印时调用
     *
     * @param context
     */
    public static void printTest(final Context context) {
        // 获取当前日期时间，yyyy-MM-dd HH:mm:ss
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unlike every other builder, the test print skips the ifPrintEnvReady check and submits
        // at once.
        String date = sDateFormat.format(new Date());

        DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {
            @Override
            public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                // 打印logo
                Bitmap bmp = ImageUtils.drawableToBitmap((context.getResources()
                        .getDrawable(R.drawable.logo_print_dp)));
                // Prints the normal receipt layout with blank values, filling only the store name
                // and time. The title has no trailing newline, so the text block starts with one.
                printer.printImage(bmp, PrintAlignment.MIDDLE).printTitle("验证消费成功")
                        .printText("\n套餐名：\n" + "售价: " + "\n" + "消费门店: " + MerBaseApplication.instance().shopConfig().shopFullName()
                                + "\n" + "消费时间: " + date + "\n", PrintTextSize.NORMAL).printSeperateLine()
                        .printText("验证张数：" + "\n" + "总额: " + "\n" + "序列号: ", PrintTextSize.NORMAL).feedPaper(5).cutPaper();
                return printer;
            }

            @Override
            public DPPosPrintCallback createCallBack() {
                return new DPPosPrintCallback() {
                    @Override
                    public void onPrintFailed(String msg) {
                        JlaShowToastUtil.showToast(context, "打印失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onPrintSuccess(String msg) {
                        JlaShowToastUtil.showToast(context, "打印成功", Toast.LENGTH_SHORT);
                    }
                };
            }
        }, "com.dianping.dpmerchant.action.push.CONSUMEPRINT");
    }

    /**
     * Submits num test jobs in a row; num of zero or less prints nothing.
     */
    public static void printTest(final Context context, final int num) {
        for (int i = 0; i < num; ++i) {
            ConsumeReceiptPrinterHelper.printTest(context);
        }
    }
}
