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
 * The seeded data as JSON objects: the merchant accounts, their shops, orders, calls and so on.
 * Endpoints read and change it under the server's lock. While a request is served, the account
 * its token names is the state's account, and its lists hold only that account's records: those
 * of its shops (shopId, shopIds) or of itself (shopAccountId).
 */
public class State {

    /** Lists of an account's own records that carry no shop or account id in the seed: the first account's. */
    private static final String[] SEEDED_OWN = {"dataReports", "orderMessages", "systemMessages", "artisanMessages"};

    private final JsonObject root;

    /** The account of the request being served on this thread. */
    private final ThreadLocal<JsonObject> current = new ThreadLocal<>();

    State(JsonObject root) {
        this.root = root;
        for (String name : SEEDED_OWN) {
            for (JsonObject item : list(name)) {
                if (owner(item) == null) {
                    item.add("shopAccountId", account().get("shopAccountId"));
                }
            }
        }
    }

    /** A fresh copy of seed.json, with the lists of each area's seed file beside it. */
    public static State seed() {
        JsonObject root = new JsonObject();
        for (String name : new String[]{"seed.json", "seed-home.json", "seed-orders.json", "seed-cases.json", "seed-messages.json", "seed-chat.json",
                "seed-account.json", "seed-tuan.json", "seed-bill.json", "seed-web.json",
                "seed-signin.json", "seed-push.json"}) {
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

    /** The account of the request being served, else the first seeded one. */
    public JsonObject account() {
        return current.get() != null ? current.get() : root.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    /** The account whose field holds the value, such as the one whose accessToken a request sends; null if none. */
    public JsonObject account(String field, String value) {
        for (JsonElement element : root.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (value != null && account.has(field) && account.get(field).getAsString().equals(value)) {
                return account;
            }
        }
        return null;
    }

    /** Serves the requests of this thread for the account (null: for none, with every record in reach). */
    void use(JsonObject account) {
        current.set(account);
    }

    /** The objects of a seeded list, such as "orders": while a request is served, only its account's. */
    public List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray array = root.getAsJsonArray(name);
        if (array != null) {
            for (JsonElement element : array) {
                if (current.get() == null || owns(element.getAsJsonObject())) {
                    items.add(element.getAsJsonObject());
                }
            }
        }
        return items;
    }

    /** Whether a record is the account's own, or everyone's (no shop or account id). */
    private boolean owns(JsonObject item) {
        String owner = owner(item);
        if (owner == null) {
            return true;
        }
        if (item.has("shopAccountId")) {
            return owner.equals(account().get("shopAccountId").getAsString());
        }
        for (String shopId : owner.split(",")) {
            for (JsonElement shop : root.getAsJsonArray("shops")) {
                if (shop.getAsJsonObject().get("shopId").getAsString().equals(shopId)
                        && shop.getAsJsonObject().get("shopAccountId").getAsString().equals(account().get("shopAccountId").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String owner(JsonObject item) {
        for (String field : new String[]{"shopAccountId", "shopId", "shopIds"}) {
            if (item.has(field)) {
                return item.get(field).getAsString();
            }
        }
        return null;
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
