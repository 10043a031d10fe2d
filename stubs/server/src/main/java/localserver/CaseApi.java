// The local server's endpoints for cases, packages and shop moments (mapi archives).
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The endpoints of cases, packages and shop moments, each computing its archive from the state and the request.
 */
final class CaseApi {

    /** Moments per page of getshopfeeds.bin. */
    static final int FEED_PAGE_SIZE = 10;

    private CaseApi() {
    }

    static void register(LocalServer server, State state) {
        // The shop's cases and packages, each list in its rank order.
        server.register("/mapi/dpwedmer/getcaseandpackage.bin", call -> casesAndPackages(state, shopId(state, call)));

        // Moves a case (type 0) or package (type 1) to the head of its list; answers both lists again.
        server.register("/mapi/dpwedmer/moveproduct.bin", call -> {
            String shopId = shopId(state, call);
            String list = call.intParam("type", 0) == 1 ? "packages" : "cases";
            List<JsonObject> items = ranked(state, list, shopId);
            JsonObject moved = null;
            for (JsonObject item : items) {
                if (item.get("id").getAsInt() == call.intParam("fromid", -1)) {
                    moved = item;
                }
            }
            if (moved == null) {
                return LocalServer.Answer.error(404, "移动失败", "没有找到要移动的作品");
            }
            moved.addProperty("rank", items.get(0).get("rank").getAsInt() - 1);
            return casesAndPackages(state, shopId);
        });

        // The shop's moments, newest first, a page at a time.
        server.register("/mapi/dpwedmer/getshopfeeds.bin", call -> {
            String shopId = shopId(state, call);
            List<JsonObject> feeds = state.where("feeds", "shopId", shopId);
            feeds.sort(Comparator.comparingInt((JsonObject f) -> f.get("id").getAsInt()).reversed());
            int page = Math.max(1, call.intParam("page", 1));
            int from = Math.min(feeds.size(), (page - 1) * FEED_PAGE_SIZE);
            int to = Math.min(feeds.size(), from + FEED_PAGE_SIZE);
            List<DPObject> list = new ArrayList<>();
            for (JsonObject feed : feeds.subList(from, to)) {
                list.add(new DPObject("ShopNewsFeedDo").edit()
                        .putInt("id", feed.get("id").getAsInt())
                        .putString("title", feed.get("title").getAsString())
                        .putString("content", feed.get("content").getAsString())
                        .putInt("view", feed.get("view").getAsInt())
                        .putInt("like", feed.get("like").getAsInt())
                        .putString("picList", feed.get("picList").getAsString())
                        .putString("smallPicList", feed.get("smallPicList").getAsString())
                        .generate());
            }
            return LocalServer.Answer.archive(new DPObject("ShopNewsFeedResultsDo").edit()
                    .putArray("List", list.toArray(new DPObject[0]))
                    .putBoolean("IsEnd", to >= feeds.size())
                    .putInt("NextStartPage", page + 1)
                    .putInt("shopId", Integer.parseInt(shopId))
                    .putString("shopName", shopName(state, shopId))
                    .generate());
        });

        // Deletes one of the account's moments.
        server.register("/mapi/dpwedmer/deleteshopfeed.bin", call -> {
            List<JsonObject> feeds = state.where("feeds", "id", String.valueOf(call.intParam("shopfeedid", -1)));
            boolean deleted = !feeds.isEmpty() && state.remove("feeds", feeds.get(0));
            return LocalServer.Answer.archive(new DPObject("NewsFeedResultDo").edit()
                    .putBoolean("deleteSuccess", deleted)
                    .generate());
        });
    }

    /** The shop a request names, else the account's own shop. */
    static String shopId(State state, LocalServer.Call call) {
        String shopId = call.param("shopid");
        return shopId != null && !shopId.isEmpty() ? shopId : state.account().get("shopId").getAsString();
    }

    static String shopName(State state, String shopId) {
        List<JsonObject> shops = state.where("shops", "shopId", shopId);
        return shops.isEmpty() ? "" : shops.get(0).get("name").getAsString();
    }

    /** The shop's items of a list, by rank. */
    static List<JsonObject> ranked(State state, String list, String shopId) {
        List<JsonObject> items = state.where(list, "shopId", shopId);
        items.sort(Comparator.comparingInt(item -> item.get("rank").getAsInt()));
        return items;
    }

    private static LocalServer.Answer casesAndPackages(State state, String shopId) {
        List<DPObject> cases = new ArrayList<>();
        for (JsonObject item : ranked(state, "cases", shopId)) {
            cases.add(product("WeddingShopCaseDo", item).edit().generate());
        }
        List<DPObject> packages = new ArrayList<>();
        for (JsonObject item : ranked(state, "packages", shopId)) {
            packages.add(product("WeddingShopPackageDo", item).edit()
                    .putInt("Price", item.get("price").getAsInt())
                    .putInt("OriginalPrice", item.get("originalPrice").getAsInt())
                    .generate());
        }
        return LocalServer.Answer.archive(new DPObject("WeddingShopCasesAndPackage").edit()
                .putObject("ShopInfo", new DPObject("WeddingShopInfoDo").edit()
                        .putInt("ShopId", Integer.parseInt(shopId))
                        .putString("Name", shopName(state, shopId))
                        .generate())
                .putArray("ShopCase", cases.toArray(new DPObject[0]))
                .putArray("ShopPackage", packages.toArray(new DPObject[0]))
                .generate());
    }

    private static DPObject product(String type, JsonObject item) {
        List<DPObject> tags = new ArrayList<>();
        for (JsonElement tag : item.getAsJsonArray("tags")) {
            tags.add(new DPObject("WeddingMainTagDo").edit()
                    .putString("TagName", tag.getAsJsonObject().get("name").getAsString())
                    .putString("TagValue", tag.getAsJsonObject().get("value").getAsString())
                    .generate());
        }
        return new DPObject(type).edit()
                .putInt("Id", item.get("id").getAsInt())
                .putInt("ShopId", Integer.parseInt(item.get("shopId").getAsString()))
                .putString("Name", item.get("name").getAsString())
                .putString("PicSrcUrl", item.get("picSrcUrl").getAsString())
                .putString("PicMobileUrl", item.get("picMobileUrl").getAsString())
                .putArray("MainTags", tags.toArray(new DPObject[0]))
                .generate();
    }
}
