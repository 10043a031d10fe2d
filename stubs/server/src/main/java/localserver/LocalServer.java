// The local server: a small replacement for the app's business API, run in-process by the start and the tests.
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on a free loopback port. The app's network layer redirects its requests here (the mock
 * redirect keeps the path and names the original host in the MKOriginHost header), so requests are
 * routed by path alone. Each endpoint computes its answer from the seeded {@link State} and the
 * request; business answers are archives written with the app's own {@link DPObject}.
 */
public class LocalServer {

    /** One endpoint: the answer to a request. */
    public interface Endpoint {
        Answer handle(Call call) throws Exception;
    }

    /** A request as the endpoints see it: path, headers and the query and form parameters. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Call(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }
    }

    /**
     * The token that a request carries: the mapi header, else a web page's token cookie, else the
     * edper that the older account screens send before the app has stored their account.
     */
    static String token(Call call) {
        String token = call.headers.get("pragma-token");
        if (token == null && call.headers.get("cookie") != null) {
            for (String cookie : call.headers.get("cookie").split(";\\s*")) {
                if (cookie.startsWith("token=")) {
                    token = cookie.substring(6);
                }
            }
        }
        return token == null || token.isEmpty() ? call.param("edper") : token;
    }

    /**
     * Whether the endpoint answers without a signed-in account: the sign-in API, the exchange of its
     * token (loginbyedper, registerbyepassport), the start's config and ad, the unbinding of a push
     * token from the account that signs out, the device's push servers and id, files served by
     * address (pictures, scripts), the debug link's registration, and the older sign-in screens'
     * sign-in, codes, retrieval, cities and shop search.
     */
    static boolean isOpen(String path) {
        return path.matches("/(bizapi|bizverify|findaccount|splash|upload|download|sharkpush|dppush|unionid|feed/pic|picasso|mock)/.*")
                || path.equals("/mapi/picasso/queryjs.bin")
                || path.matches("/mapi/(loginbyedper|registerbyepassport)\\.mp|/mapi/dpwedmer/(wedmerappconfig|getsplashscreen|unbindpushtoken)\\.bin")
                || path.matches("/mapi/(login|getuserinfo|loginbytoken|sendverifycode|checkverifycode|queryaccountbymobile|sendpwdmsg"
                        + "|sendverifycodebyaccount|checkverifycodesendpwd|queryaccountshopinfo|querycitylist|searchshop)\\.mp");
    }

    /** An HTTP status, a content type and a body. */
    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer archive(DPObject object) {
            return new Answer(200, "application/binary", object.toByteArray());
        }

        /** An archived array of objects: 'A', the count, then each object. */
        public static Answer archive(List<DPObject> objects) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = objects.size();
            out.write('A');
            out.write(n >>> 24);
            out.write(n >>> 16);
            out.write(n >>> 8);
            out.write(n);
            for (DPObject object : objects) {
                byte[] bytes = object.toByteArray();
                out.write(bytes, 0, bytes.length);
            }
            return new Answer(200, "application/binary", out.toByteArray());
        }

        /** A business error: status 400 (401 when the sign-in is refused) with a SimpleMsg archive that the app shows. */
        public static Answer error(int statusCode, String title, String content) {
            DPObject msg = new DPObject("SimpleMsg").edit()
                    .putString("Title", title)
                    .putString("Content", content)
                    .putInt("StatusCode", statusCode)
                    .generate();
            return new Answer(statusCode == 401 ? 401 : 400, "application/binary", msg.toByteArray());
        }

        public static Answer json(int status, String json) {
            return new Answer(status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final State state;
    private HttpServer server;
    /** The requests being served, and when the last one was answered. */
    private final java.util.concurrent.atomic.AtomicInteger serving = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswered;
    private final java.util.concurrent.atomic.AtomicLong answered = new java.util.concurrent.atomic.AtomicLong();

    public LocalServer(State state) {
        this.state = state;
        BusinessApi.register(this, state);
        SignInApi.register(this, state);
        HomeApi.register(this, state);
        OrderApi.register(this, state);
        CaseApi.register(this, state);
        MessageApi.register(this, state);
        ChatApi.register(this, state);
        AccountApi.register(this, state);
        TuanApi.register(this, state);
        BillApi.register(this, state);
        WebApi.register(this, state);
        PushApi.register(this, state);
        PicassoApi.register(this, state);
    }

    /** A server over a fresh copy of the seed data. */
    public static LocalServer seeded() {
        return new LocalServer(State.seed());
    }

    public State state() {
        return state;
    }

    /** The sales side moves the settle-in claim of the account (its shopAccountId) to the stage; it is pushed to the app. */
    public void claimStage(String shopAccountId, int stage) {
        synchronized (state) {
            HomeApi.claimStage(state, shopAccountId, stage);
        }
    }

    /** A customer of the shop writes to it; the message is pushed to the app. */
    public void customerWrites(String shopId, String userId, String text) throws IOException {
        synchronized (state) {
            ChatApi.customerWrites(state, shopId, userId, text);
        }
    }

    /** Serves the path with the endpoint, and gives back the one that served it before, if any. */
    public Endpoint register(String path, Endpoint endpoint) {
        return endpoints.put(path, endpoint);
    }

    public LocalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The base URL, http://127.0.0.1:PORT, that the app's mock redirect is pointed at. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /**
     * Whether an app's request is being served, or one was answered within the last milliseconds;
     * the push stand-ins' polls for queued pushes don't count.
     */
    public boolean busy(long quietMillis) {
        return serving.get() > 0 || System.currentTimeMillis() - lastAnswered < quietMillis;
    }

    /** How many of the app's requests have been answered. */
    public long answered() {
        return answered.get();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sharkpush/read") || path.equals("/dppush/poll")) {
            answer(exchange);
            return;
        }
        serving.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastAnswered = System.currentTimeMillis();
            answered.incrementAndGet();
            serving.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    readAll(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            String type = call.headers.get("content-type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
            }
            Endpoint endpoint = endpoints.get(call.path);
            if (endpoint == null && call.path.startsWith("/art/")) {
                answer = art(call.path);
            } else if (endpoint == null) {
                answer = new Answer(404, "text/plain", ("no endpoint " + call.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (state) {
                    // A business endpoint serves the account that the request's token names.
                    JsonObject account = state.account("accessToken", token(call));
                    if (account != null && call.headers.containsKey("pragma-dpid")) {
                        state.devices.put(call.headers.get("pragma-dpid"), account.get("shopAccountId").getAsString());
                    }
                    if (account == null && !isOpen(call.path)) {
                        answer = Answer.error(401, "登录失效", "登录已失效，请重新登录");
                    } else {
                        state.use(account);
                        try {
                            answer = endpoint.handle(call);
                        } finally {
                            state.use(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /**
     * A seeded picture, which the seeds name by its path under /art/: a plain placeholder of one
     * solid circle, in a colour of its own.
     */
    private static Answer art(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(Math.floorMod(path.hashCode(), 360) / 360f, 0.6f, 0.85f));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
