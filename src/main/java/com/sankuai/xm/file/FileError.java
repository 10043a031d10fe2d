/*
 * Integer error codes for file transfer: 0 means success, and 11001 to 11016 cover failures in
 * download, upload, local file checks and MD5 calculation. getMessage turns a code into readable
 * text.
 */
package com.sankuai.xm.file;

public final class FileError {
    /**
     * Success is 0 while every failure code is positive, so callers can test errCode != ERROR_OK.
     */
    public static final int ERROR_OK = 0;
    public static final int ERROR_GET_DOWNLOAD_URL_FAIL = 11001;
    public static final int ERROR_DOWNLOAD_FILE_FAIL = 11002;
    public static final int ERROR_FINISH_DOWNLOAD_FAIL = 11003;
    public static final int ERROR_REMOVE_CACHE_FAIL = 11004;
    public static final int ERROR_CHECK_FILE_LENGTH_FAIL = 11005;
    public static final int ERROR_DIVIDE_UPLOAD_BLOCK_FAIL = 11006;
    public static final int ERROR_GENERATE_UPLOAD_MANIFEST_FAIL = 11007;
    public static final int ERROR_GET_UPLOAD_TEMP_URL_FAIL = 11008;
    public static final int ERROR_UPLOAD_BLOCK_FAIL = 11009;
    public static final int ERROR_CREATE_FILE_FAIL = 11010;
    public static final int ERROR_LOCAL_FILE_NOT_EXIST = 11011;
    public static final int ERROR_LOCAL_FILE_SIZE_IS_ZERO = 11012;
    public static final int ERROR_SERVER_FILE_NOT_EXIST = 11013;
    public static final int ERROR_CALC_MD5_FAILED = 11014;
    public static final int ERROR_UPLOAD_SINGLE_FILE_FAILED = 11015;
    /**
     * A new code needs a matching case in getMessage, or it falls through to the default text.
     */
    public static final int ERROR_UPLOAD_PART_INIT_FAILED = 11016;

    /**
     * Maps each failure code from 11001 to 11016 to its own fixed message, some in Chinese and
     * some in English.
     */
    public static String getMessage(int errCode) {
        switch (errCode) {
            case ERROR_DOWNLOAD_FILE_FAIL:
                return "文件下载失败";
            case ERROR_GET_DOWNLOAD_URL_FAIL:
                return "获取下载URL失败";
            case ERROR_FINISH_DOWNLOAD_FAIL:
                return "Finish Download Fail";
            case ERROR_REMOVE_CACHE_FAIL:
                return "Remove Cache Fail";
            case ERROR_CHECK_FILE_LENGTH_FAIL:
                return "Check File Length Fail";
            case ERROR_DIVIDE_UPLOAD_BLOCK_FAIL:
                return "Divide Upload Url Failed";
            case ERROR_GENERATE_UPLOAD_MANIFEST_FAIL:
                return "Generate Upload Manifest Failed";
            case ERROR_GET_UPLOAD_TEMP_URL_FAIL:
                return "Get Upload Temp Url Failed";
            case ERROR_UPLOAD_BLOCK_FAIL:
                return "Upload Block Failed";
            case ERROR_CREATE_FILE_FAIL:
                return "创建文件失败";
            case ERROR_LOCAL_FILE_NOT_EXIST:
                return "本地文件不存在";
            case ERROR_LOCAL_FILE_SIZE_IS_ZERO:
                return "The File Size Is Zero";
            case ERROR_SERVER_FILE_NOT_EXIST:
                return "服务端文件不存在";
            case ERROR_CALC_MD5_FAILED:
                return "Calculate File MD5 Failed";
            case ERROR_UPLOAD_SINGLE_FILE_FAILED:
                return "小文件上传失败";
            case ERROR_UPLOAD_PART_INIT_FAILED:
                return "初始化大文件失败";
            // Every other value gets this default text, ERROR_OK included since it has no case, so
            // the result is never null.
            default:
                return "No IMError";
        }
    }
}
