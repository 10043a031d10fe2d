// The local server's state: kept in memory, seeded from seed.json beside this class.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The account (shopAccountId) that each device, by its dpid, last made a signed-in request for. */
    final java.util.Map<String, String> devices = new java.util.HashMap<>();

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

    /** The day that the seed files are written for: their dates move with the days from it to today. */
    static final LocalDate SEED_TODAY = LocalDate.of(2026, 12, 16);

    /** The seeds' date forms: yyyy-MM-dd, yyyyMMdd and yyyy-MM (dates and date-times), MM-dd HH:mm and M月d日. */
    private static final Pattern DATE = Pattern.compile("(?<![\\w+/])(20\\d\\d)(-?)(0[1-9]|1[0-2])(?:\\2(0[1-9]|[12]\\d|3[01]))?(?![\\dA-SU-Za-z_+/])"
            + "|(?<![\\d-])(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])(?= \\d\\d:\\d\\d)|(?<!\\d)(1[0-2]|[1-9])月([12]\\d|3[01]|[1-9])日");

    /** A fresh copy of seed.json, with the lists of each area's seed file beside it, its dates moved to today. */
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
        shift(root, ChronoUnit.DAYS.between(SEED_TODAY, LocalDate.now()));
        return new State(root);
    }

    /** A text whose dates are written as the seeds' are, with its dates moved to today as theirs are. */
    public static String dated(String text) {
        return shift(new JsonPrimitive(text), ChronoUnit.DAYS.between(SEED_TODAY, LocalDate.now())).getAsString();
    }

    /** Moves every date in the element's strings, and every millisecond time, by the days. */
    private static JsonElement shift(JsonElement element, long days) {
        if (element.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(shift(entry.getValue(), days));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, shift(array.get(i), days));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            long value = element.getAsLong();
            return value > 1_000_000_000_000L && value < 9_999_999_999_999L ? new JsonPrimitive(value + days * 86_400_000L) : element;
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if (text.matches("\\d{13}")) {
                return new JsonPrimitive(String.valueOf(shift(new JsonPrimitive(Long.parseLong(text)), days).getAsLong()));
            }
            Matcher m = DATE.matcher(text);
            StringBuffer shifted = new StringBuffer();
            while (m.find()) {
                String date;
                if (m.group(1) != null && m.group(4) != null) {
                    LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))).plusDays(days);
                    date = String.format("%d%s%02d%s%02d", day.getYear(), m.group(2), day.getMonthValue(), m.group(2), day.getDayOfMonth());
                } else if (m.group(1) != null) {
                    YearMonth month = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)))
                            .plusMonths(ChronoUnit.MONTHS.between(YearMonth.from(SEED_TODAY), YearMonth.now()));
                    date = m.group(2).isEmpty() ? m.group() : String.format("%d-%02d", month.getYear(), month.getMonthValue());
                } else if (m.group(5) != null) {
                    LocalDate day = SEED_TODAY.withMonth(Integer.parseInt(m.group(5))).withDayOfMonth(Integer.parseInt(m.group(6))).plusDays(days);
                    date = String.format("%02d-%02d", day.getMonthValue(), day.getDayOfMonth());
                } else {
                    LocalDate day = SEED_TODAY.withMonth(Integer.parseInt(m.group(7))).withDayOfMonth(Integer.parseInt(m.group(8))).plusDays(days);
                    date = day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
                }
                m.appendReplacement(shifted, date);
            }
            m.appendTail(shifted);
            return new JsonPrimitive(shifted.toString());
        }
        return element;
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
