/*
 * Downloads JavaScript over HTTP or HTTPS by passing the URI string to DownloadUtils.download. The
 * synchronous method runs on the caller's thread. The asynchronous one starts a new thread per
 * call and reports on that thread. Abort calls do nothing, so a started download always runs to
 * the end and then calls back.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;
import com.dianping.jsfilecache.utils.DownloadUtils;

public class HttpFetchJs implements IFetchJs {

    private HttpFetchJs() {

    }

    static class HttpFetchJsInnerClass {
        static HttpFetchJs httpFetchJs = new HttpFetchJs();
    }

    public static HttpFetchJs getInstance() {
        return HttpFetchJsInnerClass.httpFetchJs;
    }

    @Override
    public String fetchJsSync(Uri uri) {
        // Blocks the calling thread for the whole download.
        return DownloadUtils.download(uri.toString());
    }

    @Override
    public void fetchJsAsync(final Uri uri, final FetchCallBack callBack) {
        // Each call starts its own thread. fetch and error are invoked on that background thread,
        // not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = DownloadUtils.download(uri.toString());
                if (callBack != null) {
                    // A null or empty download result is reported as an error.
                    if (TextUtils.isEmpty(result)) {
                        callBack.error("result is null");
                    } else {
                        callBack.fetch(result);
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing, so there is no way to stop a download that has already started.
     */
    @Override
    public void abort(FetchCallBack callBack) {

    }

    @Override
    public void abortAll() {

    }
}
