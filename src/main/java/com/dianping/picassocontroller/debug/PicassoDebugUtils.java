/*
 * Applies a live-load push to a PicassoView in debug mode: a matching or playground input takes
 * the pushed script, is recomputed, and the result is set on the view. The playground input
 * borrows the pushed layout's base name until a result or an error arrives.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;

import org.json.JSONObject;

public class PicassoDebugUtils {

	public static void refreshDebugJs(final PicassoView view, JSONObject debugData, final PicassoInput picassoInput) {
		if (PicassoManager.isDebugMode() && debugData != null && picassoInput != null) {
			String agentName = debugData.optString("layoutFileName");
			if (agentName == null) {
				return;
			}

			String content = debugData.optString("content");
			if (content == null) {
				return;
			}

			Context context = view.getContext();

			// the playground input accepts any pushed layout and temporarily takes its name
			final boolean isLiveLoad = "picasso_playground".equals(picassoInput.name);
			// For example, input card accepts card.js or card.jsData, and the playground input
			// accepts any name.
			if (agentName.equals(picassoInput.name + ".js") || agentName.equals(picassoInput.name + ".jsData")
					|| isLiveLoad) {
				picassoInput.layoutString = content;

				if (isLiveLoad) {
					int dotIndex = agentName.indexOf(".");
					// For example, card.v2.js becomes card, because the name is cut at the first
					// dot.
					picassoInput.name = dotIndex >= 0 ? agentName.substring(0, dotIndex) : agentName;
				}

				picassoInput.computePicassoInput(context).subscribe(new PicassoSubscriber<PicassoInput>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (PicassoManager.isDebugMode()) {
							// The error text goes back to the pushing side through the live-load
							// client.
							LiveLoadOldClient.instance().sendMessage(e.toString(), 0);
						}

						if (isLiveLoad) {
							picassoInput.name = "picasso_playground";
						}
					}

					@Override
					public void onNext(PicassoInput picassoInputResult) {
						view.setPicassoInput(picassoInputResult);

						if (PicassoManager.isDebugMode()) {
						}

						if (isLiveLoad) {
							picassoInput.name = "picasso_playground";
						}
					}
				});
			}
		}
	}

}
