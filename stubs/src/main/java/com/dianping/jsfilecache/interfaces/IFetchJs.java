// Stand-in for the JS file cache library's fetcher contract: gets a script's text for a URI of one scheme.
package com.dianping.jsfilecache.interfaces;

import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;

public interface IFetchJs {

    String fetchJsSync(Uri uri);

    void fetchJsAsync(Uri uri, FetchCallBack callBack);

    void abort(FetchCallBack callBack);

    void abortAll();
}
