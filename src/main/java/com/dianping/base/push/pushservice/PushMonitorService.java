/*
 * BaseMonitorService subclass holding push result codes; it tags monitoring reports with the
 * current push token.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.monitor.impl.BaseMonitorService;

public class PushMonitorService extends BaseMonitorService {

	public static final int CODE_BREAK = -152;// 连接中断

	public static final int CODE_TIMEOUT = -151;// 连接超时

	public static final int CODE_UNKNOWN_ERROR = -170;// 未知错误

	public static final int CODE_SERVICE_REJECT = -999;//服务拒绝

	public static final int CODE_SEND_FAIL = -154;// 发送失败

	public static final int CODE_READ_FAIL = -156;

	public static final int CODE_NO_DPPUSH_TOKEN = -901;// 没有push token

	public static final int CODE_SUCCESS = 200;

	private final Context mContext;

	/**
	 * Uses monitor app id 1.
	 */
	public PushMonitorService(Context context) {
		super(context, 1);
		mContext = context;
	}

	public PushMonitorService(Context context, final int appId) {
		super(context, appId);
		mContext = context;
	}

	/**
	 * Returns Push.getToken, so "" before a token is saved and null if the read fails.
	 */
	@Override
	protected String getUnionid() {
		return Push.getToken(mContext);
	}
}
