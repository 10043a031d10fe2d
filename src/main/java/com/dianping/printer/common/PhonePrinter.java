/*
 * Prints over an RFCOMM Bluetooth socket to the device returned by BluetoothUtils, turning the
 * service's layout calls into writes made through PhonePrinterUtils on a paced PrintOutputStream.
 * startPrint resets state, connects with retries and initializes the printer. Every content method
 * writes only while that stream exists, so after a failed or skipped connection those calls do
 * nothing. Write errors never propagate: they clear bSuccess, which endPrint returns after waiting
 * for output and closing the socket. printComplexText and getTextLength lay text out in columns.
 */
package com.dianping.printer.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.PhonePrinterUtils;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintOutputStream;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.utils.BluetoothUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class PhonePrinter implements DPPosPrinterService {
    
    /**
     * Raw socket stream; canPrint checks it together with the socket, while content methods check
     * mPrintOutPut instead.
     */
    private OutputStream mOutPut;
    private PrintOutputStream mPrintOutPut;
    private BluetoothSocket mClientSocket;
    private BluetoothDevice mDevice;
    private DPPosPrintCallback mPrintCallback;
    /**
     * Holds the job outcome: startPrint sets it true, any failed step clears it, and endPrint
     * returns it.
     */
    private boolean bSuccess;
    
    /**
     * Service record UUID used to open the RFCOMM socket.
     */
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    
    /**
     * Characters per line for NORMAL and LARGE text, as returned by getCharCountOneLine.
     */
    private static final int normalSize = 32;
    private static final int largeSize = 16;
    
    @Override
    public boolean canPrint() {
        return mClientSocket != null && mOutPut != null ;
    }
    
    public PhonePrinter() {
    }
    
    /**
     * Needs no setup, because the connection is made per job in startPrint.
     */
    @Override
    public DPPosPrinterService initPrint(Context context) {
        //ignore
        return this;
    }

    /**
     * Clears the previous job's socket and streams so an old connection is not reused. With no
     * enabled Bluetooth device, it returns before any failure is recorded and leaves no stream, so
     * content calls do nothing and endPrint returns true.
     */
    public DPPosPrinterService startPrint() {
        bSuccess = true;
        mClientSocket = null;
        mOutPut = null;
        mPrintOutPut = null;
        mDevice = BluetoothUtils.getBluetoothDevice(MerBaseApplication.instance().getBaseContext());
        if(!BluetoothUtils.ifHasEnableBluetoothDevice()) {
            return this;
        }
        // Allows three connect attempts: after the decrement, the loop body runs with retry at 2,
        // then 1, then 0. A failure with retry at 0 is the third one and ends the job as failed;
        // earlier failures wait one second before the next try.
        int retry = 3;
        try {
            mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
        } catch (IOException e) {
            sendCallBackFailed();
            e.printStackTrace();
            return this;
        }
        
        while(retry-- > 0) {
            try {
                mClientSocket.connect();
                break;
            } catch (IOException e) {
                e.printStackTrace();
                if(retry == 0) {
                    sendCallBackFailed();
                    return this;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        
        try {
            // Printer initialization is sent right after connecting, through the same paced
            // wrapper that endPrint later waits on.
            mOutPut = mClientSocket.getOutputStream();
            mPrintOutPut = new PrintOutputStream(mOutPut);
            PhonePrinterUtils.initPrinter(mPrintOutPut);
        } catch (IOException e) {
            sendCallBackFailed();
            e.printStackTrace();
        }
        
        return this;
    }

    @Override
    public DPPosPrinterService printImage(Bitmap bmp, PrintAlignment alignment) {
        if(mPrintOutPut != null && bmp != null) {
            try {
                // Alignment ordinal: LEFT 0, MIDDLE 1, RIGHT 2.
                PhonePrinterUtils.printBitmap(mPrintOutPut, bmp, alignment.ordinal());
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Always left-aligned; LARGE selects the big-text helper, and any other size, including null,
     * selects the normal one.
     */
    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize) {
        if(mPrintOutPut != null) {
            if(PrintTextSize.LARGE == textSize) {
                try {
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, PrintAlignment alignment) {
        if(mPrintOutPut != null) {
            if(PrintTextSize.LARGE == textSize) {
                try {
                    PhonePrinterUtils.printBigText(mPrintOutPut, text, alignment.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            } else {
                try {
                    PhonePrinterUtils.printNormalText(mPrintOutPut, text, alignment.ordinal());
                } catch (IOException e) {
                    sendCallBackFailed();
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    /**
     * Appends the padding that getPlaceHolderBySize builds from position and a space after the
     * text, then prints the result left-aligned.
     */
    @Override
    public DPPosPrinterService printText(String text, PrintTextSize textSize, int position) {
        if(mPrintOutPut != null) {
            printText(text + PhonePrinterUtils.getPlaceHolderBySize(position, ' '), textSize);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printComplexText(String leftText, String middleText, int middleTextIndex, String rightText,
            int rightTextIndex, PrintTextSize printTextSize) {

        if(mPrintOutPut != null) {
            // checkPrintText runs on all three parts before measuring, so widths come from the
            // strings actually printed.
            leftText = PhonePrinterUtils.checkPrintText(leftText);
            middleText = PhonePrinterUtils.checkPrintText(middleText);
            rightText = PhonePrinterUtils.checkPrintText(rightText);
            
            // Throws unless left ends before the middle column and middle, starting at
            // middleTextIndex, ends before rightTextIndex.
            if(getTextLength(leftText) >= middleTextIndex || middleTextIndex + getTextLength(middleText) >= rightTextIndex) {
                throw new IllegalArgumentException("Illegal text and index.");                
            }
            
            StringBuilder stringBuilder = new StringBuilder(leftText);
            // Padding targets column widths rather than character counts. For example, a left text
            // of width 6 with middleTextIndex 10 gives lmPl 4, and mrPl is then measured over the
            // whole built string, padding included.
            int lmPl = middleTextIndex - getTextLength(stringBuilder.toString());
            stringBuilder.append(PhonePrinterUtils.getPlaceHolderBySize(lmPl, ' '));
            stringBuilder.append(middleText);
            int mrPl = rightTextIndex - getTextLength(stringBuilder.toString());
            stringBuilder.append(PhonePrinterUtils.getPlaceHolderBySize(mrPl, ' '));
            stringBuilder.append(rightText);        
            printText(stringBuilder.toString(), printTextSize);    
        }
        return this;
    }    
    
    /**
     * Same as printText with MIDDLE alignment.
     */
    @Override
    public DPPosPrinterService printMiddleText(String text, PrintTextSize textSize) {
        if(mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.MIDDLE);
        }
        return this;
    }

    @Override
    public DPPosPrinterService printRightText(String text, PrintTextSize textSize) {
        if(mPrintOutPut != null) {
            printText(text, textSize, PrintAlignment.RIGHT);
        }
        return this;
    }    
    
    /**
     * Titles print large and centered.
     */
    @Override
    public DPPosPrinterService printTitle(String title) {
        if(mPrintOutPut != null) {
            printMiddleText(title, PrintTextSize.LARGE);
        }
        return this;
    }

    /**
     * The separator is one full NORMAL line of dashes (32), with a newline before and after,
     * centered.
     */
    @Override
    public DPPosPrinterService printSeperateLine() {
        if(mPrintOutPut != null) {
            printText("\n" + PhonePrinterUtils.getPlaceHolderBySize(getCharCountOneLine(PrintTextSize.NORMAL), '-') + "\n", PrintTextSize.NORMAL,PrintAlignment.MIDDLE);        
        }    
        return this;
    }    

    /**
     * Any size other than LARGE gets the normal width; a null size makes the switch throw
     * NullPointerException.
     */
    @Override
    public int getCharCountOneLine(PrintTextSize textSize) {
        switch(textSize) {
            case LARGE:
                return largeSize;
            default:
                return normalSize;
        }
    }

    @Override
    public DPPosPrinterService feedPaper(int lineNum) {
        if(mPrintOutPut != null) {
            try {
                PhonePrinterUtils.feedPaper(mPrintOutPut, lineNum);
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;
    }
    
    @Override
    public DPPosPrinterService cutPaper() {
        if(mPrintOutPut != null) {
            try {
                PhonePrinterUtils.cutPaper(mPrintOutPut);
            } catch (IOException e) {
                sendCallBackFailed();
                e.printStackTrace();
            }
        }
        return this;        
    }

    @Override
    public int getTextLength(String text) {
        // Null or empty text measures 0; for example, a three-character string with one non-letter
        // measures 4.
        if(TextUtils.isEmpty(text)) {
            return 0;
        }
        char[] c = text.toCharArray();
        int len = 0;
        // non-letter characters take two columns
        for (int i = 0; i < c.length; i++) {
            len ++;
            if (!PhonePrinterUtils.isLetter(c[i])) {
                len ++;
            }
        }
        return len;
    }

    /**
     * The callback is only stored here; this class never invokes it itself.
     */
    @Override
    public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack) {
        mPrintCallback = callBack;
        return this;
    }    
    
    @Override
    public DPPosPrintCallback getPrintCallBack() {
        return mPrintCallback;
    }    

    /**
     * Each content call writes immediately, so nothing is queued for this method to send.
     */
    @Override
    public DPPosPrinterService submitPrint() {
        return this;
    }

    /**
     * Only a job whose socket was created waits and closes. checkForWait sleeps at least 3
     * seconds, scaled by the bytes written, before the close, and a further 2-second sleep follows
     * it. Any exception here also marks the job as failed.
     */
    @Override
    public boolean endPrint() {
        if(mClientSocket != null) {
            if(mPrintOutPut != null) {
                mPrintOutPut.checkForWait();
            }
            try {
                mClientSocket.close();
                Thread.sleep(2000);
            } catch (Exception e) {
                sendCallBackFailed();
                e.printStackTrace();
            }        
        }
        return bSuccess;
    }
    
    /**
     * Records the failure only; no callback runs here, and the pool's task listener reports it
     * based on endPrint's result.
     */
    private void sendCallBackFailed() {
        bSuccess = false;
    }

    /**
     * Nothing to release, since endPrint closes the socket for each job.
     */
    @Override
    public DPPosPrinterService releasePrinter() {
        return this;
    }
}
