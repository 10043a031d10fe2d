package com.dianping.base.push.pushservice.log;

/**
 * Entry point of the push log.
 */
public class NetWorkLog {

    /**
     * Uploads the log file of the given day ("yyyy-MM-dd").
     *
     * @param encryptKey    not used by the push log
     * @param uploadNetwork the network types the upload may run on, comma separated ("wifi,4g")
     */
    public static void send(String date, String encryptKey, String uploadNetwork) {
        NetworkLogCenter.newInstance().send(date, encryptKey, uploadNetwork);
    }
}
