// The local server's sign-in API endpoints (the JSON that the sign-in SDK parses).
package localserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Account sign-in, token refresh and sign-out. Answers are {"data": ...} on success and
 * {"error": {"code", "message"}} on failure; the seeded account and password sign in, others are
 * refused with code 1001. An account flagged "smsVerify" must also give the SMS code sent to its
 * mobile (error 2002 asks for it). The mobile login signs in the account bound to the mobile in
 * merchantAccounts. SMS codes are kept per mobile in "signInSmsCodes" and used once. A forgotten
 * password is reset only for a login whose SMS code was verified ("passwordResets", used once).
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
            if (account.has("smsVerify") && account.get("smsVerify").getAsBoolean()) {
                String mobile = mobile(state);
                if (!"1".equals(call.param("sms_verify"))) {
                    JsonObject body = new JsonObject();
                    JsonObject error = new JsonObject();
                    error.addProperty("code", 2002);
                    error.addProperty("message", "请进行短信验证");
                    error.addProperty("mask_mobile", mask(mobile));
                    body.add("error", error);
                    return LocalServer.Answer.json(200, body.toString());
                }
                if (!useCode(state, mobile, call.param("sms_code"))) {
                    return error(2006, "验证码错误");
                }
            }
            return data(user(account));
        });
        // The SMS code confirming an account login, sent to the account's mobile.
        server.register("/bizverify/sendAccountSmsCode", call -> {
            if (!state.account().get("login").getAsString().equals(call.param("login"))) {
                return error(1001, "账号不存在");
            }
            return sendCode(state, mobile(state));
        });
        // Forgotten password, by account: the code goes to the account's mobile, whose masked
        // number the screen shows; the verified code allows one reset of the password.
        server.register("/bizverify/sendAccountSmsV2", call -> {
            if (!state.account().get("login").getAsString().equals(call.param("login"))) {
                return error(1001, "账号不存在");
            }
            return sendCode(state, mobile(state));
        });
        server.register("/findaccount/maskmobileV2", call -> {
            if (!state.account().get("login").getAsString().equals(call.param("login"))) {
                return error(1001, "账号不存在");
            }
            JsonObject phone = new JsonObject();
            phone.addProperty("maskMobile", mask(mobile(state)));
            return data(phone);
        });
        server.register("/bizverify/verifyAccountSmsCode", call -> {
            String login = call.param("login");
            if (!state.account().get("login").getAsString().equals(login) || !useCode(state, mobile(state), call.param("sms_code"))) {
                return error(2006, "验证码错误");
            }
            JsonObject reset = new JsonObject();
            reset.addProperty("login", login);
            state.add("passwordResets", reset);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return data(result);
        });
        server.register("/findaccount/resetpassword", call -> {
            List<JsonObject> resets = state.where("passwordResets", "login", String.valueOf(call.param("login")));
            String password = call.param("newpassword");
            if (resets.isEmpty() || password == null || password.isEmpty()) {
                return error(2005, "验证已失效，请重新验证手机号");
            }
            state.remove("passwordResets", resets.get(0));
            state.account().addProperty("password", password);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return data(result);
        });
        // Changing the password of the signed-in account (the SDK's forced change of a weak
        // password): the token and the old password must match.
        server.register("/bizapi/resetpassword", call -> {
            JsonObject account = state.account();
            String token = call.param("bizlogintoken");
            if (token == null || !account.has("accessToken") || !token.equals(account.get("accessToken").getAsString())) {
                return error(1018, "登录已过期，请重新登录");
            }
            String password = call.param("newpassword");
            if (!account.get("password").getAsString().equals(call.param("oldpassword")) || password == null || password.isEmpty()) {
                return error(1001, "原密码错误");
            }
            account.addProperty("password", password);
            account.remove("weakPassword");
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return data(result);
        });
        server.register("/bizverify/sendMobileLoginSms", call -> {
            String mobile = call.param("mobile");
            if (mobile == null || state.where("merchantAccounts", "mobile", mobile).isEmpty()) {
                return error(1007, "该手机号未绑定账号");
            }
            return sendCode(state, mobile);
        });
        server.register("/bizapi/mobileloginv3", call -> {
            String mobile = call.param("mobile");
            if (!useCode(state, mobile, call.param("sms_code"))) {
                return error(2006, "验证码错误");
            }
            JsonObject account = state.account();
            List<JsonObject> bound = state.where("merchantAccounts", "mobile", mobile);
            if (bound.isEmpty() || !bound.get(0).get("shopAccountId").getAsString().equals(account.get("shopAccountId").getAsString())) {
                return error(1007, "该手机号未绑定账号");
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

    /** The mobile bound to the signed-in account in merchantAccounts. */
    private static String mobile(State state) {
        return state.where("merchantAccounts", "shopAccountId", state.account().get("shopAccountId").getAsString())
                .get(0).get("mobile").getAsString();
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** A new six-digit code for the mobile, replacing its earlier one. */
    private static LocalServer.Answer sendCode(State state, String mobile) {
        for (JsonObject old : state.where("signInSmsCodes", "mobile", mobile)) {
            state.remove("signInSmsCodes", old);
        }
        JsonObject code = new JsonObject();
        code.addProperty("mobile", mobile);
        code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
        state.add("signInSmsCodes", code);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        return data(result);
    }

    /** Whether the code is the one sent to the mobile; a matching code is used up. */
    private static boolean useCode(State state, String mobile, String code) {
        for (JsonObject sent : state.where("signInSmsCodes", "mobile", String.valueOf(mobile))) {
            if (sent.get("code").getAsString().equals(code)) {
                return state.remove("signInSmsCodes", sent);
            }
        }
        return false;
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
        user.addProperty("isweakpassword", account.has("weakPassword") && account.get("weakPassword").getAsBoolean() ? 1 : 0);
        user.addProperty("access_token", account.get("accessToken").getAsString());
        user.addProperty("refresh_token", account.get("refreshToken").getAsString());
        user.addProperty("expire_in", 7 * 24 * 3600);
        // The SDK refreshes between refresh_in and expire_in.
        user.addProperty("refresh_in", 6 * 24 * 3600);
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
