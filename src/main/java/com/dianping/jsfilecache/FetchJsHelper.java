/*
 * Routes JavaScript fetch requests to a fetcher chosen by the URI scheme: "key" goes to
 * ClientFetchJs, "http" and "https" go to HttpFetchJs, and callers can add or replace schemes with
 * registerHelper. The instance also stores the application context, which isDebug reads to check
 * whether the app is debuggable. There is a single shared instance, created through a holder
 * class. The two client abort methods only act on the fetcher registered under "key".
 */
package com.dianping.jsfilecache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.jsfilecache.impl.ClientFetchJs;
import com.dianping.jsfilecache.impl.HttpFetchJs;
import com.dianping.jsfilecache.interfaces.IFetchJs;

import java.util.HashMap;

public class FetchJsHelper {
    private Context context;
    /**
     * Maps a scheme to its fetcher. Lookups use HashMap key equality on uri.getScheme(), so "HTTP"
     * does not match "http". Registering a scheme again replaces its earlier fetcher.
     */
    private HashMap<String, IFetchJs> helpers = new HashMap<String, IFetchJs>();

    private FetchJsHelper() {
        helpers.put("key", ClientFetchJs.getInstance());
        helpers.put("http", HttpFetchJs.getInstance());
        helpers.put("https", HttpFetchJs.getInstance());
    }

    public static FetchJsHelper getInstance() {
        return FetchJsHelperInner.fetchJsHelper;
    }

    public void registerHelper(String scheme, IFetchJs fetchJsHelper) {
        if (helpers != null) {
            helpers.put(scheme, fetchJsHelper);
        }
    }

    /**
     * Returns null when the uri is null or its scheme has no fetcher. For "key" the result is also
     * null, because ClientFetchJs.fetchJsSync always returns null.
     */
    public String fetchJsSync(Uri uri) {
        String result = null;
        if (uri != null) {
            IFetchJs fetchJs = helpers.get(uri.getScheme());
            if (fetchJs != null) {
                result = fetchJs.fetchJsSync(uri);
            }
        }
        return result;
    }

    /**
     * Reports failures through callBack.error instead of throwing; if callBack is null the method
     * just returns.
     */
    public void fetchJsAsync(final Uri uri, final FetchCallBack callBack) {
        if (uri == null) {
            if (callBack != null) {
                callBack.error("The uri is null");
            }
            return;
        }
        IFetchJs fetchJs = helpers.get(uri.getScheme());
        if (fetchJs == null) {
            if (callBack != null) {
                callBack.error("This scheme fetch helper is null, you should register IFetch for this scheme");
            }
            return;
        }
        fetchJs.fetchJsAsync(uri, callBack);
    }

    public void setContext(Context context) {
        // Only the first non-null context is kept; later calls are ignored. Storing the
        // application context means the passed-in component is not retained.
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * If setContext was never called, context is null, the resulting exception is caught and
     * printed, and false is returned.
     */
    public boolean isDebug() {
        boolean debug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debug;
    }

    public void clientAbort(FetchCallBack callBack) {
        // Abort requests go only to the fetcher registered under "key", so fetches routed to other
        // schemes are not cancelled here.
        IFetchJs fetchJs = helpers.get("key");
        if (fetchJs != null) {
            fetchJs.abort(callBack);
        }
    }

    public void clientAbortAll() {
        IFetchJs fetchJs = helpers.get("key");
        if (fetchJs != null) {
            fetchJs.abortAll();
        }
    }

    /**
     * The instance is created the first time getInstance touches this holder class, under the
     * JVM's class-initialization locking.
     */
    static class FetchJsHelperInner {
        static FetchJsHelper fetchJsHelper = new FetchJsHelper();
    }
}
