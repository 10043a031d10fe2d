// The local server's endpoints for the home tabs (workbench, message centre, mine), the config and the profile (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of the home tabs (workbench, message centre, mine), the config and the profile, each computing its archive from the state and the request.
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(LocalServer server, State state) {
        // The signed-in account's profile: the edper must be the token the sign-in handed out.
        server.register("/mapi/loginbyedper.mp", call -> {
            JsonObject account = state.account("accessToken", call.param("edper"));
            if (account == null) {
                return LocalServer.Answer.error(401, "登录失效", "登录已失效，请重新登录");
            }
            state.use(account);
            return LocalServer.Answer.archive(AccountApi.profile(state));
        });

        // The app config: a JSON text of the seeded names and values, archived as a string.
        server.register("/mapi/dpwedmer/wedmerappconfig.bin", call -> {
            JsonObject config = new JsonObject();
            for (JsonObject item : state.list("appConfig")) {
                config.add(item.get("name").getAsString(), item.get("value"));
            }
            return string(config.toString());
        });

        // Whether the workbench shows only the settle-in banner (the claim is not through) and
        // whether the settled-in advert is due; the advert is shown once.
        server.register("/gmop/sales/wedclaimbannerconfig.mp", call -> {
            JsonObject claim = claim(state);
            boolean settled = claim.get("stage").getAsInt() >= lastStage(state);
            boolean advert = settled && !claim.get("advertShown").getAsBoolean();
            if (advert) {
                claim.addProperty("advertShown", true);
            }
            return LocalServer.Answer.archive(new DPObject("WedClaimBannerDo").edit()
                    .putBoolean("ShowClaimBanner", !settled)
                    .putBoolean("ShowAdvert", advert)
                    .generate());
        });

        // The settle-in progress of the account's claim; nothing once it is through.
        server.register("/gmop/sales/merchantclaimcbanner.mp", call -> {
            int stage = claim(state).get("stage").getAsInt();
            if (stage >= lastStage(state)) {
                return new LocalServer.Answer(200, "application/binary", new byte[]{'N'});
            }
            JsonObject step = state.where("claimStages", "stage", String.valueOf(stage)).get(0);
            return LocalServer.Answer.archive(new DPObject("MerchantClaimBannerDo").edit()
                    .putInt("Stage", stage)
                    .putString("Title", step.get("title").getAsString())
                    .putString("Content", step.get("content").getAsString())
                    .putString("ActionUrl", step.get("actionUrl").getAsString())
                    .generate());
        });

        // The workbench head: the account's shop name, logo, shop count and categories.
        server.register("/mapi/dpwedmer/getshopaccountinfo.bin", call -> {
            JsonObject account = state.account();
            JsonObject profile = profile(state);
            List<String> categories = new ArrayList<>();
            for (JsonElement category : profile.getAsJsonArray("categories")) {
                categories.add(category.getAsString());
            }
            return LocalServer.Answer.archive(new DPObject("ShopAccountInfoDo").edit()
                    .putString("ShopName", account.get("name").getAsString())
                    .putString("LogoPath", CaseApi.onServer(call, profile.get("logo").getAsString()))
                    .putInt("ShopNum", state.list("shops").size())
                    .putStringArray("CategoryTags", categories.toArray(new String[0]))
                    .generate());
        });

        // The module grid: the open modules in their order.
        server.register("/mapi/dpwedmer/loadmodulesinfo.bin", call -> {
            List<JsonObject> modules = state.where("modules", "open", "true");
            modules.sort(Comparator.comparingInt(m -> m.get("index").getAsInt()));
            List<DPObject> open = new ArrayList<>();
            for (JsonObject module : modules) {
                open.add(new DPObject("WedModuleInfoDo").edit()
                        .putInt("ModuleId", module.get("moduleId").getAsInt())
                        .putInt("ModuleIndex", module.get("index").getAsInt())
                        .putString("ModuleName", module.get("name").getAsString())
                        .putString("ActionUrl", module.get("url").getAsString())
                        .putString("IconUrl", CaseApi.onServer(call, module.get("icon").getAsString()))
                        .putString("Bid", module.get("bid").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("WorkbenchModuleInfoDo").edit()
                    .putArray("OpenModules", open.toArray(new DPObject[0]))
                    .generate());
        });

        // The message centre: one row a message kind of the account's shops, with its newest
        // message and the count of messages newer than the start time the app sends for the kind,
        // or than the kind's page was last read at the server (all without either). The chat row
        // counts the customers' unread messages.
        server.register("/mapi/dpwedmer/getshopmessagelistwithtime.bin", call -> {
            String publicTime = "";
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject kind : state.list("messageKinds")) {
                String message = "暂无消息";
                String time = "";
                int unread = 0;
                if (kind.has("chat")) {
                    DPObject brief = ChatApi.brief(state);
                    message = brief.getString("Message").isEmpty() ? message : brief.getString("Message");
                    time = brief.getString("UpdateTime");
                    unread = brief.getInt("UnReadNum");
                } else {
                    String timeField = kind.get("timeField").getAsString();
                    String readMark = kind.has("readMark") ? kind.get("readMark").getAsString() : "";
                    String start = kind.has("startParam") ? call.param(kind.get("startParam").getAsString())
                            : state.account().has(readMark) ? state.account().get(readMark).getAsString() : null;
                    JsonObject newest = null;
                    for (JsonObject item : state.list(kind.get("list").getAsString())) {
                        if (item.has("shopId") && state.shopName(item.get("shopId").getAsString(), null) == null) {
                            continue;
                        }
                        String itemTime = item.get(timeField).getAsString();
                        if (start == null || itemTime.compareTo(start) > 0) {
                            unread++;
                        }
                        if (newest == null || itemTime.compareTo(newest.get(timeField).getAsString()) > 0) {
                            newest = item;
                        }
                    }
                    if (newest != null) {
                        message = newest.get(kind.get("textField").getAsString()).getAsString();
                        time = newest.get(timeField).getAsString();
                    }
                    if (time.compareTo(publicTime) > 0) {
                        publicTime = time;
                    }
                }
                rows.add(new DPObject("ShopMessageDo").edit()
                        .putString("Title", kind.get("title").getAsString())
                        .putString("Message", message)
                        .putString("UpdateTime", time)
                        .putInt("UnReadNum", unread)
                        .putString("SkipUrl", kind.get("url").getAsString())
                        .putString("PicUrl", CaseApi.onServer(call, kind.get("pic").getAsString()))
                        .putString("GaLabel", kind.get("gaLabel").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ShopMessageListDo").edit()
                    .putString("PublicTime", publicTime)
                    .putArray("MessageList", rows.toArray(new DPObject[0]))
                    .generate());
        });

        // The start ad running today (nothing when none runs), and its picture at the address given.
        server.register("/mapi/dpwedmer/getsplashscreen.bin", call -> {
            String today = LocalDate.now().toString();
            for (JsonObject splash : state.list("splashScreens")) {
                if (today.compareTo(splash.get("from").getAsString()) >= 0 && today.compareTo(splash.get("to").getAsString()) <= 0) {
                    String picture = "/splash/pic/" + splash.get("id").getAsString() + ".png";
                    server.register(picture, pic -> new LocalServer.Answer(200, "image/png", Base64.getDecoder().decode(splash.get("png").getAsString())));
                    return LocalServer.Answer.archive(new DPObject("SplashScreenDo").edit()
                            .putInt("Version", splash.get("version").getAsInt())
                            .putInt("ShowSeconds", splash.get("showSeconds").getAsInt())
                            .putInt("CanShowTime", splash.get("canShowTime").getAsInt())
                            .putString("PicUrl", "http://" + call.headers.get("host") + picture)
                            .putString("ClickUrl", splash.get("clickUrl").getAsString())
                            .generate());
                }
            }
            return new LocalServer.Answer(200, "application/binary", new byte[]{'N'});
        });

        // The account's new avatar: a picture uploaded before (newuploadcommonpic.mp), named by its id.
        server.register("/merchant/index/updateshopaccountprofile.mp", call -> {
            List<JsonObject> pictures = state.where("uploads", "id", String.valueOf(call.intParam("facepicid", 0)));
            if (pictures.isEmpty()) {
                return LocalServer.Answer.error(400, "修改失败", "头像图片不存在，请重新上传");
            }
            profile(state).addProperty("face", pictures.get(0).get("url").getAsString());
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200)
                    .putString("Content", "修改头像成功")
                    .generate());
        });

        // The account's red dots: a module's dot shows until the version that the app has seen
        // is the latest.
        server.register("/merchant/index/reddotnew.mp", call -> {
            List<DPObject> dots = new ArrayList<>();
            for (JsonObject dot : state.where("redDots", "shopAccountId", state.account().get("shopAccountId").getAsString())) {
                dots.add(new DPObject("ModuleDotNew").edit()
                        .putString("ModuleName", dot.get("moduleName").getAsString())
                        .putInt("Type", dot.get("type").getAsInt())
                        .putString("Content", dot.get("content").getAsString())
                        .putString("Version", dot.get("version").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ModuleDotNewList").edit()
                    .putArray("ModuleDotNews", dots.toArray(new DPObject[0]))
                    .generate());
        });

        // The mine tab: the account's name and type, its avatar, the item list and the navigator.
        server.register("/mapi/dpwedmer/wedmymodule.bin", call -> {
            JsonObject account = state.account();
            int userType = account.has("userType") ? account.get("userType").getAsInt() : 0;
            List<DPObject> items = new ArrayList<>();
            List<DPObject> navigator = new ArrayList<>();
            for (JsonObject item : state.list("mineItems")) {
                DPObject row = new DPObject("WedMyModuleItemDo").edit()
                        .putInt("ItemId", item.get("itemId").getAsInt())
                        .putInt("GroupId", item.get("groupId").getAsInt())
                        .putString("Title", item.get("title").getAsString())
                        .putString("SubTitle", item.get("subTitle").getAsString())
                        .putString("ActionUrl", item.get("url").getAsString())
                        .putString("IconUrl", CaseApi.onServer(call, item.get("icon").getAsString()))
                        .putString("GaLabel", "mine_" + item.get("itemId").getAsString())
                        .generate();
                (item.get("navigator").getAsBoolean() ? navigator : items).add(row);
            }
            return LocalServer.Answer.archive(new DPObject("WedMyModuleDo").edit()
                    .putString("ShopAccountName", account.get("name").getAsString())
                    // The tab's own types: 0 administrator (user type 2), 1 shop account (1), 2 not authenticated.
                    .putInt("ShopAccountType", userType == 2 ? 0 : userType == 1 ? 1 : 2)
                    .putArray("ItemList", items.toArray(new DPObject[0]))
                    .putArray("NavigatorList", navigator.toArray(new DPObject[0]))
                    .putObject("ShopAccountProfile", new DPObject("ShopAccountProfileDo").edit()
                            .putString("Face", CaseApi.onServer(call, profile(state).get("face").getAsString()))
                            .generate())
                    .generate());
        });
    }

    /** The sales side moves the account's settle-in claim to the stage; the account's app hears of it by push. */
    static void claimStage(State state, String shopAccountId, int stage) {
        state.where("claims", "shopAccountId", shopAccountId).get(0).addProperty("stage", stage);
        JsonObject content = new JsonObject();
        content.addProperty("stage", stage);
        PushApi.sharkPush(state, shopAccountId, "DPMerchantBanner", content);
    }

    private static JsonObject claim(State state) {
        return state.where("claims", "shopAccountId", state.account().get("shopAccountId").getAsString()).get(0);
    }

    private static int lastStage(State state) {
        int last = 0;
        for (JsonObject step : state.list("claimStages")) {
            last = Math.max(last, step.get("stage").getAsInt());
        }
        return last;
    }

    static JsonObject profile(State state) {
        return state.where("shopProfiles", "shopAccountId", state.account().get("shopAccountId").getAsString()).get(0);
    }

    /** An archived string ('S', its UTF-8 length, its bytes), as the config service reads it. */
    private static LocalServer.Answer string(String text) {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer archive = ByteBuffer.allocate(5 + utf8.length).put((byte) 'S').putInt(utf8.length).put(utf8);
        return new LocalServer.Answer(200, "application/binary", archive.array());
    }
}
