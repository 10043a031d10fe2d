// Stand-in for the snare crash SDK's report strategy: decides whether a crash is reported.
package com.meituan.snare;

public interface Strategy {

    /**
     * exceptionType: 1 Java, 2 native, 3 ANR.
     */
    boolean needReport(int exceptionType, Thread thread, Throwable th, ExceptionHandler exceptionHandler);
}
