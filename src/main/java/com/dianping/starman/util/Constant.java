/*
 * Shared constants: task result codes, where 200 is success and the negative values name failure
 * causes, plus the HTTP status codes and header names used by the network code.
 */
package com.dianping.starman.util;

public class Constant {

    /**
     * Every failure code here is negative, so within this set a value below zero marks a failed
     * task.
     */
    public static class DownloadTaskStatusCode {
        public static final int SUCCESS = 200;
        public static final int MUST_WIFI_FAIL = -100;
        public static final int USER_CANCEL_FAIL = -101;
        public static final int TASK_TIMEOUT_FAIl = -102;
        public static final int NET_REQUEST_FAIL = -103;
        public static final int RE_DOWNLOAD_CANCEL_FAIL = -104;
        public static final int CERT_PATH_INVALID_FAIL = -105;
        public static final int REQUEST_SOCKET_TIMEOUT_FAIL = -106;
    }

    public static class Network {
        public static final int NETWORK_STATUS = 200;
        /**
         * HTTP Partial Content. DownloadResponseConnected requires this status together with a
         * Content-Range header before a response counts as resumable.
         */
        public static final int BREAK_STATUS = 206;
        public static final int PERMANENT_REDIRECT = 301;
        public static final int TEMPORARY_REDIRECT = 302;
        public static final String IF_MATCH_HEADER = "If-Match";
        public static final String RANGE_KEY_HEADER = "Range";
        /**
         * Prefix of an HTTP Range header value, to be followed by the byte range.
         */
        public static final String BYTE_KEY_HEADER = "bytes=";
        public static final String REDIRECT_URL_HEADER = "Location";
        public static final String ETAG_HEADER = "etag";
        public static final String CONTENT_LENGTH_HEADER = "Content-Length";
        public static final String BREAK_HEADER = "Content-Range";

    }
}
