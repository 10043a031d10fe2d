/*
 * Sends each request either straight through a default HTTP service or, when a tunnel service
 * exists, through an observable built by OnSubscribeWithFailover from both services. Before
 * dispatch, a request that has a body but no Content-Type header gets one added. On the tunnel
 * path, each emitted response is logged as JSON and reported to the monitor service with its
 * status, tunnel, body length and elapsed time.
 */
package dianping.com.idleshark.net;

import android.content.Context;

import com.dianping.networklog.ProcessUtils;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import dianping.com.idleshark.encrypt.tool.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class IdleFailoverService implements RxHttpService {
    private RxDefaultHttpService httpService = new RxDefaultHttpService();
    private RxIdelTunnelService idleTunnelService;

    public IdleFailoverService(Context context) {
        boolean isMain = ProcessUtils.isMainProcess(context);
        // The tunnel service is only built in the main process or when multi-process support is
        // on; otherwise it stays null and exec uses plain HTTP.
        if (idleTunnelService == null && (isMain || NVGlobal.multiProcessSupport())) {
            idleTunnelService = new RxIdelTunnelService(context);
        }
    }

    /**
     * Compares keys case-insensitively and returns true at the first match; a null or empty map
     * gives false.
     */
    private boolean mapContainsKeyIgnoreCase(Map<String, String> map, String key) {
        if (map != null) {
            Iterator iterator = map.entrySet().iterator();
            Map.Entry entry;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                entry = (Map.Entry) iterator.next();
            } while (!((String) entry.getKey()).equalsIgnoreCase(key));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Observable<Response> exec(final Request req) {
        final long start = System.currentTimeMillis();

        try {
            // In debug builds the AssertionError is an Error, not an Exception, so the catch below
            // does not swallow it; in other builds the form-encoded type is set instead.
            if (req.input() != null && (req.headers() == null || !this.mapContainsKeyIgnoreCase(req.headers(), "Content-Type"))) {
                if (NVGlobal.debug()) {
                    Log.e("IdleFailoverService:request body is not empty and must be set http header Content-Type");
                    throw new AssertionError("request body is not empty and must be set http header Content-Type");
                }

                req.addHeaders("Content-Type", "application/x-www-form-urlencoded");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (idleTunnelService == null) {
            return this.httpService.exec(req);
        } else {
            // doOnNext only observes each response for reporting and passes it on unchanged.
            return Observable.create(new OnSubscribeWithFailover(req, this.httpService, idleTunnelService)).doOnNext(new Action1<Response>() {

                @Override
                public void call(Response res) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status", res.statusCode());
                        if (res.headers() != null) {
                            json.put("headers", res.headers().toString());
                        }

                        json.put("tunnel", res.tunnel());
                        json.put("source", res.source);
                        Log.e("IdleFailoverService :" + json.toString());
                        String command = "idle_" + NVGlobal.monitorService().getCommand(req.url());
                        int bodyLength = res.result() == null ? 0 : res.result().length;
                        // Time from exec to this response, for example start 1000 and now 1350
                        // gives 350 ms.
                        int duration = (int) (System.currentTimeMillis() - start);
                        NVGlobal.monitorService().pv4(0L, command, 0, res.tunnel, res.statusCode(), 0, bodyLength, duration, res.ip, json.toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
