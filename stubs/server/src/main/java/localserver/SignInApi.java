// The local server's sign-in API endpoints (the JSON that the sign-in SDK parses).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Account sign-in, token refresh and sign-out. Answers are {"data": ...} on success and
 * {"error": {"code", "message"}} on failure; an account's login and password sign it in, others are
 * refused with code 1001. After three wrong passwords in a row an account signs in only with the
 * captcha of a picture served for the token of error 2001 ("captchas", used once; 2004 when it is
 * wrong). An account flagged "smsVerify" must also give the SMS code sent to its
 * mobile (error 2002 asks for it). The mobile login signs in the account bound to the mobile.
 * SMS codes are kept per mobile in "signInSmsCodes" and used once. A forgotten
 * password is reset only for a login whose SMS code was verified ("passwordResets", used once).
 */
final class SignInApi {

    private SignInApi() {
    }

    static void register(LocalServer server, State state) {
        server.register("/bizapi/loginv3", call -> {
            JsonObject account = state.account("login", call.param("login"));
            if (account != null && account.has("failedLogins") && account.get("failedLogins").getAsInt() >= 3) {
                List<JsonObject> captchas = state.where("captchas", "token", String.valueOf(call.param("captcha_v_token")));
                if (captchas.isEmpty()) {
                    return captcha(state, 2001, "请输入图片验证码");
                }
                state.remove("captchas", captchas.get(0));
                if (!captchas.get(0).get("code").getAsString().equalsIgnoreCase(call.param("captcha_code"))) {
                    return captcha(state, 2004, "验证码错误");
                }
            }
            if (account == null || !account.get("password").getAsString().equals(call.param("password"))) {
                if (account != null) {
                    account.addProperty("failedLogins", account.has("failedLogins") ? account.get("failedLogins").getAsInt() + 1 : 1);
                }
                return error(1001, "账号或密码错误");
            }
            account.remove("failedLogins");
            if (account.has("smsVerify") && account.get("smsVerify").getAsBoolean()) {
                String mobile = account.get("mobile").getAsString();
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
        server.register("/bizverify/captcha", call -> {
            List<JsonObject> captchas = state.where("captchas", "token", String.valueOf(call.param("captcha_v_token")));
            return captchas.isEmpty() ? new LocalServer.Answer(404, "text/plain", new byte[0]) : picture(captchas.get(0).get("code").getAsString());
        });
        // The SMS code confirming an account login, sent to the account's mobile.
        server.register("/bizverify/sendAccountSmsCode", call -> {
            if (state.account("login", call.param("login")) == null) {
                return error(1001, "账号不存在");
            }
            return sendCode(state, mobile(state, call));
        });
        // Forgotten password, by account: the code goes to the account's mobile, whose masked
        // number the screen shows; the verified code allows one reset of the password.
        server.register("/bizverify/sendAccountSmsV2", call -> {
            if (state.account("login", call.param("login")) == null) {
                return error(1001, "账号不存在");
            }
            return sendCode(state, mobile(state, call));
        });
        server.register("/findaccount/maskmobileV2", call -> {
            if (state.account("login", call.param("login")) == null) {
                return error(1001, "账号不存在");
            }
            JsonObject phone = new JsonObject();
            phone.addProperty("maskMobile", mask(mobile(state, call)));
            return data(phone);
        });
        server.register("/bizverify/verifyAccountSmsCode", call -> {
            String login = call.param("login");
            if (state.account("login", login) == null || !useCode(state, mobile(state, call), call.param("sms_code"))) {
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
            state.account("login", call.param("login")).addProperty("password", password);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return data(result);
        });
        // Changing the password of the signed-in account (the SDK's forced change of a weak
        // password): the token and the old password must match.
        server.register("/bizapi/resetpassword", call -> {
            JsonObject account = state.account("accessToken", call.param("bizlogintoken"));
            if (account == null) {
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
            if (state.account("mobile", mobile) == null) {
                return error(1007, "该手机号未绑定账号");
            }
            return sendCode(state, mobile);
        });
        server.register("/bizapi/mobileloginv3", call -> {
            String mobile = call.param("mobile");
            if (!useCode(state, mobile, call.param("sms_code"))) {
                return error(2006, "验证码错误");
            }
            JsonObject account = state.account("mobile", mobile);
            if (account == null) {
                return error(1007, "该手机号未绑定账号");
            }
            return data(user(account));
        });
        server.register("/bizapi/refreshtoken", call -> {
            JsonObject account = state.account("refreshToken", call.param("refresh_token"));
            if (account == null) {
                return error(1018, "登录已过期，请重新登录");
            }
            return data(user(account));
        });
        server.register("/bizapi/logout", call -> {
            JsonObject account = state.account("accessToken", call.param("bizlogintoken"));
            if (account != null) {
                account.remove("accessToken");
                account.remove("refreshToken");
                // Its push tokens go too, whether or not the app's unbinding came first.
                state.where("pushTokens", "shopAccountId", account.get("shopAccountId").getAsString()).forEach(t -> state.remove("pushTokens", t));
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return data(result);
        });
        registerOlderScreens(server, state);
    }

    /**
     * The older sign-in screens (dpmer://login and the screens it opens), which ask the business
     * API: an account's login and password sign it in with a fresh token, as the SDK's login does,
     * and the answer is the account as the app stores it, with what must come first: binding a
     * phone (none is bound) or changing a weak password. A token that another sign-in gave (single
     * sign-on) names its account and signs it in again. The debug link's registration of the
     * device at the mock server, which opens the way to these screens, is kept here too.
     */
    private static void registerOlderScreens(LocalServer server, State state) {
        server.register("/mock/register", call -> {
            JsonObject device = new JsonObject();
            device.addProperty("uid", call.param("uid"));
            state.add("mockDevices", device);
            return AccountApi.sent("注册成功");
        });
        server.register("/mapi/login.mp", call -> {
            JsonObject account = state.account("login", call.param("user"));
            if (account == null || !account.get("password").getAsString().equals(call.param("pass"))) {
                return LocalServer.Answer.error(400, "登录失败", "账号或密码错误");
            }
            return LocalServer.Answer.archive(signIn(state, account));
        });
        server.register("/mapi/getuserinfo.mp", call -> {
            JsonObject account = state.account("accessToken", call.param("token"));
            DPObject.Editor info = new DPObject("UserInfo").edit().putBoolean("SSOFlag", account != null);
            if (account != null) {
                state.use(account);
                info.putString("UserName", account.get("login").getAsString())
                        .putString("UserImageUrl", CaseApi.onServer(call, HomeApi.profile(state).get("face").getAsString()));
            }
            return LocalServer.Answer.archive(info.generate());
        });
        server.register("/mapi/loginbytoken.mp", call -> {
            JsonObject account = state.account("accessToken", call.param("token"));
            if (account == null) {
                return LocalServer.Answer.error(401, "登录失效", "登录已失效，请重新登录");
            }
            return LocalServer.Answer.archive(signIn(state, account));
        });
        // Whether the signed-in account is linked to an account of the other platform: the server
        // holds none of those.
        server.register("/mapi/accountconnectverify.mp", call -> LocalServer.Answer.archive(new DPObject("AccountConnectInfo").edit()
                .putBoolean("IsConnectedAccount", false)
                .generate()));
        // The phone of an account that signed in with none bound becomes its phone.
        server.register("/mapi/bindphone.mp", call -> {
            JsonObject profile = state.where("accountProfiles", "shopAccountId", state.account().get("shopAccountId").getAsString()).get(0);
            profile.addProperty("phoneNo", call.param("phoneno"));
            profile.addProperty("interCode", call.param("intercode"));
            return LocalServer.Answer.archive(AccountApi.profile(state));
        });
    }

    /** Signs the account in with a fresh token: the account as the app stores it, and what must come first. */
    static DPObject signIn(State state, JsonObject account) {
        account.addProperty("accessToken", UUID.randomUUID().toString());
        state.use(account);
        DPObject profile = AccountApi.profile(state);
        return profile.edit()
                .putBoolean("NeedBindPhone", profile.getString("PhoneNo").isEmpty())
                .putBoolean("NeedChangePwd", account.has("weakPassword") && account.get("weakPassword").getAsBoolean())
                .generate();
    }

    /** The mobile bound to the account that the request's login names. */
    private static String mobile(State state, LocalServer.Call call) {
        return state.account("login", call.param("login")).get("mobile").getAsString();
    }

    /** A captcha error: a new code, whose picture the token fetches from /bizverify/captcha. */
    private static LocalServer.Answer captcha(State state, int code, String message) {
        JsonObject captcha = new JsonObject();
        captcha.addProperty("token", UUID.randomUUID().toString());
        captcha.addProperty("code", String.format("%04d", new Random().nextInt(10000)));
        state.add("captchas", captcha);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("captcha_v_token", captcha.get("token").getAsString());
        JsonObject body = new JsonObject();
        body.add("error", error);
        return LocalServer.Answer.json(200, body.toString());
    }

    /** The captcha's picture: its code drawn in black on white. */
    private static LocalServer.Answer picture(String code) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 32));
        g.drawString(code, 14, 36);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new LocalServer.Answer(200, "image/png", png.toByteArray());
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
