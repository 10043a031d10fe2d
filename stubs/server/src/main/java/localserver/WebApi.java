// The local server's endpoints for the pages the web container opens and its bridge calls.
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The endpoints of the pages the web container opens and its bridge calls, each computing its answer from the state and the request.
 */
final class WebApi {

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
    }
}
