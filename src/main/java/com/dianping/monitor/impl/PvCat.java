/*
 * Holds the measurements of a single HTTP request and turns them into a compact JSON string whose
 * keys are single letters a to r. getPvCat reads the package-private fields directly, so callers
 * fill them first, and it nests the request and response header maps through map2Json.
 */
package com.dianping.monitor.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * 流量统计类
 * 一次http网络访问构成一个PvCat
 */
class PvCat {
	/**
	 * Url：URL的Host部分被截除之后剩余的部分
	 */
	String url;
	/**
	 * Http请求走的通道
	 */
	int tunnel;
	/**
	 * SubTunnel：通道子类
	 */
	int subTunnel;
	/**
	 * 记录请求的请求行
	 */
	String command;
	/**
	 * 请求发送的字节数
	 */
	int requestBytes;
	/**
	 * 网络状况
	 */
	int network;
	/**
	 * 返回码：例如正常返回200
	 */
	int code;
	/**
	 * 会话返回总长度
	 */
	int responseBytes;
	/**
	 * 响应耗时
	 */
	int responseTime;
	/**
	 * 远端服务器地址
	 */
	String ip;
	/**
	 * 记录请求方法post/get
	 */
	String method;
	/**
	 * 记录URL的原始Host
	 */
	String originUrl;
	/**
	 * 扩展字段
	 */
	String extend;
	/**
	 * 额外信息
	 */
	String extra;
	/**
	 * 分类类别
	 */
	String cat;
	/**
	 * 请求的request的header
	 */
	HashMap<String, String> headerReq;
	/**
	 * 请求返回的response的header
	 */
	HashMap<String, String> headerResp;
	/**
	 * 是否鲨鱼启用
	 */
	String sharkStatus;

	/**
	 * Returns the JSON text, or an empty string if building throws, since sb is appended only
	 * after every put succeeds. Null string fields are dropped by org.json's put, so absent keys
	 * mean unset fields, while the int fields always appear, as 0 when unset.
	 */
	public static String getPvCat(PvCat pvCat) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("a", pvCat.url);
			jsonObject.put("b", pvCat.originUrl);
			jsonObject.put("c", pvCat.command);
			jsonObject.put("d", pvCat.method);
			// Header objects are added only for non-null maps; an empty map still yields an empty
			// object, giving e:{}.
			if (pvCat.headerReq != null) {
				JSONObject jsonObjectReq = map2Json(pvCat.headerReq);
				jsonObject.put("e", jsonObjectReq);
			}
			jsonObject.put("f", pvCat.requestBytes);
			jsonObject.put("g", pvCat.network);
			jsonObject.put("h", pvCat.responseTime);
			jsonObject.put("i", pvCat.code);

			if (pvCat.headerResp != null) {
				JSONObject jsonObjectResp = map2Json(pvCat.headerResp);
				jsonObject.put("j", jsonObjectResp);
			}
			jsonObject.put("k", pvCat.responseBytes);
			jsonObject.put("l", pvCat.tunnel);
			jsonObject.put("m", pvCat.subTunnel);
			jsonObject.put("n", pvCat.ip);
			jsonObject.put("o", pvCat.sharkStatus);
			jsonObject.put("p", pvCat.extend);
			jsonObject.put("q", pvCat.extra);
			jsonObject.put("r", pvCat.cat);
			sb.append(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Never returns null; entries with a null key or value are skipped, and a failing put is
	 * printed and skipped so the other headers remain.
	 */
	private static JSONObject map2Json(Map<String, String> map) {
		JSONObject jsonObject = new JSONObject();
		if (map != null && !map.isEmpty()) {
			Set<Entry<String, String>> set = map.entrySet();
			for (Iterator<Entry<String, String>> iterator = set.iterator(); iterator
					.hasNext();) {
				Entry<String, String> entry = iterator.next();
				if (entry.getKey() != null && entry.getValue() != null) {
					try {
						jsonObject.put(entry.getKey(), entry.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return jsonObject;
	}

}
