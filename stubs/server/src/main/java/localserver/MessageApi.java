// The local server's endpoints for the message screens of the message centre (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The endpoints of the message screens of the message centre, each computing its archive from the state and the request.
 * Times are "yyyy-MM-dd HH:mm:ss" texts, which sort as they read. Lists that the app keeps in its
 * own cache answer what came after the request's startdatestr; the two history lists page back
 * from it.
 */
final class MessageApi {

    /** Messages per page of the history lists; marketing events per page. */
    static final int PAGE = 5;
    static final int EVENT_PAGE = 3;

    private MessageApi() {
    }

    static void register(LocalServer server, State state) {
        registerSignUp(server, state);
        // Marketing events: the shops and statuses to filter by, the chosen ones marked Type 1.
        server.register("/mapi/dpwedmer/geteventfiltercondition.bin", call -> {
            String shopId = call.param("shopid") != null ? call.param("shopid") : state.account().get("shopId").getAsString();
            String status = call.param("status") != null ? call.param("status") : "0";
            List<DPObject> shops = new ArrayList<>();
            for (JsonObject shop : state.list("shops")) {
                shops.add(pair(shop.get("shopId").getAsString(), shop.get("name").getAsString(), shopId));
            }
            List<DPObject> statuses = new ArrayList<>();
            for (JsonObject s : state.list("eventStatuses")) {
                statuses.add(pair(s.get("id").getAsString(), s.get("name").getAsString(), status));
            }
            return LocalServer.Answer.archive(new DPObject("EventFilterCondition").edit()
                    .putArray("Shops", shops.toArray(new DPObject[0]))
                    .putArray("Statuses", statuses.toArray(new DPObject[0]))
                    .generate());
        });
        // Marketing events of one shop, of one status (0 for all), newest first, a page from startpage.
        server.register("/mapi/dpwedmer/getshopevents.bin", call -> {
            String status = call.param("status") == null ? "0" : call.param("status");
            List<JsonObject> events = state.where("shopEvents", "shopId", call.param("shopid"));
            if (!"0".equals(status)) {
                events.retainAll(state.where("shopEvents", "status", status));
            }
            sort(events, "updateDate", false);
            int start = Math.min(Math.max(call.intParam("startpage", 0), 0), events.size());
            int end = Math.min(start + EVENT_PAGE, events.size());
            return LocalServer.Answer.archive(new DPObject("ShopEventListDo").edit()
                    .putArray("ShopEvents", events(events.subList(start, end)))
                    .putInt("StartPage", end)
                    .putBoolean("Ended", end >= events.size())
                    .putString("RequestEventDate", latest(state.list("shopEvents"), "updateDate", null))
                    .generate());
        });
        // Shop events feed: events of the account's shops updated after startdatestr, newest first.
        server.register("/mapi/dpwedmer/getshopeventsinfo.bin", call -> {
            List<JsonObject> events = after(state.list("shopEvents"), "updateDate", call.param("startdatestr"));
            return LocalServer.Answer.archive(new DPObject("ShopEventListDo").edit()
                    .putArray("ShopEvents", events(events))
                    .putString("RequestEventDate", latest(events, "updateDate", call.param("startdatestr")))
                    .generate());
        });
        // Daily data reports issued after startdatestr, newest first.
        server.register("/mapi/dpwedmer/getshopdatareports.bin", call -> {
            List<JsonObject> reports = after(state.list("dataReports"), "time", call.param("startdatestr"));
            List<DPObject> list = new ArrayList<>();
            for (JsonObject report : reports) {
                List<DPObject> items = new ArrayList<>();
                for (JsonElement e : report.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    items.add(new DPObject("ShopDataReportItemDo").edit()
                            .putString("Name", item.get("name").getAsString())
                            .putString("BaseName", item.get("baseName").getAsString())
                            .putInt("Stats", item.get("stats").getAsInt())
                            .putString("BaseValue", item.get("baseValue").getAsString())
                            .generate());
                }
                list.add(new DPObject("ShopDataReportMessageDo").edit()
                        .putInt("ReportId", report.get("reportId").getAsInt())
                        .putString("ReportTitle", report.get("title").getAsString())
                        .putString("ReportUrl", report.get("url").getAsString())
                        .putString("ReportTime", report.get("time").getAsString())
                        .putArray("ItemList", items.toArray(new DPObject[0]))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ShopDataReportInfoDo").edit()
                    .putArray("MessageList", list.toArray(new DPObject[0]))
                    .putString("QueryDateTime", latest(reports, "time", call.param("startdatestr")))
                    .generate());
        });
        // New-order messages of the account's shops: a page of those before startdatestr, oldest
        // first, so that the first one is where the next page ends. Each names its order's
        // customer and visit time. The first page counts as reading them all.
        server.register("/mapi/dpwedmer/getordermsgs.bin", call -> {
            List<JsonObject> messages = accountItems(state, "orderMessages");
            if (call.param("startdatestr") == null) {
                markRead(state, "orderMessagesRead", messages);
            }
            List<DPObject> list = new ArrayList<>();
            for (JsonObject msg : before(messages, "time", call.param("startdatestr"))) {
                List<JsonObject> orders = state.where("orders", "orderId", msg.get("orderId").getAsString());
                if (orders.isEmpty()) {
                    continue;
                }
                JsonObject order = orders.get(0);
                boolean paid = msg.get("orderType").getAsInt() == 2;
                list.add(new DPObject("OrderMessageDo").edit()
                        .putString("MsgTitle", "新预约订单")
                        .putString("CustomerInfo", order.get("userName").getAsString() + " 到店时间：" + order.get("bookingTime").getAsString())
                        .putString("PayAmount", msg.get("payAmount").getAsString())
                        .putString("PayType", msg.get("payType").getAsString())
                        .putString("BookingType", msg.get("bookingType").getAsString())
                        .putInt("OrderType", msg.get("orderType").getAsInt())
                        .putString("OrderTypeText", paid ? "已预付" : "未支付")
                        .putString("OrderTypeColor", paid ? "#FF6633" : "#999999")
                        .putString("BookingOrderId", order.get("orderId").getAsString())
                        .putString("MsgURL", "dpwedmer://orderdetail?orderid=" + order.get("orderId").getAsString())
                        .putString("MsgTimeStr", msg.get("time").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(list);
        });
        // Quick-pay (闪惠) payments of the account's shops after startdatestr, newest first, each
        // linking its payment's page.
        server.register("/mapi/dpwedmer/getshophuinotice.bin", call -> {
            List<JsonObject> notices = after(accountItems(state, "huiNotices"), "time", call.param("startdatestr"));
            List<DPObject> list = new ArrayList<>();
            for (JsonObject notice : notices) {
                String phone = notice.get("phone").getAsString();
                list.add(new DPObject("HUIPayMessageDo").edit()
                        .putString("MessageTitle", "闪惠收款 ¥" + notice.get("amount").getAsString())
                        .putString("PayInfo", state.shopName(notice.get("shopId").getAsString(), "") + " 尾号" + phone.substring(phone.length() - 4) + "的顾客已付款")
                        .putString("PayTime", notice.get("time").getAsString())
                        .putString("PayDetailInfoUrl", "http://m.wedmer.example/wed/mobile/merchant/huipaydetail?noticeid=" + notice.get("noticeId").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("HUIPayRemindInfoDo").edit()
                    .putArray("RemindList", list.toArray(new DPObject[0]))
                    .putString("QueryDateTime", latest(notices, "time", call.param("startdatestr")))
                    .generate());
        });
        // System messages: a page of those before startdatestr, oldest first; the first page counts
        // as reading them all.
        server.register("/mapi/dpwedmer/getsystemmsgs.bin", call -> {
            if (call.param("startdatestr") == null) {
                markRead(state, "systemMessagesRead", state.list("systemMessages"));
            }
            List<DPObject> list = new ArrayList<>();
            for (JsonObject msg : before(state.list("systemMessages"), "time", call.param("startdatestr"))) {
                list.add(message("SystemMessageDo", msg));
            }
            return LocalServer.Answer.archive(list);
        });
        // Platform notices published after startdatestr, newest first.
        server.register("/mapi/dpwedmer/getsystemnotice.bin", call -> {
            List<DPObject> list = new ArrayList<>();
            for (JsonObject notice : after(state.list("systemNotices"), "time", call.param("startdatestr"))) {
                list.add(new DPObject("SystemNoticeDo").edit()
                        .putString("Title", notice.get("title").getAsString())
                        .putString("Summary", notice.get("summary").getAsString())
                        .putString("TimeStr", notice.get("time").getAsString())
                        .putString("Clickurl", notice.get("url").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(list);
        });
        // Wedding-artisan messages after startdatestr, newest first; they count as read.
        server.register("/mapi/dpwedmer/getartisanmsgs.bin", call -> {
            markRead(state, "artisanMessagesRead", state.list("artisanMessages"));
            List<DPObject> list = new ArrayList<>();
            for (JsonObject msg : after(state.list("artisanMessages"), "time", call.param("startdatestr"))) {
                list.add(message("ArtisanMessageDo", msg));
            }
            return LocalServer.Answer.archive(list);
        });
    }

    /**
     * Registering a merchant (dpwedmer://shopsettledin): the sign-in SDK's SMS code and sign-up
     * calls, then the business API's registerbyepassport.mp, which binds a merchant account to the
     * new sign-in account unless its mobile number already has one.
     */
    static void registerSignUp(LocalServer server, State state) {
        server.register("/bizverify/sendSmsCode", call -> {
            String mobile = call.param("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return jsonError(1000, "请输入手机号");
            }
            state.list("smsCodes").stream().filter(c -> c.get("mobile").getAsString().equals(mobile))
                    .forEach(c -> state.remove("smsCodes", c));
            JsonObject code = new JsonObject();
            code.addProperty("mobile", mobile);
            code.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            state.add("smsCodes", code);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            return jsonData(result);
        });
        server.register("/bizapi/signupv4", call -> {
            JsonObject code = new JsonObject();
            code.addProperty("mobile", String.valueOf(call.param("mobile")));
            code.addProperty("code", String.valueOf(call.param("sms_code")));
            if (!state.remove("smsCodes", code)) {
                return jsonError(2002, "验证码错误");
            }
            if (!state.where("passportAccounts", "mobile", call.param("mobile")).isEmpty()) {
                return jsonError(2003, "该手机号已注册");
            }
            JsonObject account = new JsonObject();
            account.addProperty("bizacctid", 90001 + state.list("passportAccounts").size());
            account.addProperty("part_type", 0);
            account.addProperty("login", call.param("login"));
            account.addProperty("name", call.param("login"));
            account.addProperty("mobile", call.param("mobile"));
            account.addProperty("password", call.param("password"));
            account.addProperty("access_token", UUID.randomUUID().toString());
            account.addProperty("refresh_token", UUID.randomUUID().toString());
            account.addProperty("expire_in", 7 * 24 * 3600);
            account.addProperty("refresh_in", 6 * 24 * 3600);
            state.add("passportAccounts", account);
            JsonObject user = account.deepCopy();
            user.remove("mobile");
            user.remove("password");
            return jsonData(user);
        });
        server.register("/mapi/registerbyepassport.mp", call -> {
            List<JsonObject> passports = state.where("passportAccounts", "access_token", call.param("edper"));
            if (passports.isEmpty()) {
                return LocalServer.Answer.error(401, "注册失败", "登录已失效，请重新注册");
            }
            String mobile = passports.get(0).get("mobile").getAsString();
            int bound = state.where("accounts", "mobile", mobile).size();
            if (bound > 0) {
                return LocalServer.Answer.archive(new DPObject("AccountRegisterInfo").edit()
                        .putInt("BindAccountCount", bound).generate());
            }
            // A new merchant: no shop yet, its settle-in at the first stage.
            JsonObject merchant = new JsonObject();
            merchant.addProperty("shopAccountId", 80001 + state.list("accounts").size());
            merchant.addProperty("login", mobile);
            merchant.addProperty("name", mobile);
            merchant.addProperty("shopId", "0");
            merchant.addProperty("mobile", mobile);
            // It signs in again with its mobile and the password it signed up with.
            merchant.add("password", passports.get(0).get("password"));
            merchant.addProperty("accessToken", call.param("edper"));
            state.add("accounts", merchant);
            int id = merchant.get("shopAccountId").getAsInt();
            JsonObject claim = new JsonObject();
            claim.addProperty("shopAccountId", String.valueOf(id));
            claim.addProperty("stage", 1);
            claim.addProperty("advertShown", false);
            state.add("claims", claim);
            JsonObject profile = new JsonObject();
            profile.addProperty("shopAccountId", String.valueOf(id));
            profile.addProperty("logo", "");
            profile.add("categories", new com.google.gson.JsonArray());
            profile.addProperty("face", "");
            state.add("shopProfiles", profile);
            JsonObject own = new JsonObject();
            own.addProperty("shopAccountId", String.valueOf(id));
            own.addProperty("phoneNo", mobile);
            own.addProperty("interCode", "+86");
            own.addProperty("region", "中国");
            state.add("accountProfiles", own);
            return LocalServer.Answer.archive(new DPObject("AccountRegisterInfo").edit()
                    .putInt("BindAccountCount", 0)
                    .putObject("MerchantAccount", new DPObject("MerchantAccount").edit()
                            .putInt("ShopAccountId", id)
                            .putInt("ShopId", 0)
                            .putString("AccountName", mobile)
                            .putString("PhoneNo", mobile)
                            .putString("Edper", call.param("edper"))
                            .generate())
                    .putString("Url", "http://m.wedmer.example/shopsettle?shopaccountid=" + id)
                    .generate());
        });
    }

    private static LocalServer.Answer jsonData(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return LocalServer.Answer.json(200, body.toString());
    }

    private static LocalServer.Answer jsonError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return LocalServer.Answer.json(200, body.toString());
    }

    /** The items of a list that belong to the account's shops. */
    private static List<JsonObject> accountItems(State state, String list) {
        List<JsonObject> items = state.list(list);
        items.removeIf(item -> state.shopName(item.get("shopId").getAsString(), null) == null);
        return items;
    }

    /** Records at the account that its messages of a kind are read up to the newest of them. */
    private static void markRead(State state, String mark, List<JsonObject> messages) {
        JsonObject account = state.account();
        account.addProperty(mark, latest(messages, "time", account.has(mark) ? account.get(mark).getAsString() : ""));
    }

    /** The items whose time is after the start (all without one), newest first. */
    private static List<JsonObject> after(List<JsonObject> items, String field, String start) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (start == null || start.isEmpty() || item.get(field).getAsString().compareTo(start) > 0) {
                result.add(item);
            }
        }
        sort(result, field, false);
        return result;
    }

    /** The page of newest items before the end (the newest without one), oldest first. */
    private static List<JsonObject> before(List<JsonObject> items, String field, String end) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            if (end == null || end.isEmpty() || item.get(field).getAsString().compareTo(end) < 0) {
                result.add(item);
            }
        }
        sort(result, field, false);
        result = new ArrayList<>(result.subList(0, Math.min(PAGE, result.size())));
        Collections.reverse(result);
        return result;
    }

    private static void sort(List<JsonObject> items, String field, boolean ascending) {
        Comparator<JsonObject> order = Comparator.comparing(item -> item.get(field).getAsString());
        items.sort(ascending ? order : order.reversed());
    }

    /** The newest time of the items; the fallback when there are none. */
    private static String latest(List<JsonObject> items, String field, String fallback) {
        String latest = fallback;
        for (JsonObject item : items) {
            String time = item.get(field).getAsString();
            if (latest == null || time.compareTo(latest) > 0) {
                latest = time;
            }
        }
        return latest != null ? latest : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }


    private static DPObject pair(String id, String name, String selected) {
        return new DPObject("Pair").edit()
                .putString("ID", id)
                .putString("Name", name)
                .putInt("Type", id.equals(selected) ? 1 : 0)
                .generate();
    }

    private static DPObject[] events(List<JsonObject> events) {
        List<DPObject> list = new ArrayList<>();
        for (JsonObject event : events) {
            list.add(new DPObject("ShopEventDo").edit()
                    .putString("EventId", event.get("eventId").getAsString())
                    .putString("EventTitle", event.get("title").getAsString())
                    .putString("Status", event.get("status").getAsString())
                    .putString("EventDate", event.get("eventDate").getAsString())
                    .putString("ExpirationDate", event.get("expirationDate").getAsString())
                    .putString("AuditExpirationDate", event.get("auditExpirationDate").getAsString())
                    .putString("UpdateDate", event.get("updateDate").getAsString())
                    .putString("EventUrl", event.get("url").getAsString())
                    .generate());
        }
        return list.toArray(new DPObject[0]);
    }

    private static DPObject message(String className, JsonObject msg) {
        return new DPObject(className).edit()
                .putString("MsgTitle", msg.get("title").getAsString())
                .putString("MsgBody", msg.get("body").getAsString())
                .putString("MsgTimeStr", msg.get("time").getAsString())
                .putString("MsgURL", msg.get("url").getAsString())
                .generate();
    }
}
