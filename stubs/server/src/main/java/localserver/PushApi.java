// The local server's endpoints for push registration, remote logs and app updates.
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The endpoints of push registration, remote logs and app updates, each computing its answer from
 * the state and the request.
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
            for (JsonObject item : state.where("pushTokens", "pushToken", token)) {
                state.remove("pushTokens", item);
            }
            return ok();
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

    private static LocalServer.Answer ok() {
        return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                .putInt("StatusCode", 200)
                .putString("Title", "提示")
                .putString("Content", "成功")
                .generate());
    }
}
