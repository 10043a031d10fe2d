/*
 * Tracks in-flight API requests against their handlers so they can be aborted. addRequest aborts
 * and replaces any handler already registered for an equal request. removeRequest aborts one
 * request and drops it. onDestroy aborts every tracked request and then empties the map. The
 * handlers in this package call removeRequest when their request finishes or fails.
 */
package com.dianping.mvp;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseModel implements IModel{
    /**
     * Keyed by the request's equals and hashCode, so at most one handler is tracked for equal
     * requests.
     */
    ConcurrentHashMap<MApiRequest,RequestHandler> requestMap = new ConcurrentHashMap<>();

    public void removeRequest(MApiRequest request){
        if(requestMap.containsKey(request)){
            MerBaseApplication.instance().mapiService().abort(request,requestMap.remove(request),true);
        }
    }
    public void addRequest(MApiRequest request,RequestHandler handler){
        if(requestMap.containsKey(request)){
            MerBaseApplication.instance().mapiService().abort(request,requestMap.get(request),true);
            requestMap.remove(request);
        }
        requestMap.put(request,handler);
    }
    public ConcurrentHashMap<MApiRequest,RequestHandler> getMap(){
        return requestMap;
    }

    @Override
    public void onDestroy() {
        if (requestMap.size() > 0) {
            // Every entry is aborted before the map is cleared, so nothing tracked is dropped
            // without an abort call.
            for (Map.Entry<MApiRequest, RequestHandler> entry : getMap().entrySet()) {
                MerBaseApplication.instance().mapiService().abort(entry.getKey(), entry.getValue(), true);
            }
        }
        requestMap.clear();
    }
}
