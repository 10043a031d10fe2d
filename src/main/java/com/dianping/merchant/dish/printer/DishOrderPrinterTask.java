/*
 * Lays out one dish order as a receipt on a DPPosPrinterService. It prints the shop title, code
 * and table row, order time, a column header, one row per entry, the total row, an optional
 * discount line and the payable line, then feeds and cuts the paper. The task pool calls
 * createPrinterTask to queue the commands and createCallBack to learn where to report the outcome.
 * Multi-column rows go through printComplexText, which wraps each column by printed width as
 * measured by getTextLength rather than by character count.
 */
package com.dianping.merchant.dish.printer;

import android.text.TextUtils;

import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.PrintTextSize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

final class DishOrderPrinterTask implements DPPosPrinterTask {

    /**
     * Always two decimals: 12.5 prints as "12.50" and 3 as "3.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private DishOrderFormatObject dishOrderObject;

    private DPPosPrintCallback printCallback;

    public DishOrderPrinterTask(DishOrderFormatObject formatOrder, DPPosPrintCallback printCallback) {
        this.dishOrderObject = formatOrder;
        this.printCallback = printCallback;
    }

    @Override
    public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
        String shopName = this.dishOrderObject.getString("ShopName");
        printer.printTitle(shopName);

        printer.feedPaper(2);

        String bardCode = "点单码：" + this.dishOrderObject.getString("BarCode");
        String tableId = "桌位号：" + this.dishOrderObject.getString("TableId");
        // The null middle column produces no middle rows, because splitStringWithMaxLength returns
        // an empty list for it.
        this.printComplexText(printer, bardCode, null, tableId, PrintTextSize.NORMAL);

        printer.feedPaper(2);

        String orderTime = "下单时间：" + this.dishOrderObject.getString("OrderTime") + "\n";
        printer.printText(orderTime, PrintTextSize.NORMAL);

        printer.printSeperateLine();

        this.printComplexText(printer, "菜品名", "数量", "价格", PrintTextSize.NORMAL);
        printer.printSeperateLine();

        printer.feedPaper(1);

        DishOrderFormatObject[] dpObjects = this.dishOrderObject.getArray("OrderEntries");
        // Both adapters return an empty array rather than null, so an order without entries prints
        // only the header and totals.
        if (dpObjects != null) {
            int orderCount = dpObjects.length;
            for (int i = 0; i < orderCount; i++) {
                DishOrderFormatObject orderEntry = dpObjects[i];

                String skuNameTag = orderEntry.getString("GiftTag");
                // Any gift tag is prepended with no separator, so it shares the name column's
                // wrapping.
                String skuName = new StringBuilder()
                        .append(TextUtils.isEmpty(skuNameTag) ? "" : skuNameTag)
                        .append(orderEntry.getString("SkuName"))
                        .toString();

                int skuQuantity = orderEntry.getInt("SkuQuantity");
                double skusPrice = orderEntry.getDouble("SkusPrice");

                this.printComplexText(printer, skuName, "x" + skuQuantity,
                        "￥" + this.decimalFormat.format(skusPrice), PrintTextSize.NORMAL);

                // Entries are separated by two feeds, but the last one by only one, before the
                // separator line.
                printer.feedPaper(i != orderCount - 1 ? 2 : 1);
            }
        }

        printer.printSeperateLine();

        // The total row uses the order's own TotalCount and OrgTotalCost; nothing is summed from
        // the entries.
        int totalCount = this.dishOrderObject.getInt("TotalCount");
        double orgTotalCost = this.dishOrderObject.getDouble("OrgTotalCost");
        this.printComplexText(printer, "合计", totalCount + "",
                "￥" + this.decimalFormat.format(orgTotalCost), PrintTextSize.NORMAL);

        printer.feedPaper(2);

        double huiTotalCost = this.dishOrderObject.getDouble("HuiTotalCost");
        // The discount line appears only for a positive amount, while the payable line is printed
        // even when it is zero.
        if (huiTotalCost > 0) {
            printer.printRightText("点评支付优惠：￥" + this.decimalFormat.format(huiTotalCost), PrintTextSize.NORMAL);
        }

        double actTotalCost = this.dishOrderObject.getDouble("ActTotalCost");
        printer.printRightText("实际应付：￥" + this.decimalFormat.format(actTotalCost), PrintTextSize.NORMAL);

        printer.feedPaper(5);
        printer.cutPaper();

        return printer;
    }

    @Override
    public DPPosPrintCallback createCallBack() {
        return this.printCallback;
    }

    // Prints three columns (left, centered middle, right-aligned), wrapping each column over several rows.
    private void printComplexText(DPPosPrinterService printer,String leftText, String middleText,
                                  String rightText, PrintTextSize fontSize) {
        int numWordOnRow = printer.getCharCountOneLine(fontSize);

        // The middle column is clamped to 2–6 print columns, so longer middle text wraps in chunks
        // of at most 6.
        int middleTextLength = Math.max(2, Math.min(printer.getTextLength(middleText), 6));
        int middleIndex = (numWordOnRow - middleTextLength) / 2;

        int middleEndIndex = middleIndex + middleTextLength - 1;

        // Subtracting one leaves a blank column before the middle. With 32 columns and the middle
        // "x2", middleIndex is 15, middleEndIndex 16, the left width 14 and the right width
        // 32-1-18+1 = 14.
        List<String> subLeftStrings = splitStringWithMaxLength(printer, leftText, middleIndex - 1);
        List<String> subMiddleStrings = splitStringWithMaxLength(printer, middleText, middleTextLength);

        List<String> subRightStrings = splitStringWithMaxLength(printer, rightText, numWordOnRow - 1 - (middleEndIndex + 2) + 1);

        // When all three texts are empty, rowNum is 0 and nothing is printed.
        int rowNum = Math.max(subLeftStrings.size(), Math.max(subMiddleStrings.size(), subRightStrings.size()));

        int rightIndex;
        // A right text that fits on one row is flush right: a 6-column price gives 32-6 = 26.
        // Wrapped text starts at the fixed column middleEndIndex + 2.
        if (subRightStrings.size() == 1) {
            rightIndex = numWordOnRow - printer.getTextLength(subRightStrings.get(0));
        }
        else {
            rightIndex = middleEndIndex + 2;
        }

        for (int i = 0; i < rowNum; i++) {

            String subLeftString = subStringAtIndexInArray(i, subLeftStrings, rowNum);
            String subMiddleString = subStringAtIndexInArray(i, subMiddleStrings, rowNum);
            String subRightString = subStringAtIndexInArray(i, subRightStrings, rowNum);

            printer.printComplexText(subLeftString, subMiddleString, middleIndex,
                    subRightString, rightIndex, fontSize);

            // Feeds only between rows; the caller chooses the spacing after the last one.
            if (i != rowNum - 1) {
                printer.feedPaper(1);
            }
        }
    }

    /**
     * Chunks sourceString into pieces of at most maxLength print columns. A width below 1 yields
     * an empty list, which drops that column.
     */
    private List<String> splitStringWithMaxLength(DPPosPrinterService printer,
                                                  String sourceString, int maxLength) {
        ArrayList<String> stringArrayList = new ArrayList<String>(3);
        if (maxLength >= 1) {
            while (!TextUtils.isEmpty(sourceString)) {
                // When the remainder fits, it is taken whole as the last chunk.
                int subStringLength = Math.min(printer.getTextLength(sourceString), maxLength);
                String subString = subStringOfPrintLength(printer, sourceString, 0, subStringLength);
                stringArrayList.add(subString);

                sourceString = sourceString.substring(subString.length());
            }
        }
        return stringArrayList;
    }

