// Stand-in for the Titans adapter's set-up: holds the app's performer and the user-agent mark of the web container.
package com.dianping.titansadapter;

public class TitansWebManager {
    private static IJSBPerformer sJSBPerformer;
    private static String sUa = "TitansNoX";

    public static void setJSBPerformer(IJSBPerformer performer) {
        sJSBPerformer = performer;
    }

    public static IJSBPerformer getJSBPerformer() {
        return sJSBPerformer;
    }

    /**
     * The mark the container adds to the WebView user agent, with app name and version once
     * TitansX is set up.
     */
    public static String ua() {
        return sUa;
    }

    public static void initialTitansx(String requestFieldName, String appName, String version, IJSBPerformer performer) {
        sJSBPerformer = performer;
        sUa = "TitansX/" + appName + "/" + version;
    }
}
