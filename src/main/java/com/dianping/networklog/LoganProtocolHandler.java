package com.dianping.networklog;

/**
 * The commands of a log writer: init, open a file, write, flush.
 */
interface LoganProtocolHandler {

    void logan_init(String path, String key, int max_file, String encrypt_key16);

    void logan_open(String path);

    void logan_write(int logan_type, String logan_log, long length, long time, String threadName, long logTime, boolean isMainThread, String trId);

    void logan_flush();

    String logan_getUploadKey();

    void logan_setDebug(boolean debug);

    void setOnLoganProtocolStatus(OnLoganProtocolStatus listener);
}
