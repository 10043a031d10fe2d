// The local server's state: kept in memory, seeded from seed.json beside this class.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The seeded data as JSON objects: the shop account, its shops, orders, calls and so on. Endpoints
 * read and change it under the server's lock.
 */
public class State {

    private final JsonObject root;

    State(JsonObject root) {
        this.root = root;
    }

    /** A fresh copy of seed.json, with the lists of each area's seed file beside it. */
    public static State seed() {
        JsonObject root = new JsonObject();
        for (String name : new String[]{"seed.json", "seed-home.json", "seed-orders.json", "seed-cases.json", "seed-messages.json", "seed-chat.json",
                "seed-account.json", "seed-tuan.json", "seed-bill.json", "seed-web.json",
                "seed-signin.json", "seed-push.json", "seed-picasso.json"}) {
            if (State.class.getResource(name) == null) {
                continue;
            }
            try (Reader reader = new InputStreamReader(State.class.getResourceAsStream(name), StandardCharsets.UTF_8)) {
                for (java.util.Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    root.add(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
        return new State(root);
    }

    public JsonObject account() {
        return root.getAsJsonObject("account");
    }

    /** The objects of a seeded list, such as "orders". */
    public List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray array = root.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement element : array) {
                items.add(element.getAsJsonObject());
            }
        }
        return items;
    }

    /** The objects of a list whose field equals the value. */
    public List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : list(name)) {
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The seeded shop's name, or the fallback for an unknown shop id. */
    public String shopName(String shopId, String fallback) {
        List<JsonObject> shops = where("shops", "shopId", String.valueOf(shopId));
        return shops.isEmpty() ? fallback : shops.get(0).get("name").getAsString();
    }

    public void add(String name, JsonObject item) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        root.getAsJsonArray(name).add(item);
    }

    public boolean remove(String name, JsonObject item) {
        return root.getAsJsonArray(name).remove(item);
    }
}
