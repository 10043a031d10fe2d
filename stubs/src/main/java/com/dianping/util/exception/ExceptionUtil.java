// Stand-in for the vendor util library's exception helper: prints a throwable with its stack trace.
package com.dianping.util.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    /**
     * The throwable as printStackTrace writes it, causes included.
     */
    public static String throwable2string(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
