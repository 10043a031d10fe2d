package com.dianping.picassocontroller.debug;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Live-load client of the Picasso debug server: a web socket to the server named by the token
 * (host or host:port), which pushes the scripts being edited as JSON messages (layoutFileName,
 * content, projectName). Logs and errors go back to the server as messages of a type
 * (0 log/exception, 2 connection).
 */
public class LiveLoadOldClient {

    private static final String TAG = "LiveLoadOldClient";
    private static final LiveLoadOldClient INSTANCE = new LiveLoadOldClient();

    private final PublishSubject<JSONObject> liveLoadSubject = PublishSubject.create();
    private final OkHttpClient client = new OkHttpClient();
    private String token;
    private WebSocket webSocket;
    private boolean running;

    public static LiveLoadOldClient instance() {
        return INSTANCE;
    }

    public synchronized void setToken(String token) {
        if (!TextUtils.equals(this.token, token)) {
            stop();
        }
        this.token = token;
    }

    public synchronized boolean running() {
        return running;
    }

    /** Connects to the server of the token; does nothing without a token or while connected. */
    public synchronized void start() {
        if (running || TextUtils.isEmpty(token)) {
            return;
        }
        String url = token.startsWith("ws://") || token.startsWith("wss://") ? token : "ws://" + token;
        running = true;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sendMessage("newconnection", 2);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    liveLoadSubject.onNext(new JSONObject(text));
                } catch (JSONException e) {
                    Log.w(TAG, "not a live-load message: " + text);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "live load failed", t);
                closed(webSocket);
            }
        });
    }

    private synchronized void closed(WebSocket socket) {
        if (webSocket == socket) {
            webSocket = null;
            running = false;
        }
    }

    public synchronized void stop() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        running = false;
    }

    /** The scripts the server pushes. */
    public Observable<JSONObject> liveLoadSignal() {
        return liveLoadSubject;
    }

    public synchronized void sendMessage(String message, int type) {
        if (webSocket == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("content", message);
        } catch (JSONException e) {
            return;
        }
        webSocket.send(json.toString());
    }
}
