/*
 * Wraps an org.json JSONObject so lookups of absent or JSON-null keys return a default ("" for
 * strings, 0 for numbers, false for booleans, null for objects and arrays) instead of throwing. A
 * wrapper whose JSON failed to parse holds no object, and then every accessor returns its default.
 */
package com.sankuai.xm.base.util.net;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectWrapper {
	private JSONObject mObject;
	
	public JSONObjectWrapper(String string) throws JSONException {
		// Any exception while parsing is caught here, leaving mObject null rather than throwing
		// the declared JSONException.
		try {
            mObject = new JSONObject(string);
        } catch (Exception e) {
            mObject = null;
        }
	}
	
	public JSONObjectWrapper(JSONObject object) {
		mObject = object;
	}

	public JSONObjectWrapper getJsonObjectWrapper(String name) throws JSONException {
		// isNull is true both for a missing key and for a JSON null value; a present value of the
		// wrong type still reaches getJSONObject and throws JSONException.
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? null : new JSONObjectWrapper(mObject.getJSONObject(name));
	}

	public String getString(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? "" : mObject.getString(name);
	}
	
	public int getInt(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? 0 : mObject.getInt(name);
	}
	
	public long getLong(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? 0 : mObject.getLong(name);
	}
	
	public double getDouble(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? 0 : mObject.getDouble(name);
	}
	
	public boolean getBoolean(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? false : mObject.getBoolean(name);
	}
	
	public JSONArray getJsonArray(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? null : mObject.getJSONArray(name);
	}
	
	public JSONObject getJsonObject(String name) throws JSONException {
		return (isObjectNull() || mObject.isNull(name) || !mObject.has(name)) ? null : mObject.getJSONObject(name);
	}
	
	public boolean has(String name) {
		return isObjectNull() ? false : mObject.has(name);
	}
	
	public Iterator<?> keys() {
		// Returns null, not an empty iterator, when no object is held, so callers must check
		// before iterating.
		return isObjectNull() ? null : mObject.keys();
	}
	
	public int length() {
		return isObjectNull() ? 0 : mObject.length();
	}
	
	public boolean isObjectNull() {
		return mObject == null;
	}
}
