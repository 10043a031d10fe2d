/*
 * IFetchJs singleton whose methods do nothing. fetchJsSync returns null, and fetchJsAsync never
 * calls its callback, so a caller waiting on it gets no result or error. FetchJsHelper's
 * constructor does not register it for any scheme.
 */
package com.dianping.jsfilecache.impl;

import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.interfaces.IFetchJs;

public class MapiFetchJs implements IFetchJs {

    private MapiFetchJs() {

    }

    static class MapiFetchJsInnerClass {
        static MapiFetchJs mapiFetchJs = new MapiFetchJs();
    }

    public static MapiFetchJs getInstance() {
        return MapiFetchJsInnerClass.mapiFetchJs;
    }

    @Override
    public String fetchJsSync(Uri uri) {
        return null;
    }

    @Override
    public void fetchJsAsync(Uri uri, FetchCallBack callBack) {

    }

    @Override
    public void abort(FetchCallBack callBack) {

    }

    @Override
    public void abortAll() {

    }
}
