/*
 * A process-wide, lazily created log buffer plus a string-keyed info map, both reached through
 * getLogManager. Entries and stack traces go into a size-limited buffer that is reset rather than
 * trimmed. clearLog empties both stores.
 */
package com.dianping.video.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class LogManager {
    private static LogManager mLogManager;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed it from each creating one.
     */
    public static LogManager getLogManager() {
        if (mLogManager == null) {
            synchronized (LogManager.class) {
                if (mLogManager == null) {
                    mLogManager = new LogManager();
                }
            }
        }
        return mLogManager;
    }

    private LogManager() {
    }

    private StringBuffer mLog = new StringBuffer();
    private static final int mCapacity = 4000;

    /**
     * Once the buffer passes 4000 characters, the next entry starts a new buffer and all earlier
     * text is dropped. A null buffer after clearLog is handled the same way. Each entry is
     * preceded by a newline.
     */
    public void addLog(String string) {
        if (mLog == null||mLog.length()>mCapacity) {
            mLog = new StringBuffer();
        }
        mLog.append("\n");
        mLog.append(string);
    }

    public void addLog(Throwable throwable) {
        addLog(getStackTraceAsString(throwable));
    }

    /**
     * Returns null after clearLog until the next addLog.
     */
    public String getLog() {
        return mLog != null ? mLog.toString() : null;
    }

    public void clearLog() {
        mLog = null;
        mInfos.clear();
    }

    /**
     * The buffer is read before the writers are closed; closing a StringWriter does not clear it.
     */
    private String getStackTraceAsString(Throwable e) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        StringBuffer error = ((StringWriter) writer).getBuffer();
        try {
            printWriter.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return error.toString();
    }

    public final static String ENCODER_CONFIG_INFO = "encoderConfigInfo";
    public final static String DECODER_CONFIG_INFO = "decoderConfigInfo";

    private Map<String, String> mInfos = new HashMap<String, String>();

    public void putInfo(String key, String info) {
        mInfos.put(key, info);
    }

    public String getInfo(String key) {
        return mInfos.get(key);
    }
}
