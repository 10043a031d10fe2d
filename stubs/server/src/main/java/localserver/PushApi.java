// The local server's endpoints for push registration, the push servers, remote logs and app updates.
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The endpoints of push registration, remote logs and app updates, each computing its answer from
 * the state and the request; and the two push servers. The long-connection push server
 * (/sharkpush/...) speaks the push tunnel's frames, [6][type][body], and hands each open session the
 * "sharkPushes" queued for the account that its device signs in as. The push service's server
 * (/dppush/...) gives a device its token and hands it the "pushMessages" queued for the account
 * that its token is reported for.
 */
final class PushApi {

    private PushApi() {
    }

    static void register(LocalServer server, State state) {
        // The signed-in account keeps the device's push token; a token is kept once.
        server.register("/mapi/dpwedmer/recordpushtoken.bin", call -> {
            String token = call.param("pushtoken");
            if (token == null || token.isEmpty()) {
                return LocalServer.Answer.error(400, "提示", "缺少推送token");
            }
            String account = state.account().get("shopAccountId").getAsString();
            // The token leaves whichever account had it.
            state.use(null);
            for (JsonObject item : state.where("pushTokens", "pushToken", token)) {
                state.remove("pushTokens", item);
            }
            JsonObject item = new JsonObject();
            item.addProperty("pushToken", token);
            item.addProperty("shopAccountId", account);
            state.add("pushTokens", item);
            return ok();
        });

        // The token leaves the account; edper names the account that signs out.
        server.register("/mapi/dpwedmer/unbindpushtoken.bin", call -> {
            String token = call.param("pushtoken");
            if (token == null || call.param("edper") == null) {
                return LocalServer.Answer.error(400, "提示", "参数错误");
            }
            JsonObject account = state.account("accessToken", call.param("edper"));
            if (account != null) {
                // Only that account's, whichever account the request's own token names.
                state.use(account);
                for (JsonObject item : state.where("pushTokens", "pushToken", token)) {
                    state.remove("pushTokens", item);
                }
            }
            return ok();
        });

        // The device id service (OneId): an id made from the device's ids; the long connection logs
        // in with it.
        server.register("/unionid/oneid", call -> {
            JsonObject device = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("unionId", Integer.toHexString((device.has("uuid") ? device.get("uuid").getAsString() : "")
                    .concat(device.has("androidId") ? device.get("androidId").getAsString() : "").hashCode()));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return LocalServer.Answer.json(200, answer.toString());
        });

        // The long-connection push server: a session opens, writes frames and reads the frames held
        // for it. A login (1) gets the token (2), a command registration (3) its result (4), a
        // heartbeat (7) its answer (8); once logged in, a session reads each queued push (5).
        Map<String, TunnelSession> sessions = new HashMap<>();
        server.register("/sharkpush/open", call -> {
            String id = String.valueOf(sessions.size() + 1);
            sessions.put(id, new TunnelSession());
            return new LocalServer.Answer(200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
        });
        server.register("/sharkpush/write", call -> {
            TunnelSession session = sessions.get(call.param("session"));
            if (session == null || call.body.length < 2) {
                return new LocalServer.Answer(404, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject frame = call.body.length > 2
                    ? JsonParser.parseString(new String(call.body, 2, call.body.length - 2, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("s", 0);
            if (call.body[1] == 1) {
                session.token = frame.has("t") ? frame.get("t").getAsString() : "sp" + System.nanoTime();
                session.device = frame.has("u") ? frame.get("u").getAsString() : "";
                reply.addProperty("t", session.token);
                reply.addProperty("h", 30);
                reply.addProperty("o", 30);
                session.frame((byte) 2, reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (call.body[1] == 3) {
                JsonObject commands = new JsonObject();
                for (String cmd : frame.get("c").getAsString().split("\\|")) {
                    commands.addProperty(cmd, 0);
                }
                reply.add("i", frame.get("i"));
                reply.add("c", commands);
                session.frame((byte) 4, reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (call.body[1] == 7) {
                session.frame((byte) 8, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new LocalServer.Answer(200, "application/octet-stream", new byte[0]);
        });
        server.register("/sharkpush/read", call -> {
            TunnelSession session = sessions.get(call.param("session"));
            if (session == null) {
                return new LocalServer.Answer(404, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
            }
            for (JsonObject push : state.where("sharkPushes", "shopAccountId", state.devices.get(session.device))) {
                long msgId = push.get("msgId").getAsLong();
                if (session.token != null && msgId > session.delivered) {
                    session.delivered = msgId;
                    session.push(msgId, push.get("cmd").getAsString(), push.get("content").getAsString());
                }
            }
            byte[] frames = session.frames.toByteArray();
            session.frames.reset();
            return new LocalServer.Answer(200, "application/octet-stream", frames);
        });

        // The push service's server: a device registers (keeping its token, or getting a new one)
        // and then asks for the messages after the last one it has.
        server.register("/dppush/register", call -> {
            String token = call.param("token");
            if (token == null || token.isEmpty()) {
                token = "dp" + System.nanoTime();
            }
            if (state.where("pushDevices", "token", token).isEmpty()) {
                JsonObject device = new JsonObject();
                device.addProperty("token", token);
                state.add("pushDevices", device);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return LocalServer.Answer.json(200, answer.toString());
        });
        server.register("/dppush/poll", call -> {
            String token = String.valueOf(call.param("token"));
            if (state.where("pushDevices", "token", token).isEmpty()) {
                return LocalServer.Answer.json(404, "{}");
            }
            long after = Long.parseLong(call.params.getOrDefault("after", "0"));
            JsonArray messages = new JsonArray();
            for (JsonObject bound : state.where("pushTokens", "pushToken", token)) {
                for (JsonObject message : state.where("pushMessages", "shopAccountId", bound.get("shopAccountId").getAsString())) {
                    if (message.get("id").getAsLong() > after) {
                        messages.add(message);
                    }
                }
            }
            return LocalServer.Answer.json(200, messages.toString());
        });

        // Each seeded update package, at /download/<file>: its bytes are made from its version,
        // so its md5 is the same on every run.
        for (JsonObject apk : state.list("apks")) {
            server.register("/download/" + apk.get("file").getAsString(), call -> new LocalServer.Answer(200,
                    "application/vnd.android.package-archive", apkBytes(apk)));
        }
    }

    /** The bytes of an update package: its version line repeated to its size. */
    static byte[] apkBytes(JsonObject apk) {
        byte[] line = ("wedmer " + apk.get("versionName").getAsString() + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[apk.get("size").getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = line[i % line.length];
        }
        return bytes;
    }

    /** Queues a push of the command for the long connections of the account's devices; its content is a JSON text. */
    static void sharkPush(State state, String shopAccountId, String cmd, JsonObject content) {
        JsonObject push = new JsonObject();
        push.addProperty("msgId", nextId(state, "sharkPushes", "msgId"));
        push.addProperty("shopAccountId", shopAccountId);
        push.addProperty("cmd", cmd);
        push.addProperty("content", content.toString());
        state.add("sharkPushes", push);
    }

    /** Queues a push service message for the devices whose token is reported for the account. */
    static void pushMessage(State state, String shopAccountId, JsonObject message) {
        JsonObject item = new JsonObject();
        long id = nextId(state, "pushMessages", "id");
        message.addProperty("pushmsgid", "m" + id);
        item.addProperty("id", id);
        item.addProperty("shopAccountId", shopAccountId);
        item.add("message", message);
        state.add("pushMessages", item);
    }

    /**
     * A customer's new chat message: the chat's push (WedCityToneApp) and a pass-through message
     * that opens the chat, shown as the chat banner (module 17001).
     */
    static void chatMessage(State state, JsonObject user, JsonObject message) throws IOException {
        String shopName = state.shopName(user.get("shopId").getAsString(), "");
        String owner = state.where("shops", "shopId", user.get("shopId").getAsString()).get(0).get("shopAccountId").getAsString();
        JsonObject push = new JsonObject();
        push.add("msgID", message.get("messageId"));
        push.add("userID", user.get("userId"));
        push.add("userName", user.get("userName"));
        push.add("userLogo", user.get("userFace"));
        push.add("shopID", user.get("shopId"));
        push.addProperty("shopName", shopName);
        // The shop's name is whole, its branch included, as in the chat list's rows.
        push.addProperty("shopBranchName", "");
        push.add("MsgContentType", message.get("type"));
        push.add("MsgContent", message.get("message"));
        push.add("msgFormatTime", message.get("time"));
        push.addProperty("messageRead", 1);
        push.addProperty("msgStatus", 0);
        sharkPush(state, owner, "WedCityToneApp", push);

        JsonObject extra = new JsonObject();
        extra.addProperty("module", "17001");
        extra.add("userName", user.get("userName"));
        extra.add("userLogo", user.get("userFace"));
        extra.addProperty("shopName", shopName);
        JsonObject note = new JsonObject();
        note.add("title", user.get("userName"));
        note.add("content", message.get("message"));
        note.addProperty("url", "dpwedmer://chatdetaillist?userId=" + user.get("userId").getAsString()
                + "&shopId=" + user.get("shopId").getAsString() + "&shopName=" + URLEncoder.encode(shopName, "UTF-8")
                + "&userName=" + URLEncoder.encode(user.get("userName").getAsString(), "UTF-8")
                + "&chatType=" + user.get("chatType").getAsString());
        note.addProperty("passthrough", 1);
        note.add("extra", extra);
        pushMessage(state, owner, note);
    }

    /** An id above the list's last one and the clock, so that ids differ between runs. */
    private static long nextId(State state, String list, String field) {
        long id = System.currentTimeMillis();
        for (JsonObject item : state.list(list)) {
            id = Math.max(id, item.get(field).getAsLong() + 1);
        }
        return id;
    }

    /** An open long connection: the token it logged in with and the frames held for it. */
    private static final class TunnelSession {
        String token;
        /** The device's id (its dpid), which the login names. */
        String device;
        long delivered;
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();

        void frame(byte type, byte[] body) {
            byte[] length = ByteBuffer.allocate(4).putInt(body.length + 2).array();
            frames.write(length, 0, 4);
            frames.write(6);
            frames.write(type);
            frames.write(body, 0, body.length);
        }

        /**
         * A push frame: the token's 16-bit hash, the message id, the command, 16 bytes kept empty,
         * the content's length and the content, and no user.
         */
        void push(long msgId, String cmd, String content) {
            byte[] cmdBytes = cmd.getBytes(StandardCharsets.UTF_8);
            byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
            int hash = token.hashCode();
            frame((byte) 5, ByteBuffer.allocate(2 + 8 + 1 + cmdBytes.length + 16 + 2 + contentBytes.length + 1)
                    .putShort((short) (hash ^ (hash >>> 16)))
                    .putLong(msgId)
                    .put((byte) cmdBytes.length)
                    .put(cmdBytes)
                    .put(new byte[16])
                    .putShort((short) contentBytes.length)
                    .put(contentBytes)
                    .put((byte) 0)
                    .array());
        }
    }

    private static LocalServer.Answer ok() {
        return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                .putInt("StatusCode", 200)
                .putString("Title", "提示")
                .putString("Content", "成功")
                .generate());
    }
}
