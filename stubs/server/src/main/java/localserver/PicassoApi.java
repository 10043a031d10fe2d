// The local server's endpoints for Picasso scripts: the promotion data with the view scripts that draw it, script versions, and scripts by URL.
package localserver;

import com.dianping.archive.DPObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Picasso endpoints. The server's scripts are the "picassoScripts" items, each text at
 * picasso/NAME.js beside the seeds; it has no key to sign them, so the app takes them only where it
 * takes unsigned scripts: with the data of a mapi request, or by URL.
 */
final class PicassoApi {

    /** The script that draws a business card in a chat. */
    static final String CARD_SCRIPT = "MTAParrotPicassoJS/src/message/BusinessCardItem-bundle.js";

    private PicassoApi() {
    }

    static void register(LocalServer server, State state) {
        // Promotion data: the promotions of the account's cities, with the scripts that the
        // "picasso" header names (name:version|..., a group after ';').
        server.register("/mapi/promotion/picassojs.bin", call -> {
            Set<String> cities = new HashSet<>();
            for (JsonObject shop : state.list("shops")) {
                cities.add(shop.get("city").getAsString());
            }
            JsonArray banners = new JsonArray();
            for (JsonObject promotion : state.list("promotions")) {
                if (cities.contains(promotion.get("city").getAsString())) {
                    banners.add(promotion);
                }
            }
            JsonObject data = new JsonObject();
            data.add("banners", banners);
            List<DPObject> js = new ArrayList<>();
            String header = call.headers.get("picasso");
            for (String item : header == null ? new String[0] : header.split(";")[0].split("\\|")) {
                String name = item.split(":")[0];
                String text = script(state, name);
                if (text != null) {
                    js.add(js(name, text, true));
                }
            }
            return LocalServer.Answer.archive(new DPObject("PicassoJSDo").edit()
                    .putString("data", data.toString())
                    .putArray("js", js.toArray(new DPObject[0]))
                    .generate());
        });
        // Script versions: for each script of the picassolist that the server has, its version,
        // and its text when the app's version differs.
        server.register("/mapi/picasso/queryjs.bin", call -> {
            List<DPObject> js = new ArrayList<>();
            for (JsonElement entry : JsonParser.parseString(String.valueOf(call.param("picassolist"))).getAsJsonArray()) {
                JsonArray list = entry.getAsJsonObject().getAsJsonArray("jslist");
                for (JsonElement item : list == null ? new JsonArray() : list) {
                    String name = item.getAsJsonObject().get("name").getAsString();
                    String text = script(state, name);
                    if (text != null) {
                        JsonElement version = item.getAsJsonObject().get("version");
                        js.add(js(name, text, version == null || !version.getAsString().equals(hash(text))));
                    }
                }
            }
            return LocalServer.Answer.archive(new DPObject("PicassoCdnDo").edit()
                    .putArray("js", js.toArray(new DPObject[0]))
                    .putString("delListKey", "")
                    .generate());
        });
        // Each script as text, at /picasso/NAME.js.
        for (JsonObject script : state.list("picassoScripts")) {
            String name = script.get("name").getAsString();
            server.register("/picasso/" + name + ".js", call -> new LocalServer.Answer(200,
                    "application/javascript;charset=utf-8", script(state, name).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The text of the server's script of that name, or null. */
    static String script(State state, String name) throws IOException {
        if (state.where("picassoScripts", "name", name).isEmpty()) {
            return null;
        }
        try (InputStream in = PicassoApi.class.getResourceAsStream("picasso/" + name + ".js")) {
            return new String(LocalServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static String hash(String text) {
        return Integer.toHexString(text.hashCode());
    }

    private static DPObject js(String name, String text, boolean withContent) {
        return new DPObject("PicassoJS").edit()
                .putString("name", name)
                .putString("hashcode", hash(text))
                .putString("content", withContent ? text : "")
                .generate();
    }

    /** The script that draws a chat message: the business card's for a card message (type 1). */
    static String cardScript(JsonObject message) {
        return message.get("type").getAsInt() == 1 ? CARD_SCRIPT : "";
    }

    /** A card message's data: the business card of the shop that its body names. */
    static String cardData(State state, JsonObject message) {
        return message.get("type").getAsInt() == 1 ? "{\"extraData\":" + card(state, message.get("message").getAsString()) + "}" : "";
    }

    /** The unit of a card message: the shop's business card, as its extra data. */
    static DPObject businessCard(State state, String shopId) {
        return new DPObject("ImSendUnitDo").edit()
                .putString("BizId", shopId)
                .putString("Title", state.shopName(shopId, ""))
                .putString("UnitName", "名片")
                .putInt("ImSendUnitType", 1)
                .putString("ExtraData", card(state, shopId).toString())
                .generate();
    }

    /** The business card of a shop of the account, as the chat's card script reads it. */
    private static JsonObject card(State state, String shopId) {
        JsonObject card = new JsonObject();
        for (JsonObject shop : state.where("shops", "shopId", shopId)) {
            card.addProperty("shopId", Integer.parseInt(shopId));
            card.addProperty("shopName", shop.get("name").getAsString());
            card.addProperty("cityName", shop.get("city").getAsString());
            card.addProperty("phone", shop.get("phone").getAsString());
        }
        return card;
    }
}
