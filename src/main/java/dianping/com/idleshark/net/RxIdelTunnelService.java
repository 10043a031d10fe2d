/*
 * Carries HTTP-style requests over a tunnel and hands results back through RxJava. exec returns a
 * lazy Observable; each subscription converts the Request into a TunnelRequest (new id, method,
 * url, zip flag, JSON headers, buffered body) and passes it to send with a MySession that holds
 * the subscriber. createSession attaches the TunnelRequest to that same MySession. dispatchDone
 * turns the tunnel result into a Response, and MySession.post then delivers it or aborts the
 * request. All scheduled work runs on one static HandlerThread shared by every instance. The
 * constructor gives the inherited socketSecureManager a secure cache, device info and a key-event
 * listener.
 */
package dianping.com.idleshark.net;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.tunnel.Encrypt.AndroidCacheSecureInfo;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.TunnelUtils;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.UtilTool;

import dianping.com.idleshark.encrypt.Encrypt.SocketSecureManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 闲时tcp TaskService
 */

class RxIdelTunnelService extends IdleTunnel implements RxHttpService {

    /**
     * 使用一个公用线程做callback
     */
    static private Handler handler;

    static {
        // Runs once per class load, so one thread and one Handler serve every instance;
        // scheduleRun and unscheduleRun post to and remove from this single queue, so scheduled
        // tasks run one at a time off the main thread.
        HandlerThread ht = new HandlerThread("idle_tunnel_handler");
        ht.start();
        handler = new Handler(ht.getLooper());
    }
    /**
     * Holds the application context rather than the caller's ctx, so this long-lived object keeps
     * no shorter-lived context; it is used for connectivity checks and the secure cache.
     */
    private final Context mContext;

    private final NetworkInfoHelper networkInfo;
    private final IdleIPListManager fetchIPListManager;
    /**
     * Network type seen at the previous send; -1 means nothing has been sent yet, so the first
     * send only records the type.
     */
    private int lastSendNetwork = -1;

    public RxIdelTunnelService(Context ctx){
        networkInfo = new NetworkInfoHelper(ctx);
        fetchIPListManager = IdleIPListManager.newInstance(ctx);
        mContext = ctx.getApplicationContext();

        // cacheSecureInfo is final, so it must be assigned here; the secure manager receives it
        // before device info and the listener are set.
        cacheSecureInfo = new AndroidCacheSecureInfo(mContext);
        socketSecureManager.setCacheSecureInfo(cacheSecureInfo);
        inflateDeviceInfo(ctx);
        // Both key events are reported to the monitor, with 200 on success and -145 (create) or
        // -146 (sign) on failure.
        socketSecureManager.addOnSocketSecureManagerEventLisenter(new SocketSecureManager.OnSocketSecureManagerEventLisenter() {
            @Override
            public void onCreateB2KeyInfoEvent(boolean isSuccess, String errorMsg,
                                               int timeConsuming) {
                NVGlobal.monitorService().pv3(
                        0,
                        "idle_tunnel_encrypt",
                        0,
                        1,
                        isSuccess ? 200 : -145,
                        0, 0, timeConsuming, errorMsg
                );
                if (isSuccess) {
                    log("encrypt > callback : get encrypt success");
                    //把执行队列丢到当前队列
                    scheduleRun(new Runnable() {
                        @Override
                        public void run() {
                            handlerEncryptSuccess();
                        }
                    }, 1);
                } else {
                    log("encrypt > callback : get encrypt failure");
                }
            }

            @Override
            public void onSignB2KeyEvent(boolean isSuccess, String errorMsg, int timeConsuming) {
                NVGlobal.monitorService().pv3(
                        0,
                        "idle_tunnel_encrypt_sign",
                        0,
                        1,
                        isSuccess ? 200 : -146,
                        0, 0, timeConsuming, errorMsg
                );
            }
        });

    }

    private final AndroidCacheSecureInfo cacheSecureInfo;

    /**
     * Resolution is height*width in pixels, so a screen 1920 high and 1080 wide gives "1920*1080";
     * a null context, missing display metrics or a failed ANDROID_ID lookup leaves that piece as
     * an empty string.
     */
    private void inflateDeviceInfo(Context mContext) {
        String realModel = Build.MODEL;
        String realOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        String resolution = "";
        String realBundleId = "";
        if (mContext != null) {
            if (mContext.getResources() != null) {
                if (mContext.getResources().getDisplayMetrics() == null) {
                    resolution = "";
                } else {
                    resolution = mContext.getResources().getDisplayMetrics().heightPixels + "*" + mContext.getResources().getDisplayMetrics().widthPixels;
                }
            }
            ContentResolver tempResolver = mContext.getContentResolver();
            if (tempResolver != null) {
                try {
                    realBundleId = Settings.Secure.getString(tempResolver, "android_id");
                } catch (Exception e) {
                    e.printStackTrace();
                    realBundleId = "";
                }
            }
        }

        socketSecureManager.setDeviceInfo(realModel, realOSVersion, realBundleId, resolution);
    }

