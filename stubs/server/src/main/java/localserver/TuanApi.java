// The local server's endpoints for coupon verification, its records and the consumption statistics.
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The endpoints of coupon verification, its records and the consumption statistics, each computing its answer from the state and the request.
 */
final class TuanApi {

    private static final int PAGE_SIZE = 10;
    /** The most coupons of one deal that one verification takes. */
    private static final int VERIFY_MAX = 5;
    /** A verification may be reversed by the shop itself within this many minutes. */
    private static final int REVERSE_MINUTES = 10;
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private TuanApi() {
    }

    static void register(LocalServer server, State state) {
        // The account's shops where coupons are verified, as MPShop rows.
        server.register("/mtuangou/app/mgetreceiptshoplist.mp", call -> {
            List<DPObject> shops = new ArrayList<>();
            for (JsonObject shop : state.list("shops")) {
                shops.add(mpShop(shop));
            }
            return page(shops, call.intParam("start", 0));
        });

        // A typed or scanned serial number: the deal it buys and how many coupons of that deal the
        // customer can use here. A used, unknown or other shop's number is refused.
        server.register("/mtuangou/app/mcheckserialnostatus.mp", call -> {
            JsonObject coupon = coupon(state, call.param("serialnumber"));
            LocalServer.Answer refusal = refusal(state, coupon, call.param("shopid"));
            if (refusal != null) {
                return refusal;
            }
            return LocalServer.Answer.archive(new DPObject("SerialNoStatus").edit()
                    .putObject("DealReceiptInfo", dealReceiptInfo(state, coupon, call.param("shopid")))
                    .generate());
        });

        // A customer's QR code: the deals of which the customer holds unused coupons for this shop.
        LocalServer.Endpoint qrDeals = call -> {
            String shopId = call.param("shopid");
            String userId = "";
            for (JsonObject qr : state.where("tuanQrCodes", "qrcode", String.valueOf(call.param("qrcode")))) {
                userId = qr.get("userId").getAsString();
            }
            List<DPObject> deals = new ArrayList<>();
            for (JsonObject deal : state.list("tuanDeals")) {
                int count = usable(state, userId, deal.get("dealId").getAsString(), shopId).size();
                if (count > 0) {
                    deals.add(new DPObject("QRReceiptCheckDealInfo").edit()
                            .putObject("SimpleDealInfo", simpleDealInfo(deal))
                            .putInt("TotalReceiptCount", count)
                            .generate());
                }
            }
            return LocalServer.Answer.archive(new DPObject("QRReceiptCheckResult").edit()
                    .putInt("UserId", userId.isEmpty() ? 0 : Integer.parseInt(userId))
                    .putBoolean("IsMtExist", false)
                    .putObject("DealList", pageList(deals, call.intParam("start", 0)))
                    .putString("Message", deals.isEmpty() ? "无可验团购券" : "")
                    .generate());
        };
        server.register("/mtuangou/app/mqrcodecheckismtcode.mp", qrDeals);
        server.register("/mtuangou/app/mqrcodecheck.mp", qrDeals);

        // The customer's first usable coupon of the picked deal, to verify from the QR code.
        server.register("/mtuangou/app/mnewqrcodequeryreceipt.mp", call -> {
            List<JsonObject> coupons = usable(state, call.param("userid"), call.param("dealid"), null);
            if (coupons.isEmpty()) {
                return LocalServer.Answer.error(400, "提示", "无可验团购券");
            }
            DPObject info = dealReceiptInfo(state, coupons.get(0), null);
            return LocalServer.Answer.archive(info.edit().putString("SerialNo", coupons.get(0).get("serialNumber").getAsString()).generate());
        });

        // Verifies the serial number and as many more of the customer's coupons of that deal as asked.
        server.register("/mtuangou/app/mnewsuperverify.mp", call -> {
            String shopId = call.param("shopid");
            JsonObject coupon = coupon(state, call.param("serialno"));
            LocalServer.Answer refusal = refusal(state, coupon, shopId);
            if (refusal != null) {
                return refusal;
            }
            List<JsonObject> coupons = usable(state, coupon.get("userId").getAsString(), coupon.get("dealId").getAsString(), shopId);
            coupons.remove(coupon);
            coupons.add(0, coupon);
            int count = call.intParam("verifycount", 1);
            if (count < 1 || count > Math.min(VERIFY_MAX, coupons.size())) {
                return LocalServer.Answer.error(400, "提示", "验证张数不正确");
            }
            String now = LocalDateTime.now().format(MINUTES);
            List<String> serials = new ArrayList<>();
            for (JsonObject used : coupons.subList(0, count)) {
                used.addProperty("status", "verified");
                used.addProperty("shopId", shopId);
                used.addProperty("verifiedTime", now);
                serials.add(used.get("serialNumber").getAsString());
            }
            return LocalServer.Answer.archive(new DPObject("SuperVerifyResult").edit()
                    .putStringArray("SuccessSerialNumberList", serials.toArray(new String[0]))
                    .generate());
        });

        // The record page's title tabs: the coupon records, and the 闪惠 records beside them for an
        // account whose customers hold a 闪惠 (product 3) settlement account.
        server.register("/mtuangou/transaction/mverifiedtabs.mp", call -> {
            boolean hui = false;
            for (JsonObject customer : state.where("billCustomers", "shopAccountId", state.account().get("shopAccountId").getAsString())) {
                for (JsonObject account : state.where("billAccounts", "customerId", customer.get("customerId").getAsString())) {
                    hui |= "3".equals(account.get("productCode").getAsString());
                }
            }
            List<DPObject> tabs = new ArrayList<>();
            tabs.add(new DPObject("VerifiedTabDo").edit().putString("Title", hui ? "团购" : "验券记录").putString("Url", "").generate());
            if (hui) {
                tabs.add(new DPObject("VerifiedTabDo").edit().putString("Title", "闪惠")
                        .putString("Url", "https://merchant.example/mmopay/dpAdmin/apporderquerylatest?dateType=0").generate());
            }
            return LocalServer.Answer.archive(new DPObject("VerifiedTabListDo").edit().putArray("List", tabs.toArray(new DPObject[0])).generate());
        });

        // The account's deals for the record page's deal picker.
        server.register("/mtuangou/transaction/mgetdeallist.mp", call -> {
            List<DPObject> deals = new ArrayList<>();
            for (JsonObject deal : state.list("tuanDeals")) {
                deals.add(new DPObject("TuandanDetail").edit()
                        .putString("DealId", deal.get("dealId").getAsString())
                        .putString("Title", deal.get("name").getAsString())
                        .putString("Price", deal.get("price").getAsString())
                        .putInt("ProductType", Integer.parseInt(deal.get("productType").getAsString()))
                        .putInt("OnlineStatus", 1)
                        .generate());
            }
            return page(deals, call.intParam("nextstartindex", 0));
        });

        // A page of the coupons verified (and not refunded) at the shop on the day, newest first.
        server.register("/mtuangou/transaction/mgetcouponverifylist.mp", call -> {
            String shopId = call.param("shopid");
            String dealId = call.param("dealid");
            // The record page sends the day's midnight in milliseconds, the daily statistics the day itself.
            String date = String.valueOf(call.param("date"));
            String day = date.matches("\\d+") ? Instant.ofEpochMilli(Long.parseLong(date)).atZone(ZoneId.systemDefault()).toLocalDate().toString() : date;
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonObject coupon : state.list("tuanCoupons")) {
                if ("verified".equals(coupon.get("status").getAsString()) && coupon.get("verifiedTime").getAsString().startsWith(day)
                        && String.valueOf(shopId).equals(coupon.get("shopId").getAsString())
                        && (dealId == null || "-1".equals(dealId) || dealId.equals(coupon.get("dealId").getAsString()))) {
                    coupons.add(coupon);
                }
            }
            coupons.sort((a, b) -> b.get("verifiedTime").getAsString().compareTo(a.get("verifiedTime").getAsString()));
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject coupon : coupons) {
                JsonObject deal = deal(state, coupon.get("dealId").getAsString());
                rows.add(new DPObject("CouponVerifiedRecord").edit()
                        .putString("CouponNum", coupon.get("serialNumber").getAsString())
                        .putString("VerifiedTime", String.valueOf(millis(coupon.get("verifiedTime").getAsString())))
                        .putString("CouponDes", deal.get("shortName").getAsString())
                        .putString("CouponPrice", deal.get("price").getAsString())
                        .putString("DealTitle", deal.get("name").getAsString())
                        .putInt("RefundStatus", reversible(coupon) ? 1 : 0)
                        .putString("ReceiptId", coupon.get("receiptId").getAsString())
                        .putInt("ProductType", Integer.parseInt(deal.get("productType").getAsString()))
                        .generate());
            }
            DPObject list = pageList(rows, call.intParam("nextstartindex", 0));
            return LocalServer.Answer.archive(list.edit().putInt("TotalCount", rows.size()).generate());
        });

        // Reverses (refunds) a verification, within the minutes the shop may do it itself.
        server.register("/mtuangou/app/mreceiptreverse.mp", call -> {
            JsonObject coupon = null;
            for (JsonObject item : state.where("tuanCoupons", "receiptId", String.valueOf(call.param("receiptid")))) {
                coupon = String.valueOf(call.param("shopid")).equals(item.has("shopId") ? item.get("shopId").getAsString() : "") ? item : null;
            }
            if (coupon == null || !"verified".equals(coupon.get("status").getAsString())) {
                return LocalServer.Answer.error(400, "提示", "该券未在本店验证，无法退款");
            }
            if (!reversible(coupon)) {
                return LocalServer.Answer.error(400, "提示", "已超出自助退款时间，请引导会员联系客服");
            }
            coupon.addProperty("status", "refunded");
            coupon.addProperty("refundTime", LocalDateTime.now().format(MINUTES));
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putInt("StatusCode", 200).putString("Content", "退款成功").generate());
        });

        // A coupon's status for the ticket lookup: 0 unused, 1 verified, 4 refunded, 5 not for
        // this shop, 6 unknown.
        server.register("/mtuangou/app/mgetreceiptstatus.mp", call -> {
            String shopId = call.param("shopid");
            String serial = String.valueOf(call.param("serialnumber")).trim();
            JsonObject coupon = coupon(state, serial);
            DPObject.Editor ticket = new DPObject("ReceiptStatus").edit().putString("TicketNumber", serial);
            if (coupon == null) {
                return LocalServer.Answer.archive(ticket.putInt("TicketStatus", 6).generate());
            }
            JsonObject deal = deal(state, coupon.get("dealId").getAsString());
            String status = coupon.get("status").getAsString();
            String usedShop = coupon.has("shopId") ? coupon.get("shopId").getAsString() : "";
            if (!Arrays.asList(deal.get("shopIds").getAsString().split(",")).contains(shopId)
                    || !"unused".equals(status) && !usedShop.equals(shopId)) {
                return LocalServer.Answer.archive(ticket.putInt("TicketStatus", 5).generate());
            }
            ticket.putInt("TicketStatus", "unused".equals(status) ? 0 : "verified".equals(status) ? 1 : 4)
                    .putInt("ReceiptId", Integer.parseInt(coupon.get("receiptId").getAsString()))
                    .putInt("ProductType", Integer.parseInt(deal.get("productType").getAsString()))
                    .putInt("CanReverse", reversible(coupon) ? 1 : 0)
                    .putString("TicketDisplayName", deal.get("name").getAsString())
                    .putString("SalePrice", deal.get("price").getAsString())
                    .putString("SaleBeginDate", deal.get("saleBeginDate").getAsString());
            if (!"unused".equals(status)) {
                ticket.putString("LastDate", coupon.get("refunded".equals(status) ? "refundTime" : "verifiedTime").getAsString())
                        .putString("ConsumeShop", state.shopName(usedShop, ""));
            }
            return LocalServer.Answer.archive(ticket.generate());
        });

        // Whether the account may see the consumption statistics: an account with shops may.
        server.register("/mtuangou/transaction/mpermissioninfo.mp", call -> LocalServer.Answer.archive(new DPObject("PermissionInfo").edit()
                .putBoolean("HasPermission", !state.list("shops").isEmpty())
                .generate()));

        // The account's deals with the coupons sold and verified of each, a page from the start index.
        server.register("/mtuangou/transaction/mconsumedeallist.mp", call -> {
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject deal : state.list("tuanDeals")) {
                String dealId = deal.get("dealId").getAsString();
                rows.add(new DPObject("ConsumeDealListItem").edit()
                        .putInt("DealId", Integer.parseInt(dealId))
                        .putInt("ProductType", Integer.parseInt(deal.get("productType").getAsString()))
                        .putString("DealName", deal.get("name").getAsString())
                        .putString("Price", deal.get("price").getAsString())
                        .putString("OnlineTime", deal.get("saleBeginDate").getAsString())
                        .putInt("SoldNum", state.where("tuanCoupons", "dealId", dealId).size())
                        .putInt("ConsumedNum", consumed(state, dealId, null, null))
                        .putBoolean("OffLine", false)
                        .generate());
            }
            DPObject list = pageList(rows, call.intParam("start", 0));
            return LocalServer.Answer.archive(list.edit().putString("TitleName", state.account().get("name").getAsString()).generate());
        });

        // The account's shops where the deal is sold, a page from the start index.
        server.register("/mtuangou/transaction/mconsumeshoplist.mp", call -> {
            JsonObject deal = deal(state, String.valueOf(call.param("dealid")));
            List<DPObject> shops = new ArrayList<>();
            for (JsonObject shop : state.list("shops")) {
                if (deal != null && Arrays.asList(deal.get("shopIds").getAsString().split(",")).contains(shop.get("shopId").getAsString())) {
                    DPObject mpShop = mpShop(shop);
                    shops.add(new DPObject("ConsumeShop").edit()
                            .putInt("ShopId", mpShop.getInt("ShopId"))
                            .putString("ShopName", mpShop.getString("ShopName"))
                            .putString("BranchName", mpShop.getString("BranchName"))
                            .putInt("ConsumedNum", consumed(state, deal.get("dealId").getAsString(), shop.get("shopId").getAsString(), null))
                            .generate());
                }
            }
            return page(shops, call.intParam("start", 0));
        });

        // The days on which coupons of the deal were verified at the shop, newest first, with the count of each.
        server.register("/mtuangou/transaction/mconsumedailylist.mp", call -> {
            String dealId = String.valueOf(call.param("dealid"));
            String shopId = call.param("shopid");
            java.util.TreeSet<String> days = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
            for (JsonObject coupon : state.where("tuanCoupons", "dealId", dealId)) {
                if ("verified".equals(coupon.get("status").getAsString()) && (shopId == null || shopId.equals(coupon.get("shopId").getAsString()))) {
                    days.add(coupon.get("verifiedTime").getAsString().substring(0, 10));
                }
            }
            List<DPObject> rows = new ArrayList<>();
            for (String day : days) {
                rows.add(new DPObject("ConsumeDailyListItem").edit()
                        .putString("Date", day)
                        .putInt("ConsumedNum", consumed(state, dealId, shopId, day))
                        .generate());
            }
            return page(rows, call.intParam("start", 0));
        });
    }

    /** The coupons of the deal verified (and not refunded), at the shop and on the day when given. */
    private static int consumed(State state, String dealId, String shopId, String day) {
        int count = 0;
        for (JsonObject coupon : state.where("tuanCoupons", "dealId", dealId)) {
            if ("verified".equals(coupon.get("status").getAsString())
                    && (shopId == null || shopId.equals(coupon.get("shopId").getAsString()))
                    && (day == null || coupon.get("verifiedTime").getAsString().startsWith(day))) {
                count++;
            }
        }
        return count;
    }

    /** Why a serial number can't be verified at the shop, or null when it can. */
    private static LocalServer.Answer refusal(State state, JsonObject coupon, String shopId) {
        if (coupon == null) {
            return LocalServer.Answer.error(400, "验券失败", "券号不存在，请核对后重试");
        }
        if (!"unused".equals(coupon.get("status").getAsString())) {
            return LocalServer.Answer.error(400, "验券失败", "该券已使用，不能重复验证");
        }
        if (!Arrays.asList(deal(state, coupon.get("dealId").getAsString()).get("shopIds").getAsString().split(",")).contains(shopId)) {
            return LocalServer.Answer.error(400, "验券失败", "该券不适用于本店");
        }
        return null;
    }

    /** The customer's unused coupons of the deal, for the shop (any shop when null). */
    private static List<JsonObject> usable(State state, String userId, String dealId, String shopId) {
        List<JsonObject> coupons = new ArrayList<>();
        JsonObject deal = deal(state, String.valueOf(dealId));
        if (deal == null || shopId != null && !Arrays.asList(deal.get("shopIds").getAsString().split(",")).contains(shopId)) {
            return coupons;
        }
        for (JsonObject coupon : state.where("tuanCoupons", "userId", String.valueOf(userId))) {
            if (coupon.get("dealId").getAsString().equals(dealId) && "unused".equals(coupon.get("status").getAsString())) {
                coupons.add(coupon);
            }
        }
        return coupons;
    }

    private static DPObject dealReceiptInfo(State state, JsonObject coupon, String shopId) {
        int total = usable(state, coupon.get("userId").getAsString(), coupon.get("dealId").getAsString(), shopId).size();
        return new DPObject("DealReceiptInfo").edit()
                .putObject("SimpleDealInfo", simpleDealInfo(deal(state, coupon.get("dealId").getAsString())))
                .putInt("TotalReceiptCount", total)
                .putInt("VerifyReceiptCount", Math.min(VERIFY_MAX, total))
                .generate();
    }

    private static DPObject simpleDealInfo(JsonObject deal) {
        return new DPObject("MPSimpleDealInfo").edit()
                .putInt("DealId", Integer.parseInt(deal.get("dealId").getAsString()))
                .putString("DealName", deal.get("name").getAsString())
                .putString("DealShortName", deal.get("shortName").getAsString())
                .putString("DealPrice", deal.get("price").getAsString())
                .putInt("ProductType", Integer.parseInt(deal.get("productType").getAsString()))
                .generate();
    }

    /** A verified coupon that the shop may still reverse itself. */
    private static boolean reversible(JsonObject coupon) {
        return "verified".equals(coupon.get("status").getAsString())
                && millis(coupon.get("verifiedTime").getAsString()) >= System.currentTimeMillis() - REVERSE_MINUTES * 60_000L;
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, MINUTES).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject coupon(State state, String serial) {
        List<JsonObject> coupons = state.where("tuanCoupons", "serialNumber", String.valueOf(serial).trim());
        return coupons.isEmpty() ? null : coupons.get(0);
    }

    private static JsonObject deal(State state, String dealId) {
        List<JsonObject> deals = state.where("tuanDeals", "dealId", dealId);
        return deals.isEmpty() ? null : deals.get(0);
    }


    /** A shop as MPShop: "花嫁婚纱摄影(人民广场店)" gives the name and, in brackets, the branch. */
    static DPObject mpShop(JsonObject shop) {
        String name = shop.get("name").getAsString();
        int bracket = name.indexOf('(');
        return new DPObject("MPShop").edit()
                .putInt("ShopId", Integer.parseInt(shop.get("shopId").getAsString()))
                .putString("ShopName", bracket < 0 ? name : name.substring(0, bracket))
                .putString("BranchName", bracket < 0 ? "" : name.substring(bracket + 1, name.length() - 1))
                .generate();
    }

    /** One page of rows from the start index, with the paging fields the lists read. */
    private static DPObject pageList(List<DPObject> rows, int start) {
        int from = Math.min(Math.max(0, start), rows.size());
        int to = Math.min(rows.size(), from + PAGE_SIZE);
        return new DPObject("ResultList").edit()
                .putArray("List", rows.subList(from, to).toArray(new DPObject[0]))
                .putBoolean("IsEnd", to >= rows.size())
                .putInt("StartIndex", from)
                .putInt("NextStartIndex", to)
                .putInt("RecordCount", rows.size())
                .generate();
    }

    private static LocalServer.Answer page(List<DPObject> rows, int start) {
        return LocalServer.Answer.archive(pageList(rows, start));
    }
}
