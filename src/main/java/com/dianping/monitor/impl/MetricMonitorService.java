/*
 * Collects metric values and string tags for one app, serialises them to JSON and posts them to a
 * metrics endpoint on a shared background executor. Callers add values, tags and an extra string
 * through chained calls, then call send or one of the cpu, fps or memory senders, which set
 * category and device tags before calling v1. v1 builds the query URL, takes a snapshot of the
 * body through getSendData and queues the POST. The tag and value maps live on the instance and
 * are never cleared, so every entry added stays in each later report from the same object.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.monitor.UtilTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricMonitorService implements MetricMonitor {
	private final static String TAG = "MetricMonitorService";
	/**
	 * Copied once from BaseMonitorService when the class is initialised; it only switches the Log
	 * calls on or off.
	 */
	static boolean DEBUG = BaseMonitorService.DEBUG;
	private final static int PLATFORM = 1;
	private final static int Version = 1;
	/*
	 * 上传数据url
	 * */
	private static final String METRIX_URL = "http://metrics.example/broker-service/api/metric";
	
	private static final String Product_Url = "http://metrics.example/broker-service";
	
	/*BETA 测试
	 * */
	private static final String Beta_Url = "http://broker-beta.example/broker-service";
	
	/*
	 * 自定义tag键值对
	 * */
	private Map<String, String> customTags = new HashMap<String, String>();
	/*
	 * 自定义kv键值对
	 * */
	private Map<String, List<Float>> customKvs = new HashMap<String, List<Float>>();
	/*
	 * 自定义扩展字段
	 * */
	private String extra;
	
	/**
	 * Decimal string of the constructor's int id, sent both as the appId tag and as query
	 * parameter p.
	 */
	private String appId;

	private String platform;
	
	private String unionId;
	
	/**
	 * Static, so it is filled from the first constructor's Context and reused by every later
	 * instance in the process.
	 */
	private static String version;
	
	private String sysVersion;
	
	private String model;
	
	/**
	 * One executor for all instances; with an unbounded queue, ThreadPoolExecutor adds threads
	 * past the core size only when the queue is full, so uploads run one at a time in submit
	 * order.
	 */
	private static Executor executor = new ThreadPoolExecutor(1, 2, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	/**
	 * A null unionId leaves the field null, which later drops the unionId query parameter.
	 */
	public MetricMonitorService(int appid, Context context,String unionId) {
		this.appId = appid + "";
		this.platform = PLATFORM + "";
		if(unionId != null)
			this.unionId = unionId;
		if(TextUtils.isEmpty(version)) {
			version = UtilTools.getVersionCode(context) + "";
		}
		sysVersion = UtilTools.getSystemVersion();
		model = UtilTools.getPhoneModel();
		customTags.put("appId", appId);
		customTags.put("platform", platform);
		
	}
	
	public MetricMonitorService(int appid, Context context) {
		this (appid,context,null);
	}
	@Override
	public MetricMonitor addValues(String key, List<Float> value) {
		// Only the empty string is filtered; a repeated key replaces its earlier list.
		if(!"".equals(key)) {
			customKvs.put(key, value);
		}
		return this;
	}

	@Override
	public MetricMonitor addTags(String key, String value) {
		if(!"".equals(key)) {
			customTags.put(key, value);
		}
		return this;
	}

	@Override
	public MetricMonitor addExtra(String extra) {
		// An empty or null extra is ignored, so the previous extra stays in place.
		if(!TextUtils.isEmpty(extra)) {
			this.extra = extra;
		}
		return this;
	}
	
	/**
	 * Returns the JSON text as bytes in the platform default charset. Any exception inside leaves
	 * data null, and an empty value or tag map gives a null object, which org.json's put treats as
	 * removing the key, so kvs or tags is then absent.
	 */
	private byte[] getSendData() {
		
		JSONObject object = new JSONObject();
		byte[] data = null;
		try {
			JSONObject jsonObject = getJsonObjectByMap(customKvs);
			object.put("kvs", jsonObject);
			jsonObject = getJsonObjectByMapString(customTags);
			object.put("tags", jsonObject);
			// Seconds, not milliseconds: 12345678 ms becomes 12345.
			long time = System.currentTimeMillis() / 1000;
			object.put("ts", time);
			if(!TextUtils.isEmpty(extra)) {
				object.put("extra", extra);
			}
			data = object.toString().getBytes();
		} catch (Exception e) {
		}
		
		return data;
	}
	
	private JSONObject getJsonObjectByMapString(Map<String, String> map) throws JSONException {
		JSONObject obj = null;
		if(map != null && !map.isEmpty()) {
			obj = new JSONObject();
			Set<Entry<String, String>> set = map.entrySet();
			for(Iterator<Entry<String, String>> iterator = set.iterator(); iterator.hasNext();) {
				Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				obj.put(key, value);
			}
		}
		return obj;
	}
	
	/**
	 * Returns null for a null or empty map; each key maps to a JSON array of its floats, and a
	 * null or empty list gives a null array, which drops that key.
	 */
	private JSONObject getJsonObjectByMap(Map<String, List<Float>> map) throws JSONException {
		JSONObject obj = null;
		if(map != null && !map.isEmpty()) {
			obj = new JSONObject();
			Set<Entry<String, List<Float>>> set = map.entrySet();
			for(Iterator<Entry<String, List<Float>>> iterator = set.iterator(); iterator.hasNext();) {
				Entry<String, List<Float>> entry = iterator.next();
				String key = entry.getKey();
				List<Float> value = entry.getValue();
				JSONArray jArrayTemp = getJsonArrayByIntegerList(value);
				obj.put(key, jArrayTemp);
			}
		}
		return obj;
	}
	
	private JSONArray getJsonArrayByIntegerList(List<Float> item) {
		
		JSONArray jArray = null;
		if(item != null && !item.isEmpty()) {
			jArray = new JSONArray();
			for(Float f : item) {
				float value = f;
				try {
					// Widened to double for JSONArray.put(double), which throws for NaN or
					// infinity; the catch skips only that element, so [1.5, NaN, 2] is sent as
					// [1.5, 2.0].
					double tempValue = value;
					jArray.put(tempValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jArray;
	}
	
	
	private void v1() {
		// Nothing is queued unless appId, version and platform are all non-empty.
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(version) || TextUtils.isEmpty(platform)) {
			return ;
		}
		StringBuilder strBuilder = new StringBuilder();
		String url = CatConfig.getMetrixUrl();
		if(DEBUG) {
			Log.d(TAG , "url URL : " + url);
		}
		// Gives, for app id 42, base?p=42&v=1; v is the fixed protocol Version, not the app
		// version, which travels as a tag.
		strBuilder.append(url).append("?")
		.append("p=")
		.append(appId)
		.append("&")
		.append("v=")
		.append(Version);
		if(unionId != null)
		strBuilder.append("&").append("unionId=").append(unionId);
		final String tempUrl = strBuilder.toString();
		// The body is built on the calling thread before the task is queued. Any tag or
		// value changed after v1 returns is not included.
		final byte[] data = getSendData();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				OutputStream out = null;
				InputStream inputStream = null;
				try {
					URL url = new URL(tempUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(15000);
					conn.setConnectTimeout(15000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					out = conn.getOutputStream();
					out.write(data);
					// HttpURLConnection.getInputStream throws for status 400 and above, so those
					// responses end in the catch branch rather than the else below.
					inputStream = conn.getInputStream();
					int code = conn.getResponseCode();
					// Integer division keeps the hundreds digit: 204 gives 2 (success), 304 gives
					// 3 (failure).
					boolean succeed =  code / 100 == 2;
					if(succeed) {
						if(DEBUG) {
							Log.d(TAG, "Metric report send success");
						}
					}else {
						if(DEBUG) {
							Log.e(TAG, "Failed to send Metric report");
						}
					}
				} catch (Exception e) {
					if(DEBUG) {
						Log.e(TAG, "Failed to send Metric report");
					}
				}finally {
					// Each stream is closed in its own try, so a failing close does not stop the
					// disconnect below.
					if(out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					if(conn != null) {
						conn.disconnect();
					}
				}
				
			}
		});
	}

	@Override
	public void send() {
		// Only the version tag is refreshed here; category, page and other tags left from earlier
		// calls stay in the map.
		customTags.put("version", version);
		v1();
	}
	//发送cpu数据
	@Override
	public void sendCpuUpload(String page, Float... value) {
		// The category tag overwrites any earlier one, and the varargs are copied into a list
		// stored under the key value, replacing earlier values; a null array leaves the previous
		// list in place.
		customTags.put("category", "cpu");
		if(value != null) {
			List<Float> temp = new LinkedList<Float>();
			for (Float item : value) {
				temp.add(item);
			}
			addValues("value", temp);
		}
		addTags("page", page);
		addTags("sysVersion", sysVersion);
		addTags("model", model);
		addTags("appVersion", version);
		v1();
	}
	//发送帧率
	@Override
	public void sendFpsUplaod(String page, Float... value) {
		// Same steps as sendCpuUpload, with category fps.
		customTags.put("category", "fps");
		if(value != null) {
			List<Float> temp = new LinkedList<Float>();
			for (Float item : value) {
				temp.add(item);
			}
			addValues("value", temp);
		}
		addTags("page", page);
		addTags("sysVersion", sysVersion);
		addTags("model", model);
		addTags("appVersion", version);
		v1();
		
	}
	//发送内存数据
	@Override
	public void sendMemUplaod(String page, Float... value) {
		// Same steps as sendCpuUpload, with category mem.
		customTags.put("category", "mem");
		if(value != null) {
			List<Float> temp = new LinkedList<Float>();
			for (Float item : value) {
				temp.add(item);
			}
			addValues("value", temp);
		}
		addTags("page", page);
		addTags("sysVersion", sysVersion);
		addTags("model", model);
		addTags("appVersion", version);

		v1();
		
	}
}
