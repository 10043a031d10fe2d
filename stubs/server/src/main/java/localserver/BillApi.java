// The local server's endpoints for the bills, settlements and withdrawals.
package localserver;

import static localserver.ChatApi.str;

import com.dianping.archive.DPObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The endpoints of the bills, settlements and withdrawals, each computing its answer from the state and the request.
 */
final class BillApi {

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Random RANDOM = new Random();

    private BillApi() {
    }

    static void register(LocalServer server, State state) {
        // The signed-in account's customers (companies that hold settlement accounts).
        server.register("/billapp/customerlist.mp", call -> {
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject customer : state.where("billCustomers", "shopAccountId", accountId(state))) {
                rows.add(new DPObject("Customer").edit()
                        .putInt("CustomerId", Integer.parseInt(str(customer, "customerId")))
                        .putString("CustomerName", str(customer, "name"))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("CustomerList").edit()
                    .putArray("List", rows.toArray(new DPObject[0])).generate());
        });

        // The wallet button shows only for an account that has a wallet.
        server.register("/billapp/querywalletentrance.mp", call -> {
            List<JsonObject> wallets = state.where("billWallets", "shopAccountId", accountId(state));
            return LocalServer.Answer.archive(new DPObject("WalletEntrance").edit()
                    .putBoolean("isShowWalletEntrance", !wallets.isEmpty())
                    .putString("walletEntranceUrl", wallets.isEmpty() ? "" : str(wallets.get(0), "url"))
                    .generate());
        });

        // The commission the customer saved in the current month; nothing when none was saved.
        server.register("/billapp/savedcommissioncurrentmonth.mp", call -> {
            JsonObject customer = customer(state, call.param("customerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            String month = str(state.list("billCalendar").get(0), "today").substring(0, 7);
            BigDecimal saved = BigDecimal.ZERO;
            JsonObject last = null;
            for (JsonObject item : state.where("billSavedCommissions", "customerId", str(customer, "customerId"))) {
                if (month.equals(str(item, "month"))) {
                    saved = saved.add(new BigDecimal(str(item, "amount")));
                    last = item;
                }
            }
            DPObject.Editor answer = new DPObject("SavedCommission").edit()
                    .putString("commissionDetail", last == null ? "" : "本月已为您节省佣金" + saved.toPlainString() + "元");
            if (last != null) {
                answer.putInt("tgshopId", Integer.parseInt(str(last, "tgshopId")))
                        .putInt("bkshopId", Integer.parseInt(str(last, "bkshopId")))
                        .putInt("ktvshopId", Integer.parseInt(str(last, "ktvshopId")));
            }
            return LocalServer.Answer.archive(answer.generate());
        });

        // The shops that hold the customer's settlement accounts of a product, once each.
        server.register("/billapp/settleaccountshoplist.mp", call -> {
            JsonObject customer = customer(state, call.param("selectedcustomerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            Map<String, DPObject> shops = new LinkedHashMap<>();
            for (JsonObject account : state.where("billAccounts", "customerId", str(customer, "customerId"))) {
                if (str(account, "productCode").equals(call.param("selectedproductcode"))) {
                    shops.putIfAbsent(str(account, "shopId"), new DPObject("SettleShop").edit()
                            .putInt("SettleShopId", Integer.parseInt(str(account, "shopId")))
                            .putString("SettleShopName", str(account, "shopName"))
                            .generate());
                }
            }
            return LocalServer.Answer.archive(new DPObject("SettleShopList").edit()
                    .putArray("List", shops.values().toArray(new DPObject[0]))
                    .putBoolean("IsEnd", true)
                    .generate());
        });

        // A page of this month's commission reductions of the customer's shops that the bill home
        // named (the group-buy, booking and KTV shop); the reached gear follows the month's trade.
        server.register("/billapp/commissiondetail.mp", call -> {
            JsonObject customer = customer(state, call.param("customerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            String month = str(state.list("billCalendar").get(0), "today").substring(0, 7);
            Map<String, String> shopByProduct = new LinkedHashMap<>();
            shopByProduct.put("1", call.param("tgshopId"));
            shopByProduct.put("11", call.param("bkshopId"));
            shopByProduct.put("12", call.param("ktvshopId"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : state.where("billCommissionStairs", "customerId", str(customer, "customerId"))) {
                if (month.equals(str(item, "month")) && str(item, "shopId").equals(shopByProduct.get(str(item, "productCode")))) {
                    items.add(item);
                }
            }
            int from = Math.min(items.size(), Math.max(0, call.intParam("start", 0)));
            int to = Math.min(items.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject item : items.subList(from, to)) {
                BigDecimal trade = new BigDecimal(str(item, "tradeAmount"));
                List<DPObject> gears = new ArrayList<>();
                String reached = "无";
                for (JsonElement element : item.getAsJsonArray("gears")) {
                    JsonObject gear = element.getAsJsonObject();
                    if (trade.compareTo(new BigDecimal(str(gear, "begin"))) >= 0) {
                        reached = "第" + str(gear, "gear") + "档 减" + str(gear, "saved");
                    }
                    gears.add(new DPObject("GearConfig").edit()
                            .putString("beginamount", str(gear, "begin"))
                            .putString("endamount", str(gear, "end"))
                            .putString("savedcommission", str(gear, "saved"))
                            .putString("gear", "第" + str(gear, "gear") + "档")
                            .generate());
                }
                rows.add(new DPObject("CommissionDetail").edit()
                        .putString("shopName", str(item, "shopName") + " " + str(item, "productName"))
                        .putString("savedCommission", "本月已节省佣金" + str(item, "saved") + "元")
                        .putBoolean("isShow", !str(item, "actionUrl").isEmpty())
                        .putString("actionUrl", str(item, "actionUrl"))
                        .putObject("commiReduceStair", new DPObject("CommiReduceStair").edit()
                                .putString("gearandreducedcommission", reached)
                                .putString("currentradeamount", trade.toPlainString())
                                .putArray("gearconfigdtos", gears.toArray(new DPObject[0]))
                                .generate())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("CommissionDetailList").edit()
                    .putArray("CommissionDetails", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= items.size())
                    .putInt("NextStartIndex", to)
                    .generate());
        });

        // The customer's revenue by product: the balance summed over its settlement accounts.
        server.register("/billapp/settlesummarylist.mp", call -> {
            JsonObject customer = customer(state, call.param("selectedcustomerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            Map<String, List<JsonObject>> byProduct = new LinkedHashMap<>();
            for (JsonObject account : state.where("billAccounts", "customerId", str(customer, "customerId"))) {
                byProduct.computeIfAbsent(str(account, "productCode"), k -> new ArrayList<>()).add(account);
            }
            List<DPObject> rows = new ArrayList<>();
            for (List<JsonObject> accounts : byProduct.values()) {
                BigDecimal balance = BigDecimal.ZERO;
                for (JsonObject account : accounts) {
                    balance = balance.add(new BigDecimal(str(account, "balance")));
                }
                JsonObject first = accounts.get(0);
                rows.add(new DPObject("SettleSummary").edit()
                        .putInt("ProductCode", Integer.parseInt(str(first, "productCode")))
                        .putString("ProductName", str(first, "productName"))
                        .putString("RealBalanceStr", balance.setScale(2).toPlainString())
                        .putString("SettleType", str(first, "settleType"))
                        .putString("SettleCycleAndWithDrawTypeStr", str(first, "settleCycle"))
                        .putString("NextPayDateStr", str(first, "nextPayDate"))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("SettleSummaryList").edit()
                    .putArray("List", rows.toArray(new DPObject[0])).generate());
        });

        // A page of the customer's expenses, newest first, from the offset "start".
        server.register("/billapp/expensedetaillist.mp", call -> {
            JsonObject customer = customer(state, call.param("selectedcustomerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            List<JsonObject> expenses = state.where("billExpenses", "customerId", str(customer, "customerId"));
            expenses.sort((a, b) -> str(b, "payDate").compareTo(str(a, "payDate")));
            int from = Math.min(expenses.size(), Math.max(0, call.intParam("start", 0)));
            int to = Math.min(expenses.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject expense : expenses.subList(from, to)) {
                rows.add(new DPObject("ExpenseDetail").edit()
                        .putString("OrderId", str(expense, "orderId"))
                        .putString("ExpenseTypeName", str(expense, "type"))
                        .putString("AmountStr", str(expense, "amount"))
                        .putInt("PayStatus", Integer.parseInt(str(expense, "payStatus")))
                        .putString("PayStatusStr", str(expense, "payStatusStr"))
                        .putString("PayMethodTypeName", str(expense, "payMethod"))
                        .putString("PayDateStr", str(expense, "payDate"))
                        .putString("ReceiveDateStr", str(expense, "receiveDate"))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ExpenseDetailList").edit()
                    .putArray("List", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= expenses.size())
                    .putInt("NextStartIndex", to)
                    .generate());
        });

        // One settlement account of a product (the chosen shop's, else the customer's first) with
        // a page of its pay plans, newest first.
        server.register("/billapp/payplanrecord.mp", call -> {
            JsonObject customer = customer(state, call.param("selectedcustomerid"));
            if (customer == null) {
                return LocalServer.Answer.error(404, "提示", "客户不存在");
            }
            JsonObject account = null;
            for (JsonObject item : state.where("billAccounts", "customerId", str(customer, "customerId"))) {
                if (str(item, "productCode").equals(call.param("selectedproductcode"))
                        && (account == null || str(item, "shopId").equals(call.param("selectedshopid")))) {
                    account = item;
                }
            }
            if (account == null) {
                return LocalServer.Answer.error(404, "提示", "暂无结算账户");
            }
            // The account now shown is the one that a withdrawal's code is texted for.
            for (JsonObject shown : state.where("billShownAccounts", "shopAccountId", accountId(state))) {
                state.remove("billShownAccounts", shown);
            }
            JsonObject shown = new JsonObject();
            shown.addProperty("shopAccountId", accountId(state));
            shown.addProperty("accountId", str(account, "accountId"));
            state.add("billShownAccounts", shown);
            List<JsonObject> plans = state.where("billPayPlans", "accountId", str(account, "accountId"));
            Collections.reverse(plans);
            BigDecimal paying = BigDecimal.ZERO;
            for (JsonObject plan : plans) {
                if ("true".equals(str(plan, "paying"))) {
                    paying = paying.add(amount(state, plan));
                }
            }
            int from = Math.min(plans.size(), Math.max(0, call.intParam("startindex", 0)));
            int to = Math.min(plans.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject plan : plans.subList(from, to)) {
                rows.add(new DPObject("PayPlanDo").edit()
                        .putInt("PayPlanId", Integer.parseInt(str(plan, "payPlanId")))
                        .putString("AccountId", str(plan, "accountId"))
                        .putInt("IsOld", Integer.parseInt(str(plan, "isOld")))
                        .putInt("ProductCode", Integer.parseInt(str(account, "productCode")))
                        .putString("SettleTimeRangeStr", str(plan, "range"))
                        .putString("PayStatusStr", str(plan, "status"))
                        .putString("AmountStr", money(amount(state, plan)))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("PayPlanRecord").edit()
                    .putArray("List", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= plans.size())
                    .putInt("NextStartIndex", to)
                    .putString("CurrentShopName", str(account, "shopName"))
                    .putInt("CurrentShopId", Integer.parseInt(str(account, "shopId")))
                    .putString("CurrentAccountId", str(account, "accountId"))
                    .putString("RealBanlanceStr", str(account, "balance"))
                    .putString("BalanceStr", str(account, "balance"))
                    .putString("SettledStr", str(account, "settled"))
                    .putString("UnsettledStr", str(account, "unsettled"))
                    .putString("PayingStr", money(paying))
                    .putString("SettleType", str(account, "settleType"))
                    .putString("SettleCycleAndWithDrawTypeStr", str(account, "settleCycle"))
                    .putString("NextPayDateStr", str(account, "nextPayDate"))
                    .putBoolean("CanWithDrawNow", "true".equals(str(account, "canWithdraw")))
                    .putString("PhoneNumber", str(account, "phone"))
                    .putInt("BankCardStatus", Integer.parseInt(str(account, "bankCardStatus")))
                    .putString("BankName", str(account, "bankName"))
                    .putString("BankNumber", str(account, "bankNumber"))
                    .putString("BankAccountName", str(account, "bankAccountName"))
                    .putString("QueryEndTimeStr", str(state.list("billCalendar").get(0), "today"))
                    .generate());
        });

        // One pay plan's settlement: payee, and the amount with its income, refund, guarantee and
        // adjustment rows summed from the plan's records (a row without any is left empty).
        server.register("/billapp/payplandetail.mp", call -> {
            JsonObject plan = plan(state, call.param("payplanid"));
            if (plan == null || !str(plan, "accountId").equals(call.param("accountid"))) {
                return LocalServer.Answer.error(404, "提示", "结算单不存在");
            }
            JsonObject account = state.where("billAccounts", "accountId", str(plan, "accountId")).get(0);
            return LocalServer.Answer.archive(new DPObject("PayPlanDetail").edit()
                    .putString("PayPlanAmountStr", money(amount(state, plan)))
                    .putString("PayStatus", str(plan, "status"))
                    .putString("BankAccountName", str(account, "bankAccountName"))
                    .putString("BankAccountNo", str(account, "bankNumber"))
                    .putString("BankName", str(account, "bankName"))
                    .putString("PayDateStr", str(plan, "payDate"))
                    .putString("SettleRange", str(plan, "range"))
                    .putString("IncomeAmountStr", row(plan.has("withdrawal") ? new BigDecimal(str(plan, "withdrawal")) : sum(state, plan, "1")))
                    .putString("DeductAmountStr", row(sum(state, plan, "2")))
                    .putString("GuaranteeAmountStr", row(sum(state, plan, "3")))
                    .putString("FinancialAdjustmentStr", row(adjustments(state, plan)))
                    .putString("FormerDeductAmountStr", str(plan, "formerDeduct"))
                    .generate());
        });

        // A page of a pay plan's financial adjustments, newest first.
        server.register("/billapp/financialadjustment.mp", call -> {
            JsonObject plan = plan(state, call.param("payplanid"));
            if (plan == null || !str(plan, "accountId").equals(call.param("accountid"))) {
                return LocalServer.Answer.error(404, "提示", "结算单不存在");
            }
            List<JsonObject> adjustments = state.where("billAdjustments", "payPlanId", str(plan, "payPlanId"));
            adjustments.sort((a, b) -> str(b, "addTime").compareTo(str(a, "addTime")));
            int from = Math.min(adjustments.size(), Math.max(0, call.intParam("start", 0)));
            int to = Math.min(adjustments.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject adjustment : adjustments.subList(from, to)) {
                rows.add(new DPObject("FinancialAdjustment").edit()
                        .putString("TypeName", str(adjustment, "type"))
                        .putString("AmountStr", str(adjustment, "amount"))
                        .putString("DealName", str(adjustment, "dealName"))
                        .putString("AddtimeStr", str(adjustment, "addTime"))
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("FinancialAdjustmentList").edit()
                    .putArray("List", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= adjustments.size())
                    .putInt("NextStartIndex", to)
                    .putString("EmptyMsg", "暂无财务调整")
                    .generate());
        });

        // A group-buy pay plan's settled coupons of one kind (1 income, 2 refund, 3 guarantee
        // return), grouped by deal (groupmode 1) or by shop (2), with each group's count and sum;
        // a group names the deal or shop whose coupons receiptdetail lists.
        server.register("/billapp/tuansettlegroupdetail.mp", call -> {
            JsonObject plan = plan(state, call.param("payplanid"), call.param("accountid"), "1");
            if (plan == null) {
                return LocalServer.Answer.error(404, "提示", "结算单不存在");
            }
            boolean byShop = "2".equals(call.param("groupmode"));
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject record : records(state, plan, call.param("accountsettledetailtype"))) {
                groups.computeIfAbsent(str(record, byShop ? "shopId" : "dealId"), k -> new ArrayList<>()).add(record);
            }
            JsonObject account = state.where("billAccounts", "accountId", str(plan, "accountId")).get(0);
            List<DPObject> rows = new ArrayList<>();
            for (List<JsonObject> group : groups.values()) {
                JsonObject first = group.get(0);
                rows.add(new DPObject("SettleGroup").edit()
                        .putString("DealName", str(first, "dealName"))
                        .putString("ShopName", str(first, "shopName"))
                        .putString("Comment", "共" + group.size() + "笔，合计" + money(settled(group)) + "元")
                        .putBoolean("HasDetail", true)
                        .putInt("AuditType", Integer.parseInt(str(first, "kind")))
                        .putInt("AccountSettleDetailType", Integer.parseInt(str(first, "kind")))
                        .putInt("TuanDeductGroupType", byShop ? 2 : 1)
                        .putInt("IsOld", Integer.parseInt(str(plan, "isOld")))
                        .putInt("CustomerId", Integer.parseInt(str(account, "customerId")))
                        .putString("AccountId", str(plan, "accountId"))
                        .putInt("PayPlanId", Integer.parseInt(str(plan, "payPlanId")))
                        .putInt("DealId", byShop ? 0 : Integer.parseInt(str(first, "dealId")))
                        .putInt("VerifyShopId", byShop ? Integer.parseInt(str(first, "shopId")) : 0)
                        .generate());
            }
            int from = Math.min(rows.size(), Math.max(0, call.intParam("start", 0)));
            int to = Math.min(rows.size(), from + PAGE_SIZE);
            return LocalServer.Answer.archive(new DPObject("SettleGroupList").edit()
                    .putArray("List", rows.subList(from, to).toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= rows.size())
                    .putInt("NextStartIndex", to)
                    .putString("EmptyMsg", "暂无明细")
                    .generate());
        });

        // A page of the coupons of one summary group (the deal's, or the shop's when a shop is
        // named), newest first, titled by the group.
        server.register("/billapp/receiptdetail.mp", call -> {
            JsonObject plan = plan(state, call.param("payplanid"), call.param("accountid"), "1");
            if (plan == null) {
                return LocalServer.Answer.error(404, "提示", "结算单不存在");
            }
            String dealId = String.valueOf(call.param("dealid"));
            String shopId = String.valueOf(call.param("shopid"));
            List<JsonObject> receipts = new ArrayList<>();
            for (JsonObject record : records(state, plan, call.param("accountsettledetailtype"))) {
                if (("0".equals(dealId) || dealId.equals(str(record, "dealId"))) && ("0".equals(shopId) || shopId.equals(str(record, "shopId")))) {
                    receipts.add(record);
                }
            }
            receipts.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
            int from = Math.min(receipts.size(), Math.max(0, call.intParam("start", 0)));
            int to = Math.min(receipts.size(), from + PAGE_SIZE);
            List<DPObject> rows = new ArrayList<>();
            for (JsonObject receipt : receipts.subList(from, to)) {
                rows.add(new DPObject("ReceiptDetail").edit()
                        .putString("OrderIdStr", "券号")
                        .putString("ReceiptId", str(receipt, "receiptId"))
                        .putString("AmountStr", str(receipt, "settle"))
                        .putString("ShopName", str(receipt, "shopName"))
                        .putString("DealName", str(receipt, "dealName"))
                        .putString("ConsumeTimeStr", str(receipt, "time"))
                        .putInt("dealGroupId", Integer.parseInt(str(receipt, "dealId")))
                        .putString("cost", str(receipt, "cost"))
                        .putString("commission", str(receipt, "commission"))
                        .generate());
            }
            String title = receipts.isEmpty() ? "明细" : str(receipts.get(0), "0".equals(shopId) ? "dealName" : "shopName");
            return LocalServer.Answer.archive(new DPObject("ReceiptDetailList").edit()
                    .putArray("List", rows.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= receipts.size())
                    .putInt("NextStartIndex", to)
                    .putString("Title", title)
                    .putString("EmptyMsg", "暂无明细")
                    .generate());
        });

        // The settlements of the booking (11), KTV (7), 闪惠 (3) and other in-shop (8) products
        // by the paths of each: a pay plan's orders of one kind summed per shop, a page of one
        // shop's orders, and one order with its amounts.
        String[][] products = {{"11", "book", "booksettlelist", "bookorderdetail"}, {"7", "ktv", "ktvorderlist", "ktvorderdetail"},
                {"3", "mopay", "mopayorderlist", "mopayorderdetail"}, {"8", "hobbit", "hobbitsettlelist", "hobbitorderdetail"}};
        for (String[] product : products) {
            String code = product[0];

            // The plan's orders of one kind (auditgrouptype 1 income, 2 refund, 3 guarantee
            // return), summed per shop.
            server.register("/billapp/" + product[1] + "settlegroupdetail.mp", call -> {
                JsonObject plan = plan(state, call.param("payplanid"), call.param("accountid"), code);
                if (plan == null) {
                    return LocalServer.Answer.error(404, "提示", "结算单不存在");
                }
                Map<String, List<JsonObject>> byShop = new LinkedHashMap<>();
                for (JsonObject order : records(state, plan, call.param("auditgrouptype"))) {
                    byShop.computeIfAbsent(str(order, "shopId"), k -> new ArrayList<>()).add(order);
                }
                List<DPObject> rows = new ArrayList<>();
                for (List<JsonObject> orders : byShop.values()) {
                    JsonObject first = orders.get(0);
                    rows.add(new DPObject("SettleShopGroup").edit()
                            .putInt("ShopId", Integer.parseInt(str(first, "shopId")))
                            .putString("ShopName", str(first, "shopName"))
                            .putString("TotalAmountStr", money(settled(orders)))
                            .putInt("OrderQuantity", orders.size())
                            .putBoolean("HasDetail", true)
                            .putInt("AuditType", Integer.parseInt(str(first, "kind")))
                            .putString("AccountTimeStr", str(plan, "range"))
                            .putInt("IsOld", Integer.parseInt(str(plan, "isOld")))
                            .putString("AccountId", str(plan, "accountId"))
                            .putInt("PayPlanId", Integer.parseInt(str(plan, "payPlanId")))
                            .generate());
                }
                return LocalServer.Answer.archive(new DPObject("SettleShopGroupList").edit()
                        .putArray("List", rows.toArray(new DPObject[0]))
                        .putBoolean("IsEnd", true)
                        .putString("EmptyMsg", "暂无明细")
                        .generate());
            });

            // A page of one shop's orders of that kind in the plan, newest first; the amount is
            // labelled by the kind.
            server.register("/billapp/" + product[2] + ".mp", call -> {
                JsonObject plan = plan(state, call.param("payplanid"), call.param("accountid"), code);
                if (plan == null) {
                    return LocalServer.Answer.error(404, "提示", "结算单不存在");
                }
                List<JsonObject> orders = new ArrayList<>();
                for (JsonObject order : records(state, plan, call.param("auditgrouptype"))) {
                    if (str(order, "shopId").equals(call.param("shopid"))) {
                        orders.add(order);
                    }
                }
                orders.sort((a, b) -> str(b, "tradeTime").compareTo(str(a, "tradeTime")));
                int from = Math.min(orders.size(), Math.max(0, call.intParam("start", 0)));
                int to = Math.min(orders.size(), from + PAGE_SIZE);
                List<DPObject> rows = new ArrayList<>();
                for (JsonObject order : orders.subList(from, to)) {
                    String label = "1".equals(str(order, "kind")) ? "收入" : "2".equals(str(order, "kind")) ? "退款" : "已归还";
                    rows.add(new DPObject("BookSettle").edit()
                            .putString("SerialNumber", str(order, "serialNumber"))
                            .putString("OrderId", str(order, "voucherId"))
                            .putString("OrderDesc", str(order, "desc"))
                            .putString("ShopName", str(order, "shopName"))
                            .putInt("ShopId", Integer.parseInt(str(order, "shopId")))
                            .putInt("VoucherId", Integer.parseInt(str(order, "voucherId")))
                            .putLong("NewOrderId", Long.parseLong(str(order, "voucherId")))
                            .putInt("TradeType", Integer.parseInt(str(order, "kind")))
                            .putString("AccountId", str(plan, "accountId"))
                            .putString("AccountTimeStr", str(plan, "range"))
                            .putString("UserPayAmountStr", str(order, "userPay"))
                            .putString("SettleAmountStr", str(order, "settle"))
                            .putString("AmountComment", label + str(order, "settle") + "元")
                            .putString("TradeTimeStr", str(order, "tradeTime"))
                            .generate());
                }
                return LocalServer.Answer.archive(new DPObject("BookSettleList").edit()
                        .putArray("List", rows.toArray(new DPObject[0]))
                        .putBoolean("IsEnd", to >= orders.size())
                        .putInt("NextStartIndex", to)
                        .generate());
            });

            // One order of the product in the signed-in account's plans, with its amounts: by
            // voucher and shop, or (闪惠) by order id and settlement account.
            server.register("/billapp/" + product[3] + ".mp", call -> {
                String orderId = call.param("voucherid") != null ? call.param("voucherid") : call.param("orderid");
                for (JsonObject order : state.where("billOrders", "voucherId", String.valueOf(orderId))) {
                    JsonObject plan = plan(state, str(order, "payPlanId"), call.param("accountid"), code);
                    if (plan != null && (call.param("shopid") == null || str(order, "shopId").equals(call.param("shopid")))) {
                        return LocalServer.Answer.archive(new DPObject("BookOrderDetail").edit()
                                .putString("ShopName", str(order, "shopName"))
                                .putString("SerialNumber", str(order, "serialNumber"))
                                .putString("OrderId", str(order, "voucherId"))
                                .putString("OrderDesc", str(order, "desc"))
                                .putString("TradeTimeStr", str(order, "tradeTime"))
                                .putString("OriginAmountStr", str(order, "origin"))
                                .putString("HuiAmountStr", str(order, "hui"))
                                .putString("MerchantDeductAmountStr", str(order, "hui"))
                                .putString("MTDPDeductAmountStr", str(order, "platformHui"))
                                .putString("UserPayAmountStr", str(order, "userPay"))
                                .putString("CommissionAmountStr", str(order, "commission"))
                                .putString("SettleAmountStr", str(order, "settle"))
                                .putString("Comment", str(order, "comment"))
                                .generate());
                    }
                }
                return LocalServer.Answer.error(404, "提示", "订单不存在");
            });
        }

        // A pay plan's steps as "title|time", and the step it has reached.
        server.register("/billapp/payplanlog.mp", call -> {
            JsonObject plan = plan(state, call.param("payplanid"));
            if (plan == null) {
                return LocalServer.Answer.error(404, "提示", "暂无支付进度信息");
            }
            List<String> logs = new ArrayList<>();
            for (JsonElement log : plan.getAsJsonArray("logs")) {
                logs.add(log.getAsString());
            }
            return LocalServer.Answer.archive(new DPObject("PayPlanLog").edit()
                    .putStringArray("PayPlanLog", logs.toArray(new String[0]))
                    .putInt("PayPlanStatus", Integer.parseInt(str(plan, "logStatus")))
                    .generate());
        });

        // A withdrawal's text-message code, sent to the phone of the settlement account whose
        // bill is shown (the withdrawal screen opens from it); a new code replaces the last one.
        server.register("/billapp/sendwithdrawverifycode.mp", call -> {
            List<JsonObject> shown = state.where("billShownAccounts", "shopAccountId", accountId(state));
            if (shown.isEmpty()) {
                return LocalServer.Answer.error(404, "提示", "暂无结算账户");
            }
            JsonObject account = state.where("billAccounts", "accountId", str(shown.get(0), "accountId")).get(0);
            String phone = str(account, "phone");
            for (JsonObject old : state.where("billWithdrawCodes", "shopAccountId", accountId(state))) {
                state.remove("billWithdrawCodes", old);
            }
            JsonObject code = new JsonObject();
            code.addProperty("shopAccountId", accountId(state));
            code.addProperty("accountId", str(account, "accountId"));
            code.addProperty("phone", phone);
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            state.add("billWithdrawCodes", code);
            return LocalServer.Answer.archive(new DPObject("SimpleMsg").edit()
                    .putString("Msg", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7))
                    .generate());
        });

        // A withdrawal: the code must be the last one sent, for this settlement account; the amount
        // leaves the balance and is paid out as a new pay plan. An amount over the balance is refused.
        server.register("/billapp/verifyandwithdraw.mp", call -> {
            List<JsonObject> codes = state.where("billWithdrawCodes", "shopAccountId", accountId(state));
            if (codes.isEmpty() || !str(codes.get(0), "code").equals(call.param("verifycode"))
                    || !str(codes.get(0), "accountId").equals(call.param("accountid"))) {
                return LocalServer.Answer.error(400, "提示", "验证码错误，请重新输入");
            }
            JsonObject account = null;
            for (JsonObject item : state.where("billAccounts", "accountId", String.valueOf(call.param("accountid")))) {
                if (customer(state, str(item, "customerId")) != null && str(item, "productCode").equals(call.param("productcodestr"))) {
                    account = item;
                }
            }
            if (account == null) {
                return LocalServer.Answer.error(404, "提示", "结算账户不存在");
            }
            state.remove("billWithdrawCodes", codes.get(0));
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount"));
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            BigDecimal balance = new BigDecimal(str(account, "balance"));
            if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
                return LocalServer.Answer.archive(new DPObject("WithdrawResult").edit()
                        .putInt("Code", 400)
                        .putString("Msg", "提现失败")
                        .putString("DetailReason", "提现金额超过可提现余额" + balance.toPlainString() + "元")
                        .generate());
            }
            account.addProperty("balance", balance.subtract(amount).setScale(2).toPlainString());
            String now = LocalDateTime.now().format(MINUTES);
            JsonObject plan = new JsonObject();
            plan.addProperty("payPlanId", String.valueOf(nextPlanId(state)));
            plan.addProperty("accountId", str(account, "accountId"));
            plan.addProperty("isOld", "0");
            plan.addProperty("range", "提现 " + now.substring(0, 10));
            plan.addProperty("withdrawal", money(amount));
            plan.addProperty("status", "打款中");
            plan.addProperty("paying", "true");
            plan.addProperty("payDate", "");
            plan.addProperty("formerDeduct", "");
            JsonArray logs = new JsonArray();
            logs.add("提交提现申请|" + now);
            logs.add("银行处理中|");
            logs.add("打款成功|");
            plan.add("logs", logs);
            plan.addProperty("logStatus", "1");
            state.add("billPayPlans", plan);
            return LocalServer.Answer.archive(new DPObject("WithdrawResult").edit()
                    .putInt("Code", 200)
                    .putString("Msg", "提现申请已提交")
                    .putString("DetailReason", amount.setScale(2).toPlainString() + "元预计1-3个工作日到账" + str(account, "bankName"))
                    .generate());
        });
    }

    private static String accountId(State state) {
        return str(state.account(), "shopAccountId");
    }

    /** The signed-in account's customer of that id, or null. */
    private static JsonObject customer(State state, String customerId) {
        for (JsonObject customer : state.where("billCustomers", "customerId", String.valueOf(customerId))) {
            if (accountId(state).equals(str(customer, "shopAccountId"))) {
                return customer;
            }
        }
        return null;
    }

    /** A pay plan of one of the signed-in account's settlement accounts, or null. */
    private static JsonObject plan(State state, String payPlanId) {
        for (JsonObject plan : state.where("billPayPlans", "payPlanId", String.valueOf(payPlanId))) {
            for (JsonObject account : state.where("billAccounts", "accountId", str(plan, "accountId"))) {
                if (customer(state, str(account, "customerId")) != null) {
                    return plan;
                }
            }
        }
        return null;
    }

    /** The signed-in account's pay plan of a settlement account (any when null) of the product, or null. */
    private static JsonObject plan(State state, String payPlanId, String accountId, String productCode) {
        JsonObject plan = plan(state, payPlanId);
        if (plan == null || accountId != null && !accountId.equals(str(plan, "accountId"))) {
            return null;
        }
        return productCode.equals(str(state.where("billAccounts", "accountId", str(plan, "accountId")).get(0), "productCode")) ? plan : null;
    }

    /**
     * A pay plan's settled records of one kind (1 income, 2 refund, 3 guarantee return): the
     * coupons of a group-buy plan, the orders of the other products'.
     */
    private static List<JsonObject> records(State state, JsonObject plan, String kind) {
        String productCode = str(state.where("billAccounts", "accountId", str(plan, "accountId")).get(0), "productCode");
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : state.where("1".equals(productCode) ? "billSettleRecords" : "billOrders", "payPlanId", str(plan, "payPlanId"))) {
            if (str(record, "kind").equals(kind)) {
                records.add(record);
            }
        }
        return records;
    }

    private static BigDecimal settled(List<JsonObject> records) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject record : records) {
            sum = sum.add(new BigDecimal(str(record, "settle")));
        }
        return sum;
    }

    private static BigDecimal sum(State state, JsonObject plan, String kind) {
        return settled(records(state, plan, kind));
    }

    private static BigDecimal adjustments(State state, JsonObject plan) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject adjustment : state.where("billAdjustments", "payPlanId", str(plan, "payPlanId"))) {
            sum = sum.add(new BigDecimal(str(adjustment, "amount")));
        }
        return sum;
    }

    /**
     * What a pay plan pays: a withdrawal's amount, or the income less the refunds, the guarantee
     * returned and an earlier period's deduction, with the financial adjustments.
     */
    private static BigDecimal amount(State state, JsonObject plan) {
        if (plan.has("withdrawal")) {
            return new BigDecimal(str(plan, "withdrawal"));
        }
        BigDecimal former = str(plan, "formerDeduct").isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(plan, "formerDeduct"));
        return sum(state, plan, "1").subtract(sum(state, plan, "2")).subtract(sum(state, plan, "3"))
                .add(adjustments(state, plan)).subtract(former);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }

    /** A detail row's amount, empty (the row hidden) when there is none. */
    private static String row(BigDecimal amount) {
        return amount.signum() == 0 ? "" : money(amount);
    }

    private static int nextPlanId(State state) {
        int max = 0;
        for (JsonObject plan : state.list("billPayPlans")) {
            max = Math.max(max, Integer.parseInt(str(plan, "payPlanId")));
        }
        return max + 1;
    }
}