    private String subStringOfPrintLength(DPPosPrinterService printer, String string,
                                          int startIndex, int length) {
        // Grows a prefix one char at a time from startIndex and backs off to the chars before the
        // one that pushed the width past length. If one column per char, "ABCDE" with length 3
        // overflows at i = 3 and returns "ABC".
        if (TextUtils.isEmpty(string) || length == 0 || startIndex >= string.length()) {
            return "";
        }
        else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = startIndex; i < string.length(); i++) {
                stringBuilder.append(string.charAt(i));
                if (printer.getTextLength(stringBuilder.toString()) > length) {
                    stringBuilder.setLength(0);
                    stringBuilder.append(string.substring(startIndex, i));

                    break;
                }
            }
            return stringBuilder.toString();
        }
    }

    // Shorter columns are aligned to the last rows; earlier rows get an empty string.
    private String subStringAtIndexInArray(int rowIndex, List<String> stringArray, int totalRowNum) {
        String targetString = "";
        if (stringArray != null) {
            // Example: with 3 rows and a one-element list, arrayStartIndex is 2, rows 0 and 1 get
            // "" and row 2 gets the element. A null list gives "" for every row.
            int arrayStartIndex = totalRowNum - stringArray.size();
            if (rowIndex >= arrayStartIndex) {
                targetString = stringArray.get(rowIndex - arrayStartIndex);
            }
        }
        return targetString;
    }
}
