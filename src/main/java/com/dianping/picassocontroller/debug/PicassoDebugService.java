/*
 * Singleton that turns each live-load JSON push into a PicassoDebugData value and reports whether
 * Picasso debug mode is on.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoManager;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * 将 live load 推送的 JSON 转换为 PicassoDebugData 信号
 */
@Deprecated
public class PicassoDebugService {

	private PicassoDebugService() {
	}

	/**
	 * The context is ignored; the nested holder class creates the one instance when it is first
	 * loaded.
	 */
	public static PicassoDebugService getInstance(Context context) {
		return Inner.instance;
	}

	public boolean getIsPicassoDebug() {
		return PicassoManager.isDebugMode();
	}

	public Observable<PicassoDebugData> getDebugSingal() {
		return LiveLoadOldClient.instance().liveLoadSignal().map(new Func1<JSONObject, PicassoDebugData>() {
			@Override
			public PicassoDebugData call(JSONObject jsonObject) {
				PicassoDebugData data = new PicassoDebugData();
				// The keys map across names: layoutFileName goes to agentName and content goes to
				// jsData.
				data.agentName = jsonObject.optString("layoutFileName");
				data.jsData = jsonObject.optString("content");
				data.projectName = jsonObject.optString("projectName");
				return data;
			}
		});
	}

	private static class Inner {
		private static PicassoDebugService instance = new PicassoDebugService();
	}

}
