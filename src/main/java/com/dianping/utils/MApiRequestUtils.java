/*
 * Builds mapi GET and POST requests and submits each one, with its handler, to the application's
 * mapi service through a new MApiRequestManager made for that call. Each method returns the
 * request it submitted. The owner overloads take the same path and do not use owner.
 */
package com.dianping.utils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.mapi.MApiRequestManager;

public class MApiRequestUtils{

    private MApiRequestUtils() {
    }

    public static MApiRequest mapiGet(String url,RequestHandler<MApiRequest, MApiResponse> handler,CacheType defaultCacheType){
        // BasicMApiRequest builds the request with the given cache type, and the manager below
        // sends it.
        MApiRequest req = BasicMApiRequest.mapiGet(url, defaultCacheType);
        // A fresh manager per call, so this class keeps no state between requests.
        MApiRequestManager mMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
        mMApiRequestManager.addRequest(req,handler);
        return req;
    }
    public static MApiRequest mapiPost(String url,FullRequestHandle<MApiRequest, MApiResponse> handler,String ... forms){
        // forms is a varargs array passed unchanged to BasicMApiRequest.mapiPost.
        MApiRequest req = BasicMApiRequest.mapiPost(url, forms);
        MApiRequestManager mMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
        mMApiRequestManager.addRequest(req,handler);
        return req;
    }

    /**
     * Like {@link #mapiGet(String, RequestHandler, CacheType)}; owner is the object that sends
     * the request (an activity, view or service) and takes no part in it.
     */
    public static MApiRequest mapiGet(Object owner, String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType defaultCacheType) {
        return mapiGet(url, handler, defaultCacheType);
    }

    /**
     * A POST is never cached, so defaultCacheType is not used; owner as for the GET.
     */
    public static MApiRequest mapiPost(Object owner, String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType defaultCacheType, String... forms) {
        // Same body as the first mapiPost, but it accepts a plain RequestHandler instead of a
        // FullRequestHandle.
        MApiRequest req = BasicMApiRequest.mapiPost(url, forms);
        MApiRequestManager mMApiRequestManager = new MApiRequestManager(MerBaseApplication.instance().mapiService());
        mMApiRequestManager.addRequest(req, handler);
        return req;
    }
}
