/*
 * Exposes the IdleShark network stack through the RemoteNetworkService interface. Each call
 * converts the RemoteRequest with RemoteUtil, runs it on the shared IdleSharkService, and converts
 * the Response (and, for callbacks, the Request) back into remote types. A single instance is
 * built lazily, and only while the global IdleShark switch is on.
 */
package dianping.com.idleshark;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;
import com.dianping.nvnetwork.Response;

import dianping.com.remoteshark.RemoteNetworkService;
import dianping.com.remoteshark.RemoteRequest;
import dianping.com.remoteshark.RemoteRequestHandler;
import dianping.com.remoteshark.RemoteResponse;

import rx.Observable;
import rx.functions.Func1;

public class IdleShark implements RemoteNetworkService{
    private static volatile IdleShark instance;
    /**
     * Static, but assigned only by the private constructor, so it stays null until the first
     * instance is created.
     */
    private static IdleSharkService service;

    private IdleShark(Context context){
        service = new IdleSharkService( context);
    }

    public static IdleShark instance(Context context){
        // Returns null whenever the switch is off, even if an instance already exists, so every
        // caller must handle null.
        if (!NVGlobalConfig.instance().isEnableIdleShark()) {
            return null;
        }
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (IdleShark.class) {
                if (instance == null) {
                    instance = new IdleShark( context);
                }
            }
        }
        return instance;
    }

    @Override
    public RemoteResponse execSync(RemoteRequest request) {
        Response response = service.execSync(RemoteUtil.trans(request));
        return RemoteUtil.trans(response);
    }

    @Override
    public void exec(final RemoteRequest request, final RemoteRequestHandler handler) {
        // Wraps the caller's handler so that each callback gets both the request and the response
        // converted back into remote types.
        service.exec(RemoteUtil.trans(request), new RequestHandler() {
            @Override
            public void onRequestFinish(Request req, Response resp) {
                handler.onRequestFinish(RemoteUtil.trans(req),RemoteUtil.trans(resp));
            }

            @Override
            public void onRequestFailed(Request req, Response resp) {
                handler.onRequestFailed(RemoteUtil.trans(req),RemoteUtil.trans(resp));
            }
        });
    }

    @Override
    public void abort(RemoteRequest req) {
        service.abort(RemoteUtil.trans(req));
    }

    @Override
    public Observable<RemoteResponse> exec(RemoteRequest req){
        // flatMap wraps each converted response in a one-item Observable, so the stream emits the
        // same number of items as the service's stream.
        return service.exec(RemoteUtil.trans(req)).flatMap(new Func1<Response, Observable<RemoteResponse>>() {
            @Override
            public Observable<RemoteResponse> call(Response response) {
                return Observable.just(RemoteUtil.trans(response));
            }
        });
    }

}
