/*
 * Holds the fields of one request record and flattens them into a single tab-separated line. A
 * record counts as valid only when it carries a CatUploadInfo that is itself valid.
 */
package com.dianping.monitor.impl;

import java.net.URLEncoder;

class CatModel {
	int network;
	int appVersionCode;
	int tunnel;
	String command;
	int code;
	int requestBytes;
	int responseBytes;
	int responseTime;
	long time;
	String ip;
	boolean isNoWritelog;
	boolean isCat;
	int version;
	CatUploadInfo catUploadInfo;
	int samplingRate;
	String system_Version;
	String extra;
	PvCat pvCat;

	public boolean isValid(){
		return catUploadInfo != null && catUploadInfo.isValid();
	}
	
	// Serializes the model as a tab-separated line; system version and extra are only added from version 4 on
	public static String getCatModle(CatModel model) {
		StringBuilder sb = new StringBuilder();
		sb.append(model.time);
		sb.append('\t');
		sb.append(model.network);
		sb.append('\t');
		sb.append(model.appVersionCode);
		sb.append('\t');
		sb.append(model.tunnel);
		sb.append('\t');
		try {
			// Encoding keeps tabs and other reserved characters in the command from splitting the
			// field. If encoding fails, the raw command is written instead.
			sb.append(URLEncoder.encode(model.command, "utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			sb.append(model.command);
		}
		sb.append('\t');
		sb.append(model.code);
		sb.append('\t');
		// A fixed field of 1 always sits between code and request bytes.
		sb.append("1\t");
		sb.append(model.requestBytes);
		sb.append('\t');
		sb.append(model.responseBytes);
		sb.append('\t');
		sb.append(model.responseTime);
		sb.append('\t');
		// A null ip becomes an empty field, so the column count stays fixed.
		sb.append(model.ip == null ? "" : model.ip);
		if(model.version >=4){
			sb.append('\t');
			sb.append(model.system_Version == null ? "" : model.system_Version);
		}
		if(model.version >=4){
			sb.append('\t');
			sb.append(model.extra== null ? "" : model.extra);
		}
		return sb.toString();
	}
}
