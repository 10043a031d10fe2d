/*
 * Defines a chainable printer contract in which most methods return the service itself. A job is
 * expected to call startPrint, then content calls such as text, images, separator lines, paper
 * feed and cut, and then endPrint, whose boolean gives the job's outcome. Column helpers report
 * how many characters fit on a line for each text size and how wide a string measures, so callers
 * can lay out columns. A callback can be stored on the service and read back around the job.
 */
package com.dianping.printer;

import android.content.Context;
import android.graphics.Bitmap;

public interface DPPosPrinterService {
    
    DPPosPrinterService initPrint(Context context);
    
    //打印图片，left,middle,right对齐
    DPPosPrinterService printImage(Bitmap img, PrintAlignment alignment);
    
    //左对齐
    DPPosPrinterService printText(String text, PrintTextSize textSize);
    
    DPPosPrinterService printText(String text, PrintTextSize textSize, int position);
    
    DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment alignment);
    
    DPPosPrinterService printComplexText(String leftText, String middleText, int middleTextIndex, String rightText, int rightTextIndex, PrintTextSize printTextSize);
    
    DPPosPrinterService printMiddleText(String text, PrintTextSize textSize);
    
    DPPosPrinterService printRightText(String text, PrintTextSize textSize);
    
    DPPosPrinterService printTitle(String text);
    
    DPPosPrinterService printSeperateLine();
    
    int getCharCountOneLine(PrintTextSize textSize);
    
    int getTextLength(String text);
    
    DPPosPrinterService feedPaper(int lineCount);
    
    DPPosPrinterService cutPaper();
    
    boolean canPrint();
    
    DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack);
    
    DPPosPrintCallback getPrintCallBack();    
    
    DPPosPrinterService startPrint();
    
    DPPosPrinterService submitPrint();
    
    boolean endPrint();
    
    DPPosPrinterService releasePrinter();    
}
