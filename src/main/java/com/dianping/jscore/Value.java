package com.dianping.jscore;

import com.dianping.jscore.model.Unarchived;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

/**
 * A value passed between Java and the script engine: undefined/null, a boolean, a number, a
 * string, or a JSON object or array. getUnarchived gives the archived form that models decode:
 * a tag byte ('N' null, 'B' boolean, 'D' double, 'S' string, 'A' array, 'O' object) before each
 * value; an object lists its members as the low 16 bits of the name's hash code followed by the
 * value, and ends with 0.
 */
public class Value {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Object value;

    public Value() {
        this.value = null;
    }

    public Value(boolean value) {
        this.value = value;
    }

    public Value(int value) {
        this.value = (double) value;
    }

    public Value(long value) {
        this.value = (double) value;
    }

    public Value(float value) {
        this.value = (double) value;
    }

    public Value(double value) {
        this.value = value;
    }

    public Value(String value) {
        this.value = value;
    }

    public Value(JSONObject value) {
        this.value = value;
    }

    public Value(JSONArray value) {
        this.value = value;
    }

    /** The Java form of the value: null, Boolean, Double, String, JSONObject or JSONArray. */
    public Object object() {
        return value;
    }

    public boolean isNull() {
        return value == null || value == JSONObject.NULL;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Double;
    }

    public boolean isString() {
        return value instanceof String;
    }

    public boolean isObject() {
        return value instanceof JSONObject;
    }

    public boolean isArray() {
        return value instanceof JSONArray;
    }

    public boolean bool() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Double) {
            return (Double) value != 0;
        }
        if (value instanceof String) {
            return ((String) value).length() > 0;
        }
        return !isNull();
    }

    public double number() {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return isNull() ? 0 : Double.NaN;
    }

    /** The text of the value: JSON text for objects and arrays, null for null. */
    public String string() {
        if (isNull()) {
            return null;
        }
        if (value instanceof Double) {
            return numberText((Double) value);
        }
        return value.toString();
    }

    public JSONObject json() {
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray array() {
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public Unarchived getUnarchived() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            archive(value, out);
            out.flush();
        } catch (IOException e) {
            throw new JSRuntimeException("unable to archive value: " + e.getMessage());
        }
        return new Unarchived(bytes.toByteArray());
    }

    private static void archive(Object v, DataOutputStream out) throws IOException {
        if (v == null || v == JSONObject.NULL) {
            out.writeByte('N');
        } else if (v instanceof Boolean) {
            out.writeByte('B');
            out.writeByte((Boolean) v ? 1 : 0);
        } else if (v instanceof Number) {
            out.writeByte('D');
            out.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof JSONObject) {
            JSONObject object = (JSONObject) v;
            out.writeByte('O');
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int hash = key.hashCode() & 0xffff;
                if (hash == 0) {
                    // 0 ends the member list, so such a name can't be archived.
                    continue;
                }
                out.writeInt(hash);
                archive(object.opt(key), out);
            }
            out.writeInt(0);
        } else if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            out.writeByte('A');
            out.writeInt(array.length());
            for (int i = 0; i < array.length(); i++) {
                archive(array.opt(i), out);
            }
        } else {
            byte[] text = v.toString().getBytes(UTF8);
            out.writeByte('S');
            out.writeInt(text.length);
            out.write(text);
        }
    }

    private static String numberText(double d) {
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    @Override
    public String toString() {
        return String.valueOf(string());
    }
}
