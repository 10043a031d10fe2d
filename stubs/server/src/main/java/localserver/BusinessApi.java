// The local server's business API endpoints (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The endpoints of the business API, each computing its archive from the state and the request.
 */
final class BusinessApi {

    private BusinessApi() {
    }

    static void register(LocalServer server, State state) {
        // Workbench counters: the new bookings and the missed calls of the shop, or of all the
        // account's shops (as the order list they open) without one.
        server.register("/mapi/dpwedmer/getshopdata.bin", call -> {
            String shopId = call.param("shopid");
            List<JsonObject> newOrders = state.where("orders", "status", "new");
            List<JsonObject> missedCalls = state.where("calls", "missed", "true");
            for (List<JsonObject> items : List.of(newOrders, missedCalls)) {
                items.removeIf(item -> shopId == null || "0".equals(shopId)
                        ? state.shopName(item.get("shopId").getAsString(), null) == null : !shopId.equals(item.get("shopId").getAsString()));
            }
            DPObject[] modules = {
                    module(1, "新预约", newOrders.size()),
                    module(2, "未接来电", missedCalls.size())
            };
            return LocalServer.Answer.archive(new DPObject("ShopDataModuleListDo").edit()
                    .putArray("ShopDataModuleList", modules).generate());
        });
    }

    private static DPObject module(int id, String name, int data) {
        return new DPObject("ShopDataModuleDo").edit()
                .putInt("DataModuleId", id)
                .putString("DataModuleName", name)
                .putInt("Data", data)
                .generate();
    }
}
