// The local server's endpoints for the pages the web container opens and its bridge calls.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The endpoints of the pages the web container opens and its bridge calls, each computing its answer from the state and the request.
 * Pages are served by their path, whatever host the link names.
 */
final class WebApi {

    /** The lists whose items link a page of their own: the list, the link's field, the title's and the text's. */
    private static final String[][] ITEM_PAGES = {{"shopEvents", "url", "title", "eventDate"}, {"dataReports", "url", "title", "items"},
            {"systemNotices", "url", "title", "summary"}, {"artisanMessages", "url", "title", "body"},
            {"cases", "picMobileUrl", "name", "tags"}, {"packages", "picMobileUrl", "name", "tags"}};

    private WebApi() {
    }

    static void register(LocalServer server, State state) {
        // The shop picker page: a link per shop of the account to the list that asked (mUrlStr),
        // the selected shop marked.
        server.register("/wed/mobile/merchant/bookingSelectShop", call -> {
            String back = call.param("mUrlStr") != null ? call.param("mUrlStr") : "dpwedmer://orderlist";
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>选择门店</title></head><body><ul>");
            for (JsonObject shop : state.list("shops")) {
                String id = shop.get("shopId").getAsString();
                html.append("<li><a href=\"").append(back).append(back.contains("?") ? "&" : "?").append("shopid=").append(id)
                        .append(call.param("fromModule") != null ? "&frommodule=" + call.param("fromModule") : "").append("\">")
                        .append(shop.get("name").getAsString())
                        .append(id.equals(call.param("selectedShopId")) ? "（当前）" : "")
                        .append("</a></li>");
            }
            html.append("</ul></body></html>");
            return new LocalServer.Answer(200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        });

        // The pages of the seeds (settings, help, activities...): a title, a text and links.
        for (JsonObject page : state.list("webPages")) {
            server.register(page.get("path").getAsString(), call -> {
                StringBuilder body = new StringBuilder("<p>").append(page.get("text").getAsString()).append("</p>");
                if (page.has("links")) {
                    for (JsonElement link : page.getAsJsonArray("links")) {
                        link(body, link.getAsJsonObject().get("url").getAsString(), link.getAsJsonObject().get("text").getAsString());
                    }
                }
                return page(page.get("title").getAsString(), body);
            });
        }

        // The page that a message, event, case or package links: its title and its text, for the
        // account's shops.
        for (String[] kind : ITEM_PAGES) {
            for (JsonObject seeded : state.list(kind[0])) {
                String path = URI.create(seeded.get(kind[1]).getAsString()).getPath();
                server.register(path, call -> {
                    for (JsonObject item : state.list(kind[0])) {
                        if (item.has(kind[1]) && path.equals(URI.create(item.get(kind[1]).getAsString()).getPath())
                                && (!item.has("shopId") || state.shopName(item.get("shopId").getAsString(), null) != null)) {
                            StringBuilder body = new StringBuilder();
                            JsonElement text = item.get(kind[3]);
                            for (JsonElement line : text.isJsonArray() ? text.getAsJsonArray() : List.of(text)) {
                                body.append("<p>").append(line(line)).append("</p>");
                            }
                            return page(item.get(kind[2]).getAsString(), body);
                        }
                    }
                    return new LocalServer.Answer(404, "text/plain", new byte[0]);
                });
            }
        }

        // The account's shops, each with its photos; a photo opens the photo editor through the
        // page's bridge.
        server.register("/shops", call -> {
            StringBuilder body = new StringBuilder();
            for (JsonObject shop : state.list("shops")) {
                String shopId = shop.get("shopId").getAsString();
                body.append("<h2>").append(shop.get("name").getAsString()).append("</h2><p>")
                        .append(shop.get("city").getAsString()).append(" ").append(shop.has("phone") ? shop.get("phone").getAsString() : "").append("</p>");
                for (JsonObject photo : state.where("shopPhotos", "shopId", shopId)) {
                    JsonObject args = new JsonObject();
                    for (String field : new String[]{"picId", "shopId", "albumType", "albumId"}) {
                        args.addProperty(field, photo.get(field).getAsInt());
                    }
                    link(body, "js://_?method=dpmerchant.editPhoto&args=" + URLEncoder.encode(args.toString(), "UTF-8"), photo.get("title").getAsString());
                }
            }
            return page("门店列表", body);
        });

        // The chat settings: the account's quick replies.
        server.register("/im/setting", call -> {
            StringBuilder body = new StringBuilder("<h2>快捷回复</h2>");
            for (JsonObject reply : state.where("quickReplies", "shopAccountId", state.account().get("shopAccountId").getAsString())) {
                body.append("<p>").append(reply.get("quickReplyName").getAsString()).append("</p>");
            }
            return page("聊天设置", body);
        });

        // A paid order of the account's shops: what was bought, by whom, and its coupon's state.
        server.register("/wed/mobile/merchant/seckillorder", call -> {
            for (JsonObject order : state.where("payOrders", "payOrderId", String.valueOf(call.param("orderid")))) {
                if (state.shopName(order.get("shopId").getAsString(), null) != null) {
                    StringBuilder body = new StringBuilder();
                    body.append("<p>").append(order.get("title").getAsString()).append("（").append(order.get("orderType").getAsString()).append("）</p><p>")
                            .append(order.get("userName").getAsString()).append(" ").append(order.get("userMobile").getAsString()).append("</p><p>实付")
                            .append(order.get("payAmount").getAsString()).append(" ").append(order.get("payTime").getAsString()).append("</p><p>")
                            .append(state.shopName(order.get("shopId").getAsString(), "")).append(" ")
                            .append("true".equals(order.get("consumed").getAsString()) ? "已核销" : "待核销").append("</p>");
                    return page("订单详情", body);
                }
            }
            return page("订单详情", new StringBuilder("<p>订单不存在</p>"));
        });

        // A quick-pay payment of the account's shops.
        server.register("/wed/mobile/merchant/huipaydetail", call -> {
            for (JsonObject notice : state.where("huiNotices", "noticeId", String.valueOf(call.param("noticeid")))) {
                if (state.shopName(notice.get("shopId").getAsString(), null) != null) {
                    return page("闪惠收款详情", new StringBuilder("<p>收款 ¥").append(notice.get("amount").getAsString()).append("</p><p>")
                            .append(state.shopName(notice.get("shopId").getAsString(), "")).append("</p><p>顾客 ")
                            .append(notice.get("phone").getAsString().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"))
                            .append("</p><p>").append(notice.get("time").getAsString()).append("</p>"));
                }
            }
            return page("闪惠收款详情", new StringBuilder("<p>付款不存在</p>"));
        });

        // The 闪惠 tab of the verify records: the account's quick-pay payments, newest first, each
        // linking its detail.
        server.register("/mmopay/dpAdmin/apporderquerylatest", call -> {
            List<JsonObject> notices = state.list("huiNotices");
            notices.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
            StringBuilder body = new StringBuilder(notices.isEmpty() ? "<p>暂无闪惠记录</p>" : "");
            for (JsonObject notice : notices) {
                link(body, "http://m.wedmer.example/wed/mobile/merchant/huipaydetail?noticeid=" + notice.get("noticeId").getAsString(),
                        state.shopName(notice.get("shopId").getAsString(), "") + " 收款 ¥" + notice.get("amount").getAsString() + " " + notice.get("time").getAsString());
            }
            return page("闪惠记录", body);
        });

        // The topics that a moment can join.
        server.register("/wed/mobile/merchant/feedtopics", call -> {
            StringBuilder body = new StringBuilder();
            for (JsonObject topic : state.list("feedTopics")) {
                body.append("<p>#").append(topic.get("name").getAsString()).append("#</p>");
            }
            return page("选择话题", body);
        });
    }

    /** A line of an item's page: a text, a tag's name and value, or a report's figure with its change. */
    private static String line(JsonElement line) {
        if (!line.isJsonObject()) {
            return line.getAsString();
        }
        JsonObject pair = line.getAsJsonObject();
        return pair.get("name").getAsString() + "：" + (pair.has("stats") ? pair.get("stats").getAsString()
                + "（" + pair.get("baseName").getAsString() + pair.get("baseValue").getAsString() + "）" : pair.get("value").getAsString());
    }

    private static void link(StringBuilder body, String url, String text) {
        body.append("<p><a href=\"").append(url).append("\">").append(text).append("</a></p>");
    }

    private static LocalServer.Answer page(String title, StringBuilder body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new LocalServer.Answer(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
