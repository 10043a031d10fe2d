// The local server's sign-in API endpoints (the JSON that the sign-in SDK parses).
package localserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Account sign-in, token refresh and sign-out. Answers are {"data": ...} on success and
 * {"error": {"code", "message"}} on failure; the seeded account and password sign in, others are
 * refused with code 1001.
 */
final class SignInApi {

    private SignInApi() {
    }

    static void register(LocalServer server, State state) {
        server.register("/bizapi/loginv3", call -> {
            JsonObject account = state.account();
            if (!account.get("login").getAsString().equals(call.param("login"))
                    || !account.get("password").getAsString().equals(call.param("password"))) {
                return error(1001, "账号或密码错误");
            }
            return data(user(account));
        });
        server.register("/bizapi/refreshtoken", call -> {
            JsonObject account = state.account();
            String refresh = call.param("refresh_token");
            if (refresh == null || !account.has("refreshToken") || !refresh.equals(account.get("refreshToken").getAsString())) {
                return error(1018, "登录已过期，请重新登录");
            }
            return data(user(account));
        });
        server.register("/bizapi/logout", call -> {
            state.account().remove("accessToken");
            state.account().remove("refreshToken");
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return data(result);
        });
    }

    /** The account as the SDK's User, with fresh tokens kept in the state. */
    private static JsonObject user(JsonObject account) {
        account.addProperty("accessToken", UUID.randomUUID().toString());
        account.addProperty("refreshToken", UUID.randomUUID().toString());
        JsonObject user = new JsonObject();
        user.addProperty("bizacctid", account.get("shopAccountId").getAsInt());
        user.addProperty("part_type", 0);
        user.addProperty("login", account.get("login").getAsString());
        user.addProperty("name", account.get("name").getAsString());
        user.addProperty("isweakpassword", 0);
        user.addProperty("access_token", account.get("accessToken").getAsString());
        user.addProperty("refresh_token", account.get("refreshToken").getAsString());
        user.addProperty("expire_in", 7 * 24 * 3600);
        user.addProperty("refresh_in", 30 * 24 * 3600);
        return user;
    }

    private static LocalServer.Answer data(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return LocalServer.Answer.json(200, body.toString());
    }

    private static LocalServer.Answer error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return LocalServer.Answer.json(200, body.toString());
    }
}
