/*
 * Receives OPPO push messages, parses their JSON content, and either forwards pass-through
 * messages or shows a notification, then reports one delivery status per message. Checks run in
 * order: expiry, then duplicate message id, then delivery. The status, together with the message's
 * group id, message id and channel type, goes to the statistics helper.
 */
package com.dianping.base.push.pushservice.oppo;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.dp.impl3v8.PushProtocol;
import com.dianping.base.push.pushservice.util.TimeUtils;

import org.json.JSONObject;

public class OPPOPushService extends PushService {

	private static final String TAG = "OPPOPushService";

	@Override
	public void processMessage(Context context, AppMessage appMessage) {
		super.processMessage(context, appMessage);
		String content = appMessage.getContent();
		Log.i(TAG, "onMessage called, getContent = "	+ content);
		int status;
		JSONObject jsObject = null;
		// The do-while(false) lets each check break straight to the single status report below, so
		// every outcome is reported once.
		do {

			try {
				jsObject = new JSONObject(content);

				String pushmsgId = jsObject.getString("pushmsgid");

				long expired = jsObject.optLong("expired", 0);

				// 6: OPPO push channel
				jsObject.put("pushchannel", 6);
				// expired is compared with TimeUtils milliseconds; 0 or a missing field means the
				// message never expires.
				if (expired != 0
						&& expired <= TimeUtils
								.currentTimeMillis(context)) {
					status = StatisticsProtocol.STATE_MSG_EXPIRED;
					break;
				}

				if (PushNotificationHelper.intance(context).containsMsgId(
						pushmsgId)) {
					status = StatisticsProtocol.STATE_MSG_DUPLICATED;

					break;
				}

				// Pass-through ids are recorded here, so a later message with the same pushmsgid
				// is reported as duplicated.
				if (jsObject.optInt("passthrough", 0) == 1) {
					PushProtocol.sendPassThroughMsg(context, jsObject);
					PushNotificationHelper.intance(context).setReceivedMsgId(
							pushmsgId);
				} else {
					PushNotificationHelper.intance(context)
							.showPushNotification(jsObject);
				}
				status = StatisticsProtocol.STATE_MSG_SHOWED;
			} catch (Exception e) {
				status = StatisticsProtocol.STATE_MSG_UNKNOWNERROR;
				Log.e(TAG, e.toString());
			}
		} while (false);
		sendStatisticsLog(context,status,jsObject);
	}

	/**
	 * @param context
	 * @param status 接收的消息状态
	 * @param pushMsg
	 */
	private void sendStatisticsLog(Context context, int status,JSONObject pushMsg) {
		// If content was not JSON, pushMsg is null, so the first put throws and params stays
		// empty. If only pushmsgid was missing, pushchannel was never added and type falls back to
		// 8.
		JSONObject params = new JSONObject();
		try {
			params.put("groupid",pushMsg.optString("groupid", ""));
			params.put("pushmsgid",pushMsg.optString("pushmsgid", ""));
			params.put("type", pushMsg.optInt("pushchannel", 8));
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		String statusLog = StatisticsProtocol.buildStatsLog(context, status, params);
		StatisticsHelper.instance(context).report(statusLog);
	}
	
	@Override
	public void processMessage(Context context, SptDataMessage sptDataMessage) {
		super.processMessage(context.getApplicationContext(), sptDataMessage);
		sptDataMessage.getContent();
	}
	
}
