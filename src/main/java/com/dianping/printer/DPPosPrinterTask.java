/*
 * Supplies one print job's callback and writes that job's content onto a given printer service.
 */
package com.dianping.printer;

public interface DPPosPrinterTask {

    DPPosPrintCallback createCallBack();
    
    DPPosPrinterService createPrinterTask(DPPosPrinterService printService);    
}
