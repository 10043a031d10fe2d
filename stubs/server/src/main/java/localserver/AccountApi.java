// The local server's endpoints for the merchant account screens (linked accounts, account details, sub-accounts, retrieval).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The endpoints of the merchant account screens (linked accounts, account details, sub-accounts) and of the
 * older sign-in's retrieval of an account or password, each computing its answer from the state and the request.
 */
final class AccountApi {

    private static final int PAGE = 20;

    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(LocalServer server, State state) {
        // The account's new login name; it must be free. The new name then signs in.
        server.register("/mapi/modifyaccountname.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            String name = call.param("accountname");
            if (taken(state, name, -1)) {
                return LocalServer.Answer.error(400, "修改失败", "该账号已存在");
            }
            state.account().addProperty("login", name);
            return LocalServer.Answer.archive(profile(state));
        });

        // The account's new password: the current one must match. The new one then signs in.
        server.register("/mapi/modifypassword.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            if (!state.account().get("password").getAsString().equals(call.param("currentpwd"))) {
                return LocalServer.Answer.error(400, "修改失败", "当前密码错误");
            }
            state.account().addProperty("password", call.param("newpwd"));
            state.account().remove("weakPassword");
            return LocalServer.Answer.archive(profile(state));
        });

        // A text-message code: type 2 goes to the account's own phone (before a change), type 8 to
        // the new phone. The code is kept until it is checked.
        server.register("/mapi/sendverifycode.mp", call -> {
            if (SIGNED_OUT_TYPES.contains(String.valueOf(call.param("mobileverifytype")))) {
                return sendSignedOutCode(state, call);
            }
            if (!signedIn(state, call)) {
                return expired();
            }
            String phone = call.param("phoneno");
            String type = call.param("mobileverifytype");
            String own = accountProfile(state).get("phoneNo").getAsString();
            if ("2".equals(type) && !own.equals(phone)) {
                return LocalServer.Answer.error(400, "发送失败", "手机号与账号绑定的手机号不一致");
            }
            if ("8".equals(type) && own.equals(phone)) {
                return LocalServer.Answer.error(400, "发送失败", "新手机号不能与原手机号相同");
            }
            newCode(state, phone, type);
            return sent("验证码已发送至" + mask(phone));
        });

        // Checks a code sent above (it is used up); a checked type 8 code makes its phone the account's.
        server.register("/mapi/checkverifycode.mp", call -> {
            if (SIGNED_OUT_TYPES.contains(String.valueOf(call.param("mobileverifytype")))) {
                return checkSignedOutCode(state, call);
            }
            if (!signedIn(state, call)) {
                return expired();
            }
            String phone = call.param("phoneno");
            String type = call.param("mobileverifytype");
            if (useCode(state, phone, type, call.param("verifycode")) == null) {
                return LocalServer.Answer.error(400, "验证失败", "验证码错误，请重新输入");
            }
            if ("8".equals(type)) {
                accountProfile(state).addProperty("phoneNo", phone);
                accountProfile(state).addProperty("interCode", call.param("intercode"));
            }
            return LocalServer.Answer.archive(profile(state));
        });

        // The administrator's sub-accounts, of one shop or (shop 0) of all, a page from start.
        server.register("/mapi/findmanagedshopaccounts.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            if (!admin(state)) {
                return notAdmin();
            }
            String shopId = call.param("shopid");
            List<DPObject> accounts = new ArrayList<>();
            for (JsonObject sub : subAccounts(state)) {
                if ("0".equals(shopId) || sub.get("shopId").getAsString().equals(shopId)) {
                    accounts.add(managed(state, sub));
                }
            }
            return LocalServer.Answer.archive(page(accounts, call.intParam("start", 0), "暂无门店账号"));
        });

        // Creates a sub-account (isnew=true) or changes one of the administrator's; the name must
        // be free and the shop one of the account's.
        server.register("/mapi/createorupdateaccount.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            if (!admin(state)) {
                return notAdmin();
            }
            boolean create = "true".equals(call.param("isnew"));
            int accountId = create ? -1 : call.intParam("currentaccountid", 0);
            JsonObject sub = null;
            for (JsonObject item : subAccounts(state)) {
                if (item.get("accountId").getAsInt() == accountId) {
                    sub = item;
                }
            }
            if (!create && sub == null) {
                return LocalServer.Answer.error(400, "修改失败", "账号不存在");
            }
            String name = call.param("accountname");
            if (taken(state, name, accountId)) {
                return LocalServer.Answer.error(400, create ? "新增失败" : "修改失败", "该账号已存在");
            }
            if (state.where("shops", "shopId", call.param("shopid")).isEmpty()) {
                return LocalServer.Answer.error(400, create ? "新增失败" : "修改失败", "请选择门店");
            }
            if (create) {
                sub = new JsonObject();
                int last = 0;
                for (JsonObject item : state.list("subAccounts")) {
                    last = Math.max(last, item.get("accountId").getAsInt());
                }
                sub.addProperty("accountId", last + 1);
                sub.addProperty("parentId", state.account().get("shopAccountId").getAsString());
                sub.addProperty("region", "中国");
                state.add("subAccounts", sub);
            }
            sub.addProperty("accountName", name);
            if (call.param("password") != null && !call.param("password").isEmpty()) {
                sub.addProperty("password", call.param("password"));
            }
            sub.addProperty("shopId", call.param("shopid"));
            sub.addProperty("mobileNo", call.param("mobileno"));
            sub.addProperty("interCode", call.param("intercode"));
            if ("1".equals(call.param("iffuntionmodified"))) {
                sub.addProperty("functionIds", call.param("functionids") == null ? "" : call.param("functionids"));
            }
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200)
                    .putString("Content", create ? "新增账号成功" : "修改账号成功")
                    .generate());
        });

        // The shops a sub-account may be bound to: the account's shops.
        server.register("/mapi/findbindshopidlist.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            List<DPObject> shops = new ArrayList<>();
            for (JsonObject shop : state.list("shops")) {
                shops.add(new DPObject("BindShopInfoDo").edit()
                        .putInt("ShopId", shop.get("shopId").getAsInt())
                        .putString("ShopName", shop.get("name").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(page(shops, call.intParam("start", 0), "暂无门店"));
        });

        // The names of the modules a sub-account has a function of.
        server.register("/mapi/findmodulenames.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            JsonObject sub = subAccount(state, call.intParam("currentshopaccountid", 0));
            return LocalServer.Answer.archive(new DPObject("ShopAccountModuleDo").edit()
                    .putString("ModuleNames", sub == null ? "" : moduleNames(state, sub))
                    .generate());
        });

        // Every module's functions, each marked when the sub-account (none for a new one) has it.
        server.register("/mapi/findbindprivileges.mp", call -> {
            if (!signedIn(state, call)) {
                return expired();
            }
            JsonObject sub = subAccount(state, call.intParam("currentaccountid", 0));
            List<String> granted = sub == null ? new ArrayList<>() : functionIds(sub);
            List<DPObject> modules = new ArrayList<>();
            for (JsonObject module : state.list("privilegeModules")) {
                List<DPObject> functions = new ArrayList<>();
                for (com.google.gson.JsonElement element : module.getAsJsonArray("functions")) {
                    JsonObject function = element.getAsJsonObject();
                    functions.add(new DPObject("FunctionInfoDo").edit()
                            .putInt("FunctionId", function.get("functionId").getAsInt())
                            .putString("FunctionName", function.get("functionName").getAsString())
                            .putBoolean("HasFunction", granted.contains(function.get("functionId").getAsString()))
                            .generate());
                }
                modules.add(new DPObject("PrivilegeInfoDo").edit()
                        .putString("ModuleName", module.get("moduleName").getAsString())
                        .putObject("FunctionInfoDoList", new DPObject("FunctionInfoDoList").edit()
                                .putArray("FunctionInfoDoList", functions.toArray(new DPObject[0]))
                                .generate())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("AccountPrivilegeList").edit()
                    .putArray("List", modules.toArray(new DPObject[0]))
                    .generate());
        });
        registerRetrieval(server, state);
    }

    /** The signed-in account as the app stores it (MerchantAccount). */
    static DPObject profile(State state) {
        JsonObject account = state.account();
        JsonObject own = accountProfile(state);
        return new DPObject("MerchantAccount").edit()
                .putInt("ShopId", account.get("shopId").getAsInt())
                .putInt("ShopAccountId", account.get("shopAccountId").getAsInt())
                .putString("Edper", account.get("accessToken").getAsString())
                .putString("AccountName", account.get("login").getAsString())
                .putInt("UserType", account.has("userType") ? account.get("userType").getAsInt() : 0)
                .putString("ShopName", state.shopName(account.get("shopId").getAsString(), ""))
                .putString("PhoneNo", own.get("phoneNo").getAsString())
                .putString("InterCode", own.get("interCode").getAsString())
                .putString("Region", own.get("region").getAsString())
                .generate();
    }

    private static boolean signedIn(State state, LocalServer.Call call) {
        JsonObject account = state.account();
        return account.has("accessToken") && account.get("accessToken").getAsString().equals(call.param("edper"));
    }

    private static LocalServer.Answer expired() {
        return LocalServer.Answer.error(401, "登录失效", "登录已失效，请重新登录");
    }

    /** Only an administrator account (user type 2) manages sub-accounts. */
    private static boolean admin(State state) {
        return state.account().has("userType") && state.account().get("userType").getAsInt() == 2;
    }

    private static LocalServer.Answer notAdmin() {
        return LocalServer.Answer.error(403, "无权限", "仅管理员账号可管理门店账号");
    }

    private static JsonObject accountProfile(State state) {
        return state.where("accountProfiles", "shopAccountId", state.account().get("shopAccountId").getAsString()).get(0);
    }

    /** Whether a login name is an account's or another sub-account's than the one named. */
    private static boolean taken(State state, String name, int accountId) {
        if (state.account("login", name) != null) {
            return true;
        }
        for (JsonObject sub : state.list("subAccounts")) {
            if (sub.get("accountName").getAsString().equals(name) && sub.get("accountId").getAsInt() != accountId) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> subAccounts(State state) {
        return state.where("subAccounts", "parentId", state.account().get("shopAccountId").getAsString());
    }

    private static JsonObject subAccount(State state, int accountId) {
        for (JsonObject sub : subAccounts(state)) {
            if (sub.get("accountId").getAsInt() == accountId) {
                return sub;
            }
        }
        return null;
    }


    private static List<String> functionIds(JsonObject sub) {
        String ids = sub.get("functionIds").getAsString();
        return ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    private static String moduleNames(State state, JsonObject sub) {
        List<String> granted = functionIds(sub);
        List<String> names = new ArrayList<>();
        for (JsonObject module : state.list("privilegeModules")) {
            for (com.google.gson.JsonElement function : module.getAsJsonArray("functions")) {
                if (granted.contains(function.getAsJsonObject().get("functionId").getAsString())) {
                    names.add(module.get("moduleName").getAsString());
                    break;
                }
            }
        }
        return String.join(",", names);
    }

    private static DPObject managed(State state, JsonObject sub) {
        return new DPObject("ManagedShopAccountDo").edit()
                .putInt("AccountId", sub.get("accountId").getAsInt())
                .putString("AccountName", sub.get("accountName").getAsString())
                .putInt("ShopId", sub.get("shopId").getAsInt())
                .putString("ShopName", state.shopName(sub.get("shopId").getAsString(), ""))
                .putString("MobileNo", sub.get("mobileNo").getAsString())
                .putString("InterCode", sub.get("interCode").getAsString())
                .putString("Region", sub.get("region").getAsString())
                .putString("ModuleNames", moduleNames(state, sub))
                .putBoolean("IsEdit", true)
                .generate();
    }

    /** A page of a list as the app's list adapters read it. */
    private static DPObject page(List<DPObject> items, int start, String emptyMsg) {
        int end = Math.min(items.size(), start + PAGE);
        List<DPObject> page = start < end ? items.subList(start, end) : new ArrayList<>();
        return new DPObject("ResultList").edit()
                .putArray("List", page.toArray(new DPObject[0]))
                .putBoolean("IsEnd", end >= items.size())
                .putInt("StartIndex", start)
                .putInt("NextStartIndex", end)
                .putInt("RecordCount", items.size())
                .putString("EmptyMsg", emptyMsg)
                .generate();
    }

    /** Codes asked for signed out: 7 signs in by phone, 1 retrieves the accounts bound to a phone. */
    private static final List<String> SIGNED_OUT_TYPES = Arrays.asList("7", "1");

    /** A signed-out code goes only to a phone that an account is bound to. */
    private static LocalServer.Answer sendSignedOutCode(State state, LocalServer.Call call) {
        state.use(null);
        String phone = call.param("phoneno");
        if (bound(state, phone, call.param("intercode")).isEmpty()) {
            return LocalServer.Answer.error(400, "发送失败", "该手机号未绑定账号");
        }
        newCode(state, phone, call.param("mobileverifytype"));
        return sent("验证码已发送至" + mask(phone));
    }

    /**
     * A checked signed-out code (used up): type 7 signs in the account bound to the phone; type 1
     * lets the phone's accounts be listed, and one of them get a new password.
     */
    private static LocalServer.Answer checkSignedOutCode(State state, LocalServer.Call call) {
        state.use(null);
        String phone = call.param("phoneno");
        String type = call.param("mobileverifytype");
        List<JsonObject> accounts = bound(state, phone, call.param("intercode"));
        if (accounts.isEmpty() || useCode(state, phone, type, call.param("verifycode")) == null) {
            return LocalServer.Answer.error(400, "验证失败", "验证码错误，请重新输入");
        }
        if ("7".equals(type)) {
            return LocalServer.Answer.archive(SignInApi.signIn(state, accounts.get(0)));
        }
        JsonObject retrieval = new JsonObject();
        retrieval.addProperty("phoneNo", phone);
        state.add("retrievals", retrieval);
        return sent("验证成功");
    }

    /**
     * Retrieval of a forgotten account or password, signed out. By phone: once a code for the
     * phone is checked, the accounts bound to it are listed and one of them gets a new password,
     * sent to the phone. By account, or by a shop that the city list and the shop search find: a
     * code goes to the account's phone, and the checked code sends the account and a new password
     * there. The new password replaces the old one.
     */
    private static void registerRetrieval(LocalServer server, State state) {
        server.register("/mapi/queryaccountbymobile.mp", call -> {
            state.use(null);
            String phone = call.param("phoneno");
            if (state.where("retrievals", "phoneNo", String.valueOf(phone)).isEmpty()) {
                return LocalServer.Answer.error(400, "查询失败", "请先验证手机号");
            }
            List<DPObject> accounts = new ArrayList<>();
            for (JsonObject account : bound(state, phone, call.param("intercode"))) {
                accounts.add(accountInfo(state, account));
            }
            return LocalServer.Answer.archive(page(accounts, call.intParam("start", 0), "该手机号未绑定账号"));
        });
        server.register("/mapi/sendpwdmsg.mp", call -> {
            state.use(null);
            String phone = call.param("phoneno");
            List<JsonObject> retrievals = state.where("retrievals", "phoneNo", String.valueOf(phone));
            JsonObject account = state.account("shopAccountId", call.param("shopaccountid"));
            if (retrievals.isEmpty() || account == null || !bound(state, phone, call.param("intercode")).contains(account)) {
                return LocalServer.Answer.error(400, "发送失败", "请先验证手机号");
            }
            state.remove("retrievals", retrievals.get(0));
            return newPassword(account, phone);
        });
        // By account (its login) or by shop (the login and id of an account of the shop).
        server.register("/mapi/sendverifycodebyaccount.mp", call -> {
            state.use(null);
            JsonObject account = state.account("login", call.param("accountname"));
            String id = call.param("shopaccountid");
            if (account == null || id != null && !id.equals(account.get("shopAccountId").getAsString())) {
                return LocalServer.Answer.error(400, "发送失败", "账号不存在");
            }
            JsonObject own = state.where("accountProfiles", "shopAccountId", account.get("shopAccountId").getAsString()).get(0);
            String phone = own.get("phoneNo").getAsString();
            if (phone.isEmpty()) {
                return LocalServer.Answer.error(400, "发送失败", "该账号没有绑定手机号，请联系责任销售绑定手机号");
            }
            newCode(state, phone, "retrieve").addProperty("shopAccountId", account.get("shopAccountId").getAsString());
            return LocalServer.Answer.archive(new DPObject("ShopAccountShopInfo").edit()
                    .putString("PhoneNo", phone)
                    .putString("InterCode", own.get("interCode").getAsString())
                    .putString("ShopAccountId", account.get("shopAccountId").getAsString())
                    .generate());
        });
        server.register("/mapi/checkverifycodesendpwd.mp", call -> {
            state.use(null);
            String phone = call.param("phoneno");
            JsonObject code = useCode(state, phone, "retrieve", call.param("verifycode"));
            if (code == null || !code.get("shopAccountId").getAsString().equals(call.param("shopaccountid"))) {
                return LocalServer.Answer.error(400, "验证失败", "验证码错误，请重新输入");
            }
            return newPassword(state.account("shopAccountId", call.param("shopaccountid")), phone);
        });
        // The accounts of a shop.
        server.register("/mapi/queryaccountshopinfo.mp", call -> {
            state.use(null);
            List<DPObject> accounts = new ArrayList<>();
            for (JsonObject shop : state.where("shops", "shopId", String.valueOf(call.param("shopid")))) {
                accounts.add(accountInfo(state, state.account("shopAccountId", shop.get("shopAccountId").getAsString())));
            }
            return LocalServer.Answer.archive(page(accounts, call.intParam("start", 0), "该门店暂无账号"));
        });
        server.register("/mapi/querycitylist.mp", call -> {
            List<DPObject> cities = new ArrayList<>();
            for (JsonObject city : state.list("cities")) {
                cities.add(new DPObject("City").edit()
                        .putInt("Id", city.get("id").getAsInt())
                        .putString("Name", city.get("name").getAsString())
                        .putString("FirstChar", city.get("firstChar").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("CityList").edit()
                    .putArray("List", cities.toArray(new DPObject[0]))
                    .generate());
        });
        // The shops of the city whose names hold the key, each with its distance from the given
        // place (from the city's centre when none is given).
        server.register("/mapi/searchshop.mp", call -> {
            state.use(null);
            List<DPObject> shops = new ArrayList<>();
            for (JsonObject city : state.where("cities", "id", String.valueOf(call.param("cityid")))) {
                double latitude = Double.parseDouble(call.params.getOrDefault("latitude", "0"));
                double longitude = Double.parseDouble(call.params.getOrDefault("longtitude", "0"));
                if (latitude == 0 && longitude == 0) {
                    latitude = city.get("latitude").getAsDouble();
                    longitude = city.get("longitude").getAsDouble();
                }
                for (JsonObject shop : state.where("shops", "city", city.get("name").getAsString())) {
                    if (!shop.get("name").getAsString().contains(String.valueOf(call.param("key")))) {
                        continue;
                    }
                    JsonObject place = state.where("shopPlaces", "shopId", shop.get("shopId").getAsString()).get(0);
                    shops.add(TuanApi.mpShop(shop).edit()
                            .putString("Score", place.get("score").getAsString())
                            .putString("MainRegionName", place.get("region").getAsString())
                            .putString("Address", place.get("address").getAsString())
                            .putString("Distance", String.valueOf(metres(latitude, longitude,
                                    place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble())))
                            .generate());
                }
            }
            return LocalServer.Answer.archive(page(shops, call.intParam("start", 0), "没有找到相关门店"));
        });
    }

    /** The accounts whose bound phone is the number, with the country code when one is given. */
    private static List<JsonObject> bound(State state, String phone, String interCode) {
        List<JsonObject> accounts = new ArrayList<>();
        for (JsonObject own : state.where("accountProfiles", "phoneNo", String.valueOf(phone))) {
            if (interCode == null || own.get("interCode").getAsString().replace("+", "").equals(interCode.replace("+", ""))) {
                accounts.add(state.account("shopAccountId", own.get("shopAccountId").getAsString()));
            }
        }
        return accounts;
    }

    /**
     * An account as the retrieval lists show it: its shop, login, type, bound phone and the
     * modules it has (2 bookings, 4 group deals).
     */
    private static DPObject accountInfo(State state, JsonObject account) {
        state.use(account);
        JsonObject own = accountProfile(state);
        List<Integer> modules = new ArrayList<>();
        if (!state.list("orders").isEmpty()) {
            modules.add(2);
        }
        if (!state.list("tuanDeals").isEmpty()) {
            modules.add(4);
        }
        DPObject info = new DPObject("ShopAccountShopInfo").edit()
                .putString("ShopAccountId", account.get("shopAccountId").getAsString())
                .putString("AccountName", account.get("login").getAsString())
                .putString("ShopName", state.shopName(account.get("shopId").getAsString(), ""))
                .putString("UserTypeStr", admin(state) ? "管理员账号" : "门店账号")
                .putIntArray("Modules", modules.stream().mapToInt(Integer::intValue).toArray())
                .putString("PhoneNo", own.get("phoneNo").getAsString())
                .putString("InterCode", own.get("interCode").getAsString())
                .generate();
        state.use(null);
        return info;
    }

    /** A new code for the phone, replacing its earlier one; it is kept until it is checked. */
    private static JsonObject newCode(State state, String phone, String type) {
        for (JsonObject sent : state.where("verifyCodes", "phoneNo", phone)) {
            state.remove("verifyCodes", sent);
        }
        JsonObject code = new JsonObject();
        code.addProperty("phoneNo", phone);
        code.addProperty("type", type);
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        state.add("verifyCodes", code);
        return code;
    }

    /** The code sent to the phone for the type, used up; null if it is not the one sent. */
    private static JsonObject useCode(State state, String phone, String type, String code) {
        for (JsonObject sent : state.where("verifyCodes", "phoneNo", String.valueOf(phone))) {
            if (sent.get("type").getAsString().equals(type) && sent.get("code").getAsString().equals(code)) {
                state.remove("verifyCodes", sent);
                return sent;
            }
        }
        return null;
    }

    /** A new password for the account, sent with its login to the phone; it replaces the old one. */
    private static LocalServer.Answer newPassword(JsonObject account, String phone) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        account.addProperty("password", password.toString());
        return sent("账号和新密码已发送至手机" + mask(phone));
    }

    /** A done message that the screen shows. */
    static LocalServer.Answer sent(String content) {
        return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                .putInt("StatusCode", 200)
                .putString("Content", content)
                .generate());
    }

    private static String mask(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The distance in metres between two places on the earth. */
    private static long metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double a = Math.pow(Math.sin(Math.toRadians(latitude2 - latitude1) / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(Math.toRadians(longitude2 - longitude1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }
}
