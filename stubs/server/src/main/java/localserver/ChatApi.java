// The local server's endpoints for the shop's chat with its customers (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The endpoints of the shop's chat with its customers, each computing its archive from the state and
 * the request. A chat is a "chatUsers" item (a customer of one of the account's shops); its messages
 * are the "chatMessages" items of that shop and user, numbered by messageId; fromShop marks the
 * shop's own messages and read whether the other side has read them.
 */
final class ChatApi {

    private static final String PATH = "/general/platform/dzim/shell/";

    /** The message type of a picture. */
    private static final int PICTURE = 2;

    private ChatApi() {
    }

    static void register(LocalServer server, State state) {
        // The account's chats, the latest first, each with its last message and unread count.
        server.register(PATH + "shop_chatlist.bin", call -> {
            List<JsonObject> chats = new ArrayList<>();
            for (JsonObject user : state.list("chatUsers")) {
                if (state.shopName(str(user, "shopId"), null) != null && !messages(state, user).isEmpty()) {
                    chats.add(user);
                }
            }
            chats.sort((a, b) -> lastId(state, b) - lastId(state, a));
            List<DPObject> items = new ArrayList<>();
            for (JsonObject user : chats) {
                List<JsonObject> messages = messages(state, user);
                JsonObject last = messages.get(messages.size() - 1);
                items.add(new DPObject("ImUserChatItem").edit()
                        .putString("UserId", str(user, "userId"))
                        .putString("ShopId", str(user, "shopId"))
                        .putString("UserName", str(user, "userName"))
                        .putString("UserFace", str(user, "userFace"))
                        .putString("FromShop", state.shopName(str(user, "shopId"), null))
                        .putString("BranchName", "")
                        .putString("ShopLogo", "")
                        .putInt("ChatType", user.get("chatType").getAsInt())
                        .putString("LastMessge", summary(state, last))
                        .putString("LastMessgeTimeStr", str(last, "time"))
                        .putInt("UnReadNum", unread(state, user))
                        .generate());
            }
            return LocalServer.Answer.archive(items);
        });
        // The title bar's link of the chat list, from the account's chat settings.
        server.register(PATH + "shop_chatlist_config.bin", call -> {
            DPObject.Editor config = new DPObject("ImUserChatConfig").edit();
            for (JsonObject setting : state.where("chatSettings", "shopAccountId", str(state.account(), "shopAccountId"))) {
                config.putString("SettingTitle", str(setting, "settingTitle"))
                        .putString("SettingLink", str(setting, "settingLink"));
            }
            return LocalServer.Answer.archive(config.generate());
        });
        // The unread count over the account's chats and the latest customer message.
        server.register(PATH + "shop_chatbrief.bin", call -> LocalServer.Answer.archive(brief(state)));
        // A page of one chat's messages, oldest first: status 0 the maxnum before lastmessageid (the
        // newest when it is 0), status 1 all after it.
        server.register(PATH + "shop_chatmessage.bin", call -> {
            JsonObject user = user(state, call);
            if (user == null) {
                return LocalServer.Answer.error(404, "提示", "会话不存在");
            }
            int lastId = call.intParam("lastmessageid", 0);
            int max = call.intParam("maxnum", 10);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject message : messages(state, user)) {
                if (call.intParam("status", 0) == 1 ? id(message) > lastId : lastId == 0 || id(message) < lastId) {
                    page.add(message);
                }
            }
            if (call.intParam("status", 0) != 1 && page.size() > max) {
                page = page.subList(page.size() - max, page.size());
            }
            DPObject[] list = new DPObject[page.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = message(state, user, page.get(i));
            }
            return LocalServer.Answer.archive(new DPObject("ImMessageList").edit()
                    .putInt("ChatType", user.get("chatType").getAsInt())
                    .putArray("MessageList", list)
                    .generate());
        });
        // The shop opens (or leaves) a chat: the customer's messages count as read.
        server.register(PATH + "shop_updatechatstatus.bin", call -> {
            JsonObject user = user(state, call);
            if (user == null) {
                return LocalServer.Answer.error(404, "提示", "会话不存在");
            }
            for (JsonObject message : messages(state, user)) {
                if (!message.get("fromShop").getAsBoolean()) {
                    message.addProperty("read", true);
                }
            }
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).generate());
        });
        // The shop has read the customer's messages of these ids.
        server.register(PATH + "shop_msgread_update.bin", call -> {
            JsonObject user = user(state, call);
            if (user == null) {
                return LocalServer.Answer.error(404, "提示", "会话不存在");
            }
            Set<String> ids = new HashSet<>(Arrays.asList(String.valueOf(call.param("messageids")).split(",")));
            int marked = 0;
            for (JsonObject message : messages(state, user)) {
                if (!message.get("fromShop").getAsBoolean() && ids.contains(str(message, "messageId"))) {
                    message.addProperty("read", true);
                    marked++;
                }
            }
            return LocalServer.Answer.archive(new DPObject("IMSettingResult").edit()
                    .putInt("code", 200).putString("errorMsg", "")
                    .putObject("data", new DPObject("IMSettingResultData").edit().putString("msg", "已读" + marked + "条").generate())
                    .generate());
        });
        // The card of the chat's shop, which the shop sends as a card message.
        server.register(PATH + "shop_businesscard.bin", call -> {
            String shopId = String.valueOf(call.param("shopid"));
            List<JsonObject> shops = state.where("shops", "shopId", shopId);
            if (state.shopName(shopId, null) == null) {
                return LocalServer.Answer.error(404, "提示", "门店不存在");
            }
            return LocalServer.Answer.archive(new DPObject("BusinessCardDO").edit()
                    .putInt("shopId", Integer.parseInt(shopId))
                    .putString("shopName", str(shops.get(0), "name"))
                    .putString("branchName", "")
                    .putString("cityName", str(shops.get(0), "city"))
                    .putString("phone", str(shops.get(0), "phone"))
                    .putString("userPicUrl", CaseApi.onServer(call, str(HomeApi.profile(state), "face")))
                    .generate());
        });
        // The shop sends a message: it is stored unread and its new id answered as the title.
        server.register(PATH + "shop_sendmessage.bin", call -> {
            JsonObject user = user(state, call);
            if (user == null) {
                return LocalServer.Answer.error(404, "提示", "会话不存在");
            }
            String text = call.param("message");
            if (text == null || text.trim().isEmpty()) {
                return LocalServer.Answer.error(400, "提示", "消息不能为空");
            }
            int id = 0;
            for (JsonObject message : state.list("chatMessages")) {
                id = Math.max(id, id(message));
            }
            JsonObject message = new JsonObject();
            message.addProperty("messageId", id + 1);
            message.addProperty("shopId", str(user, "shopId"));
            message.addProperty("userId", str(user, "userId"));
            message.addProperty("fromShop", true);
            message.addProperty("type", call.intParam("type", 0));
            message.addProperty("message", text);
            message.addProperty("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
            message.addProperty("read", false);
            state.add("chatMessages", message);
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200)
                    .putString("Title", String.valueOf(id + 1))
                    .putString("Content", "{\"imMessageTip\":{\"tipStatus\":0}}")
                    .generate());
        });
        // What the chat's "+" panel offers: the unit types the shop has set up.
        server.register(PATH + "shop_queryunits.bin", call -> {
            List<DPObject> groups = new ArrayList<>();
            for (JsonObject type : state.where("chatUnitTypes", "shopId", String.valueOf(call.param("shopid")))) {
                groups.add(group(type, new DPObject[0]));
            }
            return LocalServer.Answer.archive(groups);
        });
        // One page (start, limit) of the shop's units of a type, for the unit pickers.
        server.register(PATH + "shop_queryunit_bytype.bin", call -> {
            String shopId = String.valueOf(call.param("shopid"));
            int unitType = call.intParam("unittype", 0);
            JsonObject type = null;
            for (JsonObject candidate : state.where("chatUnitTypes", "shopId", shopId)) {
                if (candidate.get("unitType").getAsInt() == unitType) {
                    type = candidate;
                }
            }
            if (type == null) {
                return LocalServer.Answer.error(404, "提示", "暂无可发送的内容");
            }
            List<DPObject> units = new ArrayList<>();
            for (JsonObject unit : state.where("chatUnits", "shopId", shopId)) {
                if (unit.get("unitType").getAsInt() == unitType) {
                    units.add(unitDo(state, unit));
                }
            }
            int limit = call.intParam("limit", 15);
            int start = Math.min(call.intParam("start", 0) * limit, units.size());
            List<DPObject> page = units.subList(start, Math.min(start + limit, units.size()));
            return LocalServer.Answer.archive(group(type, page.toArray(new DPObject[0])));
        });
        // The account's quick replies, and adding, editing and deleting one.
        server.register(PATH + "shop_quickreply_query.bin", call -> {
            List<DPObject> replies = new ArrayList<>();
            for (JsonObject reply : quickReplies(state)) {
                replies.add(new DPObject("QuickReplyDo").edit()
                        .putInt("quickReplyId", reply.get("quickReplyId").getAsInt())
                        .putString("quickReplyName", str(reply, "quickReplyName"))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("QuickReplyListDo").edit()
                    .putArray("quickReplyDoList", replies.toArray(new DPObject[0])).generate());
        });
        server.register(PATH + "shop_quickreply_insert.bin", call -> {
            String name = call.param("quickreplyname");
            if (name == null || name.trim().isEmpty()) {
                return LocalServer.Answer.error(400, "提示", "快捷回复不能为空");
            }
            int id = 0;
            for (JsonObject reply : state.list("quickReplies")) {
                id = Math.max(id, reply.get("quickReplyId").getAsInt());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("quickReplyId", id + 1);
            reply.addProperty("shopAccountId", state.account().get("shopAccountId").getAsInt());
            reply.addProperty("quickReplyName", name);
            state.add("quickReplies", reply);
            return operated(id + 1);
        });
        server.register(PATH + "shop_quickreply_update.bin", call -> {
            JsonObject reply = quickReply(state, call);
            String name = call.param("quickreplyname");
            if (reply == null || name == null || name.trim().isEmpty()) {
                return LocalServer.Answer.error(400, "提示", "编辑失败");
            }
            reply.addProperty("quickReplyName", name);
            return operated(reply.get("quickReplyId").getAsInt());
        });
        server.register(PATH + "shop_quickreply_delete.bin", call -> {
            JsonObject reply = quickReply(state, call);
            if (reply == null) {
                return LocalServer.Answer.error(400, "提示", "删除失败");
            }
            state.remove("quickReplies", reply);
            return operated(reply.get("quickReplyId").getAsInt());
        });
    }

    /** The customer of the shop writes to it: the message is kept unread and pushed to the app. */
    static void customerWrites(State state, String shopId, String userId, String text) throws IOException {
        for (JsonObject user : state.where("chatUsers", "userId", userId)) {
            if (str(user, "shopId").equals(shopId)) {
                int id = 0;
                for (JsonObject message : state.list("chatMessages")) {
                    id = Math.max(id, id(message));
                }
                JsonObject message = new JsonObject();
                message.addProperty("messageId", id + 1);
                message.addProperty("shopId", shopId);
                message.addProperty("userId", userId);
                message.addProperty("fromShop", false);
                message.addProperty("type", 0);
                message.addProperty("message", text);
                message.addProperty("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
                message.addProperty("read", false);
                state.add("chatMessages", message);
                PushApi.chatMessage(state, user, message);
            }
        }
    }

    /** The unread count over the account's chats, and the latest customer message. */
    static DPObject brief(State state) {
        int unread = 0;
        JsonObject latest = null;
        for (JsonObject user : state.list("chatUsers")) {
            if (state.shopName(str(user, "shopId"), null) == null) {
                continue;
            }
            unread += unread(state, user);
            for (JsonObject message : messages(state, user)) {
                if (!message.get("fromShop").getAsBoolean()
                        && (latest == null || id(message) > id(latest))) {
                    latest = message;
                }
            }
        }
        return new DPObject("ImShopMessage").edit()
                .putInt("UnReadNum", unread)
                .putString("Title", "在线咨询")
                .putString("Message", latest != null ? summary(state, latest) : "")
                .putString("UpdateTime", latest != null ? str(latest, "time") : "")
                .generate();
    }

    /** The field as text, or "" when the item has none. */
    static String str(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    private static int id(JsonObject message) {
        return message.get("messageId").getAsInt();
    }


    /** The chat that the request's shopid and userid name, if it is one of the account's. */
    private static JsonObject user(State state, LocalServer.Call call) {
        for (JsonObject user : state.where("chatUsers", "userId", String.valueOf(call.param("userid")))) {
            if (str(user, "shopId").equals(call.param("shopid")) && state.shopName(call.param("shopid"), null) != null) {
                return user;
            }
        }
        return null;
    }

    /** The chat's messages, oldest first. */
    private static List<JsonObject> messages(State state, JsonObject user) {
        List<JsonObject> messages = state.where("chatMessages", "userId", str(user, "userId"));
        messages.retainAll(state.where("chatMessages", "shopId", str(user, "shopId")));
        messages.sort((a, b) -> id(a) - id(b));
        return messages;
    }

    private static int lastId(State state, JsonObject user) {
        List<JsonObject> messages = messages(state, user);
        return messages.isEmpty() ? 0 : id(messages.get(messages.size() - 1));
    }

    /** The customer's messages that the shop has not read. */
    private static int unread(State state, JsonObject user) {
        int unread = 0;
        for (JsonObject message : messages(state, user)) {
            if (!message.get("fromShop").getAsBoolean() && !message.get("read").getAsBoolean()) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * A message as the chat window reads it; status 1 is the shop's own, read 0 when read. A
     * picture (type 2) is its address and size, "url;width*height", shown at both sizes.
     */
    private static DPObject message(State state, JsonObject user, JsonObject message) {
        boolean fromShop = message.get("fromShop").getAsBoolean();
        String picture = message.get("type").getAsInt() == PICTURE ? str(message, "message") : "";
        return new DPObject("ImMessageData").edit()
                .putString("SmallImage", picture)
                .putString("LargeImage", picture)
                .putInt("MessageId", id(message))
                .putInt("MessageType", message.get("type").getAsInt())
                .putString("Message", str(message, "message"))
                .putString("MsgFormatTime", str(message, "time"))
                .putInt("MessageStatus", fromShop ? 1 : 0)
                .putInt("MessageRead", message.get("read").getAsBoolean() ? 0 : 1)
                .putString("UserId", str(user, "userId"))
                .putString("UserName", str(user, "userName"))
                .putString("UserFace", str(user, "userFace"))
                .putString("ShopId", str(user, "shopId"))
                .putString("ShopName", state.shopName(str(user, "shopId"), null))
                .putString("ShopLogo", "")
                .putString("BranchName", "")
                .putObject("ImSendUnit", unit(state, str(user, "shopId"), message.get("type").getAsInt(), str(message, "message")))
                .putString("JsName", PicassoApi.cardScript(message))
                .putString("JsVcName", PicassoApi.cardScript(message))
                .putString("PicassoData", PicassoApi.cardData(state, message))
                .generate();
    }

    /** A message as a line of the chat list: its text, for a picture [图片], or for a unit its kind and title. */
    private static String summary(State state, JsonObject message) {
        if (message.get("type").getAsInt() == PICTURE) {
            return "[图片]";
        }
        DPObject unit = unit(state, str(message, "shopId"), message.get("type").getAsInt(), str(message, "message"));
        return unit == null ? str(message, "message") : "[" + unit.getString("UnitName") + "]" + unit.getString("Title");
    }

    /** The shop's unit that a unit message (its body the unit's bizId) names, or null. */
    private static DPObject unit(State state, String shopId, int unitType, String bizId) {
        if (unitType == 1) {
            return PicassoApi.businessCard(state, bizId);
        }
        for (JsonObject unit : state.where("chatUnits", "shopId", shopId)) {
            if (unit.get("unitType").getAsInt() == unitType && str(unit, "bizId").equals(bizId)) {
                return unitDo(state, unit);
            }
        }
        return null;
    }

    private static DPObject unitDo(State state, JsonObject unit) {
        String unitName = "";
        for (JsonObject type : state.where("chatUnitTypes", "shopId", str(unit, "shopId"))) {
            if (type.get("unitType").getAsInt() == unit.get("unitType").getAsInt()) {
                unitName = str(type, "unitName");
            }
        }
        return new DPObject("ImSendUnitDo").edit()
                .putString("BizId", str(unit, "bizId"))
                .putString("Title", str(unit, "title"))
                .putString("Desc", str(unit, "desc"))
                .putString("ImageUrl", "")
                .putDouble("SalePrice", unit.get("salePrice").getAsDouble())
                .putDouble("MarketPrice", unit.get("marketPrice").getAsDouble())
                .putInt("ImSendUnitType", unit.get("unitType").getAsInt())
                .putString("UnitName", unitName)
                .generate();
    }

    private static DPObject group(JsonObject type, DPObject[] units) {
        return new DPObject("ImSendGroupDo").edit()
                .putInt("ImSendUnitType", type.get("unitType").getAsInt())
                .putString("UnitName", str(type, "unitName"))
                .putString("Desc", str(type, "desc"))
                .putString("Icon", str(type, "icon"))
                .putArray("ImSendUnits", units)
                .generate();
    }

    private static List<JsonObject> quickReplies(State state) {
        return state.where("quickReplies", "shopAccountId", str(state.account(), "shopAccountId"));
    }

    private static JsonObject quickReply(State state, LocalServer.Call call) {
        for (JsonObject reply : quickReplies(state)) {
            if (str(reply, "quickReplyId").equals(call.param("quickreplyid"))) {
                return reply;
            }
        }
        return null;
    }

    private static LocalServer.Answer operated(int id) {
        return LocalServer.Answer.archive(new DPObject("QuickReplyOperateResultDo").edit()
                .putInt("code", 200).putString("errorMsg", "").putString("data", String.valueOf(id)).generate());
    }
}
