/*
 * Converts between JSON arrays and Java arrays of bridge models or strings. Reading needs a
 * JSONArrayCreator because the generic code cannot build a T[] itself: newArray sizes the result
 * and createFromJSON builds each element. Writing turns each model into its own JSON object and
 * never returns null, giving an empty array for null input.
 */
package com.dianping.titansmodel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading and writing arrays of bridge models.
 */
public class TitansJSONUtil {

    public interface JSONArrayCreator<T> {
        T createFromJSON(JSONObject json);

        T[] newArray(int size);
    }

    /**
     * The models of a JSON array of objects; null for a null array. Elements that are no object
     * become null.
     */
    public static <T> T[] optJSONObjectArray(JSONArray array, JSONArrayCreator<T> creator) {
        if (array == null) {
            return null;
        }
        T[] result = creator.newArray(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            result[i] = json == null ? null : creator.createFromJSON(json);
        }
        return result;
    }

    public static String[] optStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // Non-string elements come back as their text form, e.g. 5 becomes "5".
            result[i] = array.optString(i);
        }
        return result;
    }

    public static JSONArray putArray(ReadWriteJSON[] models) {
        JSONArray array = new JSONArray();
        if (models != null) {
            for (ReadWriteJSON model : models) {
                // A null model is written as JSONObject.NULL so positions stay aligned with the
                // Java array; optJSONObjectArray reads it back as null.
                array.put(model == null ? JSONObject.NULL : model.writeToJSON());
            }
        }
        return array;
    }

    public static JSONArray putArray(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
