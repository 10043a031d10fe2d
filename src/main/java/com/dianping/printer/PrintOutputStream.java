/*
 * Wraps an output stream and paces writes by sleeping, counting the bytes written since the last
 * wait.
 */
package com.dianping.printer;

import java.io.IOException;
import java.io.OutputStream;

public class PrintOutputStream {

    private OutputStream mOutPut;
    private int mMaxLen = 0;
    private static final long WRITE_TIME = 1000000000;
    
    public PrintOutputStream(OutputStream out){
        this.mOutPut = out;
        mMaxLen = 0;
    }
    
    /**
     * A write of more than 4000 bytes that finishes within one second sleeps for the rest of that
     * second, but at least 500 ms. For example, a 5000-byte write taking 200 ms sleeps 800 ms,
     * while one taking 960 ms computes 40 and sleeps 500.
     */
    public void write(byte[] bytes) throws IOException {
        mMaxLen += bytes.length;
        Long start = System.nanoTime();
        mOutPut.write(bytes);
        Long end = System.nanoTime();
        if(bytes.length > 4000 && end - start < WRITE_TIME) {
            try {                
                long sleepTime = (WRITE_TIME - (end - start))/(1000*1000);
                if(sleepTime <= 50) {
                    sleepTime = 500;                    
                } 
                Thread.sleep(sleepTime);                
            } catch (InterruptedException e) {
                e.printStackTrace();
            }            
        }
    }
    
    public void write(byte b) throws IOException {
        mMaxLen ++;
        mOutPut.write(b);        
    }
    
    /**
     * Sleeps one second per full 4800 bytes counted (integer division), with a minimum of 3
     * seconds, then resets the count; 20000 bytes gives 4000 ms and 12000 bytes gives 3000 ms.
     */
    public void checkForWait() {
        long len = mMaxLen / 4800 * (1000);
        if(len < 3000) {
            len = 3000;
        }
        try {
            Thread.sleep(len);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mMaxLen = 0;
    }
}
