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

    /** A fresh copy of seed.json. */
    public static State seed() {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new State(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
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
