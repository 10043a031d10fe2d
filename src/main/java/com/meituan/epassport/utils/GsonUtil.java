/*
 * Wraps one shared, lenient Gson instance that writes nulls and turns Date into its
 * epoch-millisecond value and back, and exposes conversion helpers around it. toJson and the three
 * fromJson overloads catch any exception, log its message and return null, so callers test for
 * null; the declared JsonSyntaxException never leaves them. gson() hands out the same instance,
 * while parseStrToJsonObj lets parse errors and non-object input propagate.
 */
package com.meituan.epassport.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {

    private static final String TAG = "GsonUtil";
    /**
     * serializeNulls makes null fields appear as JSON null instead of being omitted.
     */
    private static final Gson sGson = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc,
                                             JsonSerializationContext context) {
                    // Writes the millisecond count as a JSON string: a Date 1500 ms after the
                    // epoch becomes "1500".
                    return new JsonPrimitive(String.valueOf(src.getTime()));
                }
            })
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    // getAsLong reads both the quoted form written above and a bare JSON number,
                    // so either round-trips to the same Date.
                    return new Date(json.getAsLong());
                }
            })
            .setLenient()
            .create();

    public static String toJson(Object o) {
        String result = null;
        try {
            result = sGson.toJson(o);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return result;
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        T t = null;
        try {
            t = sGson.fromJson(json, clazz);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return t;
    }

    public static <T> T fromJson(JsonElement jsonElement, Class<T> clazz) throws JsonSyntaxException {
        T t = null;
        try {
            t = sGson.fromJson(jsonElement, clazz);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return t;
    }

    public static <T> T fromJson(String json, Type typeOfT) throws JsonSyntaxException {
        T t = null;
        try {
            t = sGson.fromJson(json, typeOfT);
        } catch (Exception e) {
            EpassportPrint.e(TAG, e.getMessage());
        }
        return t;
    }

    public static Gson gson() {
        return sGson;
    }

    public static JsonObject parseStrToJsonObj(String jsonStr) {
        JsonParser jsonParser = new JsonParser();
        // Parse errors or a non-object root (such as an array) are thrown to the caller, unlike
        // the fromJson helpers.
        return jsonParser.parse(jsonStr).getAsJsonObject();
    }


}
