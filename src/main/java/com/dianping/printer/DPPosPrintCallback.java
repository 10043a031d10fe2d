/*
 * Callback told whether a submitted print job succeeded or failed.
 */
package com.dianping.printer;

public interface DPPosPrintCallback {
                
    void onPrintSuccess(String printName);
    
    void onPrintFailed(String printName);
    
}
