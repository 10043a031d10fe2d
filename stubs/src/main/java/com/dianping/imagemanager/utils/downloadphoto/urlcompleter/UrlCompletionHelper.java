// Stand-in for the image CDN's url completion (which appends size and format to CDN picture urls):
// urls are used as given.
package com.dianping.imagemanager.utils.downloadphoto.urlcompleter;

public class UrlCompletionHelper {

    public static String completeUrl(String url, int maxWidth, int maxHeight) {
        return url;
    }
}
