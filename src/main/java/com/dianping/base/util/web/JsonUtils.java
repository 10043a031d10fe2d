/*
 * Wraps org.json getters so that a null object or array, a missing key, or a value of the wrong
 * type returns a default instead of throwing. The defaults are false, 0, 0.0, null or "", and -1
 * for getDoubleCheckNull. Each caught failure prints its stack trace. The two parse helpers return
 * an empty JSONObject when the text cannot be parsed.
 */
package com.dianping.base.util.web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * 从json对象中获取boolean值
	 * 
	 * @param key
	 *            boolean对象对应的key
	 * @return boolean
	 */
	public static boolean getBoolean(JSONObject jsonObject, String key) {
		boolean b = false;
		if (jsonObject != null) {
			try {
				// getBoolean also accepts the strings "true" and "false" in any letter case.
				b = jsonObject.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * 从json对象中获取long值
	 * 
	 * @param key
	 *            long对象对应的key
	 * @return long
	 */
	public static Long getLong(JSONObject jsonObject, String key) {
			Long l;
			if (jsonObject == null) {
				l = new Long(0);
			} else {
				try {
					// Numeric strings are coerced to long, and every path assigns a value, so the
					// returned Long is never null.
					l = jsonObject.getLong(key);
				} catch (JSONException e) {
					e.printStackTrace();
					l = new Long(0);
				}
			}
	
			return l;
	}
	
	/**
	 * 从json对象中获取double值
	 * 
	 * @param key
	 *            double对象对应的key
	 * @return double
	 */
	public static double getDouble(JSONObject jsonObject, String key) {
		double d = 0d;
		if (jsonObject != null) {
			try {
				d = jsonObject.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	
	public static double getDoubleCheckNull(JSONObject jsonObject, String key) {
		// With -1 as the default, a caller can tell a missing or invalid value from a stored 0,
		// though not from a stored -1.
		double d = -1d;
		if (jsonObject != null) {
			try {
				d = jsonObject.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	
	/**
	 * 从json对象中获取int值
	 * 
	 * @param key
	 *            int对象对应的key
	 * @return int
	 */
	public static int getInt(JSONObject jsonObject, String key) {
		int i = 0;
		if (jsonObject != null) {
			try {
				// getInt truncates a stored double, so 3.7 becomes 3.
				i = jsonObject.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return i;
	}
	
	/**
	 * 从json对象中获取JSON Object
	 * 
	 * @param key
	 *            JSON Object对象对应的key
	 * @return JSON Object
	 */
	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		JSONObject jo = null;
		if (jsonObject != null) {
			try {
				jo = jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}
	
	/**
	 * 从json对象中获取String
	 * 
	 * @param key
	 *            String对象对应的key
	 * @return String
	 */
	public static String getString(JSONObject jsonObject, String key) {
		String s;
		try {
			// A null object and a missing key both give "", so callers cannot tell the two apart.
			if (jsonObject == null) {
				s = "";
			} else {
				s = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * 从json对象中获取JSONArray
	 * 
	 * @param key
	 *            JSONArray对象对应的key
	 * @return JSONArray
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		JSONArray array = null;
		if (jsonObject != null) {
			try {
				array = jsonObject.getJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	

	/**
	 * 从JSONArray中获取指定位置的JSON Object
	 * 
	 * @param location
	 *            JSON Object在数组中的位置
	 * @return JSON Object
	 */
	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int location) {
		JSONObject jsonObject = null;
		if (jsonArray != null) {
			try {
				// An out-of-range location or an element that is not an object is caught and gives
				// null.
				jsonObject = jsonArray.getJSONObject(location);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * bytes转成Json
	 */
	public static JSONObject bytesToJSONObject(byte[] bytes) {
		String strJson = "";
		if (bytes != null) {
			// new String uses the platform default charset. Null bytes leave "", which fails to
			// parse, so the initial empty JSONObject is returned.
			strJson = new String(bytes);
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * 将String转成JSON Object
	 */
	public static JSONObject stringToJSONObject(String json) {
		// This starting object is what callers get back when json cannot be parsed.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
