// The local server's endpoints for bookings and paid orders (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The endpoints of bookings and paid orders, each computing its archive from the state and the request.
 */
final class OrderApi {

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The order filter's days, as its date picker reads and sends them. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private OrderApi() {
    }

    static void register(LocalServer server, State state) {
        // The order list's filters: statuses, sources, time scopes and the shop as the title.
        server.register("/mapi/dpwedmer/getbookingfiltercondition.bin", call -> {
            List<DPObject> statuses = new ArrayList<>();
            for (JsonObject status : state.list("orderStatuses")) {
                statuses.add(filterItem(status).generate());
            }
            List<DPObject> types = new ArrayList<>();
            for (JsonObject type : state.list("bookingTypes")) {
                types.add(filterItem(type).generate());
            }
            List<DPObject> scopes = new ArrayList<>();
            for (JsonObject scope : state.list("bookingTimeScopes")) {
                scopes.add(filterItem(scope).putInt("Type", Integer.parseInt(scope.get("type").getAsString())).generate());
            }
            LocalDate today = LocalDate.now();
            return LocalServer.Answer.archive(new DPObject("BookingFilterCondition").edit()
                    .putArray("OrderStatuses", statuses.toArray(new DPObject[0]))
                    .putArray("BookingTypes", types.toArray(new DPObject[0]))
                    .putArray("BookingTimeScopes", scopes.toArray(new DPObject[0]))
                    .putString("startDate", today.minusDays(92).format(DAY))
                    .putString("endDate", today.format(DAY))
                    .putString("Tab", state.shopName(call.param("shopid"), "全部门店"))
                    .generate());
        });

        // A page of the account's bookings under the filters; a shop that needs a text-message
        // check answers with the check instead of rows.
        server.register("/mapi/dpwedmer/getorderlist.bin", call -> {
            String shopId = call.param("shopid");
            JsonObject gate = smsGate(state, shopId);
            if (gate != null && !"true".equals(gate.get("verified").getAsString())) {
                return LocalServer.Answer.archive(new DPObject("BookingUserList").edit()
                        .putObject("VerificationResult", new DPObject("VerificationResult").edit()
                                .putInt("Status", 3)
                                .putString("Title", "短信验证")
                                .putString("Content", "查看该门店的订单需验证手机号" + masked(gate.get("phone").getAsString()))
                                .putInt("ShopId", Integer.parseInt(shopId))
                                .generate())
                        .generate());
            }
            List<JsonObject> orders = filterOrders(state, call);
            int page = Math.max(1, call.intParam("page", 1));
            int from = Math.min(orders.size(), (page - 1) * PAGE_SIZE);
            int to = Math.min(orders.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject order : orders.subList(from, to)) {
                rows.add(bookingUser(state, order));
            }
            return LocalServer.Answer.archive(new DPObject("BookingUserList").edit()
                    .putArray("List", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= orders.size())
                    .generate());
        });

        // One booking with its follow-up history, newest first.
        server.register("/mapi/dpwedmer/getorderdetail.bin", call -> {
            JsonObject order = accountOrder(state, call.param("bookinguserid"));
            if (order == null) {
                return LocalServer.Answer.error(404, "提示", "订单不存在");
            }
            List<DPObject> logs = new ArrayList<>();
            for (JsonObject log : state.where("orderLogs", "orderId", order.get("orderId").getAsString())) {
                logs.add(new DPObject("BookingUserOperateLog").edit()
                        .putString("Remark", log.get("remark").getAsString())
                        .putString("AddTime", log.get("addTime").getAsString())
                        .putString("OrderStatus", statusName(state, log.get("status").getAsString()))
                        .generate());
            }
            Collections.reverse(logs);
            return LocalServer.Answer.archive(new DPObject("BookingUserDetail").edit()
                    .putObject("BookingUser", bookingUser(state, order))
                    .putString("Words", "预约到店时间：" + order.get("bookingTime").getAsString())
                    .putArray("BookingUserOperateLogList", logs.toArray(new DPObject[0]))
                    .generate());
        });

        // Handling a booking: a new status (6001-6004) and a note, kept in its history. A missed
        // call that the booking came from counts as answered once the booking leaves "new".
        server.register("/mapi/dpwedmer/bookinglogoperation.bin", call -> {
            JsonObject order = accountOrder(state, call.param("bookinguserid"));
            if (order == null) {
                return LocalServer.Answer.error(404, "提示", "订单不存在");
            }
            JsonObject status = null;
            for (JsonObject item : state.where("orderStatuses", "id", String.valueOf(call.param("orderstatusid")))) {
                status = item.has("status") && !"new".equals(item.get("status").getAsString()) ? item : null;
            }
            if (status == null) {
                return LocalServer.Answer.error(400, "提示", "请选择订单状态");
            }
            String remark = call.param("remark") == null ? "" : call.param("remark").trim();
            String now = LocalDateTime.now().format(MINUTES);
            order.addProperty("status", status.get("status").getAsString());
            order.addProperty("remark", remark);
            order.addProperty("updateTime", now);
            JsonObject log = new JsonObject();
            log.addProperty("orderId", order.get("orderId").getAsString());
            log.addProperty("status", status.get("status").getAsString());
            log.addProperty("remark", remark);
            log.addProperty("addTime", now);
            state.add("orderLogs", log);
            for (JsonObject missedCall : state.where("calls", "orderId", order.get("orderId").getAsString())) {
                missedCall.addProperty("missed", "false");
            }
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200).putString("Content", "保存成功").generate());
        });

        // The text-message check of a gated shop: each send makes a new code, which the check
        // takes once.
        server.register("/mapi/dpwedmer/wedgetverificationcode.bin", call -> {
            JsonObject gate = smsGate(state, call.param("shopId"));
            if (gate != null) {
                gate.addProperty("code", String.format("%06d", new Random().nextInt(1000000)));
            }
            return LocalServer.Answer.archive(new DPObject("VerificationResult").edit()
                    .putInt("Status", gate == null ? 0 : 1)
                    .putString("Message", gate == null ? "该门店无需验证" : "验证码已发送至" + masked(gate.get("phone").getAsString()))
                    .generate());
        });
        server.register("/mapi/dpwedmer/wedverifycode.bin", call -> {
            JsonObject gate = smsGate(state, call.param("shopId"));
            boolean right = gate != null && gate.has("code") && gate.get("code").getAsString().equals(call.param("code"));
            if (right) {
                gate.addProperty("verified", "true");
                gate.remove("code");
            }
            return LocalServer.Answer.archive(new DPObject("VerificationResult").edit()
                    .putInt("Status", right ? 1 : 0)
                    .putString("Message", right ? "验证成功" : "验证码错误，请重新输入")
                    .generate());
        });

        // A page of paid orders (pages count from 0), filtered by coupon state and shop (0 or none
        // for all the account's shops).
        server.register("/mapi/dpwedmer/wedseckill/orders.bin", call -> {
            String shopId = "0".equals(call.param("shopid")) ? null : call.param("shopid");
            int status = call.intParam("status", 0);
            List<JsonObject> orders = new ArrayList<>();
            for (JsonObject order : state.list("payOrders")) {
                boolean consumed = "true".equals(order.get("consumed").getAsString());
                if ((shopId == null ? isAccountShop(state, order.get("shopId").getAsString()) : shopId.equals(order.get("shopId").getAsString()))
                        && (status == 0 || (status == 2) == consumed)) {
                    orders.add(order);
                }
            }
            int pageCount = (orders.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            int page = call.intParam("pageindex", 0);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject order : orders.subList(Math.min(orders.size(), page * PAGE_SIZE), Math.min(orders.size(), (page + 1) * PAGE_SIZE))) {
                boolean consumed = "true".equals(order.get("consumed").getAsString());
                rows.add(new DPObject("WedSeckillOrder").edit()
                        .putString("Title", order.get("title").getAsString())
                        .putString("OrderType", order.get("orderType").getAsString())
                        .putString("UserName", order.get("userName").getAsString())
                        .putString("UserMobile", order.get("userMobile").getAsString())
                        .putString("PayAmount", order.get("payAmount").getAsString())
                        .putString("OrderStatus", consumed ? "已核销" : "待核销")
                        .putString("orderStatusColor", consumed ? "#989898" : "#fe5c69")
                        .putString("OrderDetailUrl", "dpmer://web?url=http://m.dianping.com/wed/mobile/merchant/seckillorder?orderid="
                                + order.get("payOrderId").getAsString())
                        .generate());
            }
            DPObject[] statusItems = new DPObject[3];
            String[] names = {"全部状态", "待核销", "已核销"};
            for (int i = 0; i < 3; i++) {
                statusItems[i] = new DPObject("SearchNavItem").edit().putString("Name", names[i])
                        .putInt("Value", i).putInt("Selected", i == status ? 1 : 0).generate();
            }
            DPObject statusNav = new DPObject("SearchNav").edit().putString("Type", "status")
                    .putString("Title", names[status]).putArray("Data", statusItems).generate();
            return LocalServer.Answer.archive(new DPObject("WedSeckillOrderList").edit()
                    .putArray("Data", rows.toArray(new DPObject[0]))
                    .putInt("PageCount", pageCount)
                    .putArray("SearchNavs", new DPObject[]{statusNav})
                    .putInt("DateQueryDuration", 92)
                    .putString("ShopName", state.shopName(shopId, "全部门店"))
                    .generate());
        });

        // Consuming a paid order's coupon: once only, and only a code of the account's (or the
        // chosen shop's) orders.
        server.register("/mapi/dpwedmer/wedseckill/couponconsume.bin", call -> {
            String shopId = "0".equals(call.param("shopid")) ? null : call.param("shopid");
            String code = call.param("coupon") == null ? "" : call.param("coupon").trim();
            for (JsonObject order : state.where("payOrders", "coupon", code)) {
                String orderShop = order.get("shopId").getAsString();
                if (shopId == null ? !isAccountShop(state, orderShop) : !shopId.equals(orderShop)) {
                    continue;
                }
                if ("true".equals(order.get("consumed").getAsString())) {
                    return consumeResult(400, "核销失败", "该券号已核销，不能重复使用");
                }
                order.addProperty("consumed", "true");
                return consumeResult(200, "核销成功", order.get("title").getAsString() + "（" + order.get("userName").getAsString() + "）");
            }
            return consumeResult(404, "核销失败", "券号不存在，请核对后重试");
        });
    }

    private static DPObject.Editor filterItem(JsonObject item) {
        return new DPObject("FilterItem").edit()
                .putString("ID", item.get("id").getAsString())
                .putString("Name", item.get("name").getAsString());
    }

    private static LocalServer.Answer consumeResult(int code, String title, String message) {
        return LocalServer.Answer.archive(new DPObject("CouponConsumeResult").edit()
                .putInt("Code", code).putString("Title", title).putString("Message", message).generate());
    }

    /** The bookings that the list's shop, status, sources, time and keyword let through, newest first; none of a gated shop before its check. */
    private static List<JsonObject> filterOrders(State state, LocalServer.Call call) {
        String shopId = call.param("shopid");
        String status = statusOfId(state, call.param("orderstatus"));
        List<String> types = Arrays.asList(String.valueOf(call.param("bookingtypes")).split(","));
        boolean allTypes = types.contains("0") || types.contains("") || types.contains("null");
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
        String from = call.param("startdate") == null ? "" : call.param("startdate").replace("-", "");
        String to = call.param("enddate") == null ? "" : call.param("enddate").replace("-", "");
        int days = 0;
        for (JsonObject scope : state.where("bookingTimeScopes", "id", String.valueOf(call.param("bookingtimescopecode")))) {
            days = Integer.parseInt(scope.get("days").getAsString());
        }
        String since = days == 0 ? "" : LocalDate.now().minusDays(days).format(DAY);
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : state.list("orders")) {
            String created = order.get("createTime").getAsString().substring(0, 10).replace("-", "");
            boolean shopOk = shopId == null || "0".equals(shopId) ? isAccountShop(state, order.get("shopId").getAsString())
                    : shopId.equals(order.get("shopId").getAsString());
            // A gated shop's bookings stay out (of all shops and of searches too) until its code is checked.
            JsonObject gate = smsGate(state, order.get("shopId").getAsString());
            if (shopOk && (gate == null || "true".equals(gate.get("verified").getAsString()))
                    && (status == null || status.equals(order.get("status").getAsString()))
                    && (allTypes || types.contains(order.get("bookingTypeId").getAsString()))
                    && (keyword.isEmpty() || order.get("userName").getAsString().contains(keyword)
                        || order.get("phone").getAsString().contains(keyword) || order.get("orderId").getAsString().equals(keyword))
                    && created.compareTo(since) >= 0
                    && (from.isEmpty() || created.compareTo(from) >= 0)
                    && (to.isEmpty() || created.compareTo(to) <= 0)) {
                orders.add(order);
            }
        }
        orders.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        return orders;
    }

    private static DPObject bookingUser(State state, JsonObject order) {
        String typeName = "";
        for (JsonObject type : state.where("bookingTypes", "id", order.get("bookingTypeId").getAsString())) {
            typeName = type.get("name").getAsString();
        }
        String status = order.get("status").getAsString();
        return new DPObject("BookingUser").edit()
                .putInt("OrderId", Integer.parseInt(order.get("orderId").getAsString()))
                .putInt("ShopId", Integer.parseInt(order.get("shopId").getAsString()))
                .putString("ShopFullName", state.shopName(order.get("shopId").getAsString(), "全部门店"))
                .putString("CustomerName", order.get("userName").getAsString())
                .putString("CustomerPhone", order.get("phone").getAsString())
                .putString("Remark", order.get("remark").getAsString())
                .putString("Orderstatus", statusName(state, status))
                .putString("OrderstatusId", state.where("orderStatuses", "status", status).get(0).get("id").getAsString())
                .putString("CreatTime", order.get("createTime").getAsString())
                .putString("LastUpdateTime", order.get("updateTime").getAsString())
                .putString("BookingType", typeName)
                .generate();
    }

    /** The state's status word ("new", "handled", ...) of a status id, or null for 0 (all). */
    private static String statusOfId(State state, String id) {
        for (JsonObject status : state.where("orderStatuses", "id", String.valueOf(id))) {
            return status.has("status") ? status.get("status").getAsString() : null;
        }
        return null;
    }

    private static String statusName(State state, String status) {
        List<JsonObject> statuses = state.where("orderStatuses", "status", status);
        return statuses.isEmpty() ? status : statuses.get(0).get("name").getAsString();
    }

    /** A booking of one of the account's shops, or null. */
    private static JsonObject accountOrder(State state, String orderId) {
        for (JsonObject order : state.where("orders", "orderId", String.valueOf(orderId))) {
            if (isAccountShop(state, order.get("shopId").getAsString())) {
                return order;
            }
        }
        return null;
    }

    private static boolean isAccountShop(State state, String shopId) {
        return !state.where("shops", "shopId", shopId).isEmpty();
    }


    private static JsonObject smsGate(State state, String shopId) {
        List<JsonObject> gates = state.where("smsGatedShops", "shopId", String.valueOf(shopId));
        return gates.isEmpty() ? null : gates.get(0);
    }

    private static String masked(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
