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
        // Workbench counters: the shop's new bookings and its missed calls.
        server.register("/mapi/dpwedmer/getshopdata.bin", call -> {
            String shopId = call.param("shopid") != null ? call.param("shopid") : state.account().get("shopId").getAsString();
            List<JsonObject> newOrders = state.where("orders", "status", "new");
            newOrders.retainAll(state.where("orders", "shopId", shopId));
            List<JsonObject> missedCalls = state.where("calls", "missed", "true");
            missedCalls.retainAll(state.where("calls", "shopId", shopId));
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