    @Override
    public Observable<Response> exec(final Request req) {
        // Nothing is sent until subscription, and each subscription builds a fresh TunnelRequest
        // with its own id and session, so subscribing twice sends twice. If the subscriber has
        // already unsubscribed, it gets no callback and only the debug-only status 400 event is
        // recorded.
        Observable<Response> observable = Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                //在连接之前检查subscriber，如果已经被unSubscribe，没必要继续连接
                if (!subscriber.isUnsubscribed()) {
                    TunnelRequest tr = createRequest(req);

                    MySession session = new MySession(req, subscriber);
                    send(tr, defaultClientTimeout(), session);
                } else {
                    unsubscribed(400);
                }
            }
        });
        return observable;
    }

    private TunnelRequest createRequest(Request req) {
        InputStream input = req.input();
        HashMap<String, String> reqHeaders = req.headers();

        TunnelRequest r = new TunnelRequest();
        r.id = TunnelUtils.generateHttpRequestId();
        r.method = req.method();
        r.url = req.url();
        r.zip = req.zip();

        if (NVGlobal.debug()) {
            req.addHeaders("MKTunnelType", "tcp");
        }
        // Without a header map, r.headers is left unset; if put throws partway, copying stops and
        // the partly filled object is still used.
        if (reqHeaders != null) {
            JSONObject headers = new JSONObject();
            try {
                for (Map.Entry<String, String> e : reqHeaders.entrySet()) {
                    headers.put(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            r.headers = headers;
        }

        // An oversized body is still sent; only a monitor event with status 400 and the request
        // length is recorded.
        r.buffer = transferBody(input);
        if (r.buffer != null && r.buffer.length > NVGlobalConfig.instance().getMaxbodylength() && NVGlobal.monitorService() != null) {
            NVGlobal.monitorService().pv4(0,
                    "idle_tunnel_big_request",
                    networkInfo.getNetworkType(),
                    2,
                    400,
                    r.buffer.length,
                    0,
                    0,
                    null, r.url);
        }

        return r;
    }

    /**
     * Returns the whole stream as bytes, or null when input is null. A read failure is thrown.
     */
    private byte[] transferBody(InputStream input) {
        // Marking with Integer.MAX_VALUE and resetting after the read lets a mark-capable stream
        // be read again later; other streams are left drained. available() only sizes the first
        // buffer, and 4096 is used when it reports 0 or less.
        byte[] result = null;
        if (input != null) {
            try {
                if (input.markSupported()) {
                    input.mark(Integer.MAX_VALUE);
                }
                int size = input.available();
                if (size <= 0) {
                    size = 1024 * 4;
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
                byte[] buf = new byte[1024 * 4];
                for (int len = 0; (len = input.read(buf)) != -1; ) {
                    bos.write(buf, 0, len);
                }
                if (input.markSupported()) {
                    input.reset();
                }
                result = bos.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    @Override
    protected boolean isNetworkConnected() {
        return NetworkInfoHelper.isNetworkConnected(mContext);
    }

    @Override
    protected void handlerFailConnect(FetchIPListManager.IPServersModel model) {
        fetchIPListManager.handlerFail2Connect(model);
    }

    @Override
    public void send(TunnelRequest req, int timeout, Object info) {
        // The encryption flag is set before super.send so the request goes out with it.
        isNeedEncript(req);
        super.send(req, timeout, info);
        // The network type is compared after super.send returns. For example, a first send stores
        // the Wi-Fi type in place of -1 without clearing anything; a later send on a mobile type
        // calls clearConnections(true) and stores the new type.
        int net = networkInfo.getNetworkType();
        if (net != lastSendNetwork) {
            // 切网之后强制关链接
            if (lastSendNetwork != -1) {
                clearConnections(true);
            }
            lastSendNetwork = net;
        }
    }

    //https请求需要加密
    private void isNeedEncript(TunnelRequest req) {
        // Only https URLs set isNeedEncrypt; other URLs keep whatever value the field already had.
        if (UtilTool.isHttps(req.url)) {
            req.isNeedEncrypt = true;
        }
    }


    @Override
    protected FetchIPListManager.IPServersModel getServers() {
        // Returns null only when there is no manager; a model whose ipList is null is not returned
        // but thrown as IllegalArgumentException.
        if (fetchIPListManager == null) {
            return null;
        }
        FetchIPListManager.IPServersModel model = fetchIPListManager.getTunnelIPList();
        if (model.ipList == null) {
            throw new IllegalArgumentException("you must init server addresses first!!");
        }
        return model;
    }

    @Override
    public Session createSession(TunnelRequest req, Object info) {
        // info must be the MySession that exec passed to send, or the cast throws
        // ClassCastException. The same object is returned, now carrying the TunnelRequest whose id
        // post uses to abort.
        MySession s = (MySession) info;
        s.request = req;
        return s;
    }

    @Override
    public void scheduleRun(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    @Override
    public void unscheduleRun(Runnable r) {
        handler.removeCallbacks(r);
    }

    @Override
    public void dispatchDone(Session s) {
        dispatchSessionResult(s);
    }


    /**
     * The remote IP is read from the session's socket only when a connection exists; otherwise ip
     * stays null. Only a response with a status above 0 is success. A missing response becomes
     * status -150 with error "null", while a status of 0 or less is converted as is. Both paths
     * tag source and ip and go through post.
     */
    private void dispatchSessionResult(Session s) {
        MySession ms = (MySession) s;
        String remote_ip = null;
        if (s.connection != null) {
            //获取当前连接的ip

            SocketAddress addr = s.connection.getSocket().getRemoteSocketAddress();
            if (addr instanceof InetSocketAddress) {
                remote_ip = ((InetSocketAddress) addr).getAddress().getHostAddress();
            }
        }

        if (ms.resp != null && ms.resp.statusCode > 0) {
            // Large responses are still delivered; the event records status 200, the body length
            // and the elapsed time since ms.startTime.
            if (ms.resp.body != null && ms.resp.body.length > NVGlobalConfig.instance().getMaxbodylength() && NVGlobal.monitorService() != null) {
                NVGlobal.monitorService().pv4(0,
                        "idle_tunnel_big_request",
                        networkInfo.getNetworkType(),
                        2,
                        200,
                        0,
                        ms.resp.body.length,
                        (int) (timestamp() - ms.startTime), null, ms.request.url);
            }
            Response succResp = transferResponse(ms.resp);
            // SOURCE_TUNNEL marks responses that came through this tunnel.
            succResp.source = Response.SOURCE_TUNNEL;
            succResp.ip = remote_ip;
            ms.post(succResp);
        } else {
            Response failResp = ms.resp == null ? new Response.Builder().statusCode(-150).error("null").build()
                    : transferResponse(ms.resp);
            failResp.source = Response.SOURCE_TUNNEL;
            failResp.ip = remote_ip;

            ms.post(failResp);
        }
    }

    @Override
    public boolean loggable() {
        return true;
    }

    @Override
    public void log(String log) {
        Log.d("IdleTunnel", log);
    }

    /**
     * optString turns non-string header values into their string form. Success and error both
     * follow statusCode > 0: 200 gives success with a null error, while -1 gives failure with
     * error "error".
     */
    protected Response transferResponse(TunnelResponse resp) {
        HashMap<String, String> headers = null;
        if (resp.headers != null) {
            headers = new HashMap<String, String>();
            Iterator<String> itr = resp.headers.keys();
            while (itr.hasNext()) {
                String name = itr.next();
                headers.put(name, resp.headers.optString(name));
            }
        }

        return new Response.Builder().statusCode(resp.statusCode)
                .result(resp.body)
                .headers(headers)
                .error(resp.statusCode > 0 ? null : "error")
                .success(resp.statusCode > 0)
                .build();
    }

    /**
     * Recorded only in debug builds; exec passes 400 when the subscriber left before sending, and
     * post passes 200 when a result arrives after unsubscription.
     */
    private void unsubscribed(int status) {
        //被unsubscribed可能有很多不同的情况，需要单独日志
        if (NVGlobal.debug()) {
            NVGlobal.monitorService().pv3(0, "idle_tunnel_unsubscribed", 0, 1, status, 0, 0, 0, "");
            dianping.com.idleshark.encrypt.tool.Log.d("idle_tunnel_unsubscribed");
        }
    }

    /**
     * Pairs the original Request with its Rx subscriber; the inherited request field is filled by
     * createSession before post reads its id.
     */
    protected class MySession extends Session {
        Request httpReq;
        Subscriber<? super Response> subscriber;

        public MySession(Request httpReq, Subscriber<? super Response> subscriber) {
            this.httpReq = httpReq;
            this.subscriber = subscriber;
        }

        /**
         * 把结果回调给订阅者，已取消订阅时中止请求
         */
        public void post(Response result) {
            // This method calls onNext once and then onCompleted, and never calls onError, so
            // failures reach the subscriber as Responses with a non-positive status. If the
            // subscriber is gone, the tunnel request is aborted by id.
            if (subscriber != null && !subscriber.isUnsubscribed()) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            } else {
                abort(this.request.id);
                unsubscribed(200);
            }
        }

    }
}
