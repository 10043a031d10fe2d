/*
 * Holds process-wide static settings that choose the file-service hosts, plus the endpoint paths
 * appended to them. setEnvironment and setAppId change shared state that is read on every URL
 * build, so a later call redirects all subsequent requests. getServerApiUrl joins the
 * environment's server host to a path. getUploadApiUrl does the same with an upload host that also
 * depends on the app ID.
 */
package com.sankuai.xm.file.proxy;

public class FileServerConfig {

    /**
     * env config
     */
    public static final String SERVER_API_HOST_DEVELOP = "http://pan-base.dev.filehub.example";
    public static final String SERVER_API_HOST_STAGING = "http://api.st.filehub.example/pan/base";
    public static final String SERVER_API_HOST_RELEASE = "https://api.filehub.example/pan/base";

    public static final String UPLOAD_API_HOST_DEVELOP = "http://pan-ul.dev.filehub.example";
    public static final String UPLOAD_API_HOST_STAGING = "http://api.st.filehub.example/pan/ul";
    public static final String UPLOAD_API_HOST_RELEASE = "https://api.filehub.example/pan/ul";

    public static final String UPLOAD_API_HOST_XS_DEVELOP = "http://api.dev.filehub.example/xs";
    public static final String UPLOAD_API_HOST_XS_STAGING = "http://api.st.filehub.example/xs";
    public static final String UPLOAD_API_HOST_XS_RELEASE = "https://api.filehub.example/xs";

    /**
     * Most paths below start with this prefix. The upload paths spell out "/7" themselves and the
     * report path has no prefix, so changing this does not move them.
     */
    public static final String SERVER_API_VERSION = "/7";

    /**
     * Starts as develop. It must be non-null, because switching on a null String throws
     * NullPointerException in both host getters.
     */
    private static String sEnv = "develop";

    /**
     * Only the value 1 selects the first upload host family. Any other ID, such as 2, selects the
     * xs hosts.
     */
    private static int sAppId = 1;

    public static void setEnvironment(String environment) {
        sEnv = environment;
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static String getServerApiHost() {
        // Matching is exact and case-sensitive. Any other name, such as "Release" or "prod", falls
        // back to the staging host.
        String api_host = SERVER_API_HOST_STAGING;
        switch (sEnv) {
            case "develop":
                api_host = SERVER_API_HOST_DEVELOP;
                break;
            case "staging":
                api_host = SERVER_API_HOST_STAGING;
                break;
            case "release":
                api_host = SERVER_API_HOST_RELEASE;
                break;
            default:
                break;
        }
        return api_host;
    }

    public static String getUploadApiHost() {
        String api_host = UPLOAD_API_HOST_STAGING;
        switch (sEnv) {
            case "develop":
                // Example: with environment release and app ID 2, the method returns
                // UPLOAD_API_HOST_XS_RELEASE; with app ID 1 it returns UPLOAD_API_HOST_RELEASE.
                api_host = (sAppId == 1) ? UPLOAD_API_HOST_DEVELOP : UPLOAD_API_HOST_XS_DEVELOP;
                break;
            case "staging":
                api_host = (sAppId == 1) ? UPLOAD_API_HOST_STAGING : UPLOAD_API_HOST_XS_STAGING;
                break;
            case "release":
                api_host = (sAppId == 1) ? UPLOAD_API_HOST_RELEASE : UPLOAD_API_HOST_XS_RELEASE;
                break;
            default:
                // An unknown environment falls back to staging, as getServerApiHost does, but is
                // still split by app ID.
                api_host = (sAppId == 1) ? UPLOAD_API_HOST_STAGING : UPLOAD_API_HOST_XS_STAGING;
                break;
        }
        return api_host;
    }

    public static String getServerApiUrl(String uri) {
        return getServerApiHost() + uri;
    }

    /**
     * Example with the default settings: getUploadApiUrl(SERVER_API_UPLOAD_MULTI_INIT) yields
     * UPLOAD_API_HOST_DEVELOP followed by "/7/ul/multi/init.json".
     */
    public static String getUploadApiUrl(String uri) {
        return getUploadApiHost() + uri;
    }

    /**
     * Core
     */
    // swift
    public final static String SERVER_API_SWIFT_DOWNLOAD_TEMPURL = SERVER_API_VERSION + "/swift/download_tempurl.json";
    // storage
    public final static String SERVER_API_STORAGE_RHINO_SINGLE_CREATE = SERVER_API_VERSION + "/storage/create.json";
    public final static String SERVER_API_STORAGE_RHINO_PART_CREATE = SERVER_API_VERSION + "/storage/multi/create.json";
    public final static String SERVER_API_STORAGE_PATH_INFO = SERVER_API_VERSION + "/storage/path_info.json";
    // apps
    public final static String SERVER_API_UPLOAD_APPS_SINGLE_IMAGE = SERVER_API_VERSION + "/apps/open/image/create.json";
    public final static String SERVER_API_UPLOAD_APPS_SINGLE_FILE = SERVER_API_VERSION + "/apps/open/file/create.json";
    public final static String SERVER_API_UPLOAD_APPS_PART_IMAGE = SERVER_API_VERSION + "/apps/open/multi/image/create.json";
    public final static String SERVER_API_UPLOAD_APPS_PART_FILE = SERVER_API_VERSION + "/apps/open/multi/file/create.json";
    // link
    public final static String SERVER_API_SHARE_PATH_INFO = SERVER_API_VERSION + "/link/path_info.json";
    public final static String SERVER_API_SHARE_DOWNLOAD_TEMPURL = SERVER_API_VERSION + "/link/download_tempurl.json";
    public final static String SERVER_API_SHARE_FILE_SAVE = SERVER_API_VERSION + "/link/transfer.json";
    // upload report
    public final static String SERVER_API_UPLOAD_REPORT = "/file/upload.json";
    // im
    public final static String SERVER_API_IM_SINGLE_IMAGE_CREATE = SERVER_API_VERSION + "/im/image/create.json";
    public final static String SERVER_API_IM_SINGLE_FILE_CREATE = SERVER_API_VERSION + "/im/file/create.json";
    public final static String SERVER_API_IM_SINGLE_VIDEO_CREATE = SERVER_API_VERSION + "/im/minivideo/create.json";
    public final static String SERVER_API_IM_SINGLE_AUDIO_CREATE = SERVER_API_VERSION + "/im/audio/create.json";
    public final static String SERVER_API_IM_FILE_SAVE = SERVER_API_VERSION + "/im/files/transfer.json";
    public final static String SERVER_API_IM_FILE_COPY = SERVER_API_VERSION + "/im/files/copy.json";
    public final static String SERVER_API_IM_PART_FILE_CREATE = SERVER_API_VERSION + "/im/multi/file/create.json";

    /**
     * Upload
     */
    public final static String SERVER_API_UPLOAD_MULTI_INIT = "/7/ul/multi/init.json";
    /**
     * MULTI_INIT is joined to the upload host by executeSwiftContentInit, not to the server host.
     */
    public final static String SERVER_API_UPLOAD_BLOCK_UPLOAD = "/7/ul/part/upload.json";

}
