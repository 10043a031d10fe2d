/*
 * Keeps one shared printer service and queues print jobs on the print service. Each submitted job
 * becomes a task that sets the job's callback on the shared printer, opens a connection, writes
 * the content once per configured copy, and finishes with endPrint's result. A listener then turns
 * that task status into the callback's success or failure call.
 */
package com.dianping.printer;

import com.dianping.app.DPApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.printer.common.PhonePrinter;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.utils.PrinterUtils;

public class DPPosPrinterTaskPool {
    
    private static DPPosPrinterService printerService;
        
    /**
     * Creates a PhonePrinter lazily on the first call; the method is synchronized so concurrent
     * first callers share one instance.
     */
    public static synchronized DPPosPrinterService getPrinterService() {
        if(printerService == null) {
            DPApplication.instance();
            printerService = new PhonePrinter();
        }
        return printerService;
    }    
    
    /**
     * Releases and drops the current instance, then builds a fresh one through getPrinterService
     * and initializes it.
     */
    public static void resetPrintService() {
        if(printerService != null) {
            printerService.releasePrinter();
            printerService = null;
        }
        getPrinterService().initPrint(NovaApplication.instance());
    }    
    
    public static void submitPrintTask(final DPPosPrinterTask task, String bizid) {
        
        // When the print switch is off, the job is dropped and no callback runs.
        if(!PrinterUtils.ifPrintSwitcherOn()) {
            return;
        }
        
        AbstractResTask resTask = new AbstractResTask(){
            
            @Override
            public void execute() {
                // This is the copy count; with a count of zero nothing is written, but the
                // connection is still opened and closed.
                int count = PrinterUtils.getPrintCount(NovaApplication.instance().getApplicationContext());
                getPrinterService().setPrintCallBack(task.createCallBack());
                getPrinterService().startPrint();
                for (int i = 0; i < count; ++i) {
                    task.createPrinterTask(getPrinterService()).submitPrint();
                }            
                boolean ret = getPrinterService().endPrint();
                finish(ret ? ResTask.TaskStatus.SUCCESS : ResTask.TaskStatus.FAIL);              
            }
        };   
        resTask.addTaskExeListener(new ResTask.TaskListener(){

            @Override
            public void taskFinish(ResTask task, ResTask.TaskStatus status) {
                DPPosPrintCallback callback = getPrinterService().getPrintCallBack();
                if(callback != null) {
                    if(status == ResTask.TaskStatus.SUCCESS) {
                        callback.onPrintSuccess("success");
                    } else {
                        callback.onPrintFailed("fail");
                    }
                }
            }            
        });
        
        // getService throws NullPointerException unless PrintService.initService has already run.
        PrintService.getService().submitTask(resTask);            
    }        
}
