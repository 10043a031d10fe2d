/*
 * Loads an MApi request either from the network or from a local object cache and reports the
 * outcome to one caller-supplied handler. load sends the request to the service the first time a
 * URL is seen in this process or when no cache entry exists. Otherwise it reads the cache on a
 * background AsyncTask. A successful network reply records the URL in a static list, is written to
 * the cache and is passed on. A failed reply falls back to the cache when an entry exists. The
 * instance keeps only the latest request, service and callback, so a new load replaces those of
 * any earlier call.
 */
package com.dianping.merchant.main.utils;

import android.os.AsyncTask;

import com.dianping.archive.DPObject;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.utils.DSLog;

import java.util.ArrayList;
import java.util.List;

public class DPObjectLoader implements RequestHandler<MApiRequest, MApiResponse> {
	private DPObjectCacheUtils mCache;

	private RequestHandler<MApiRequest, MApiResponse> mCallback;
	private MApiRequest mRequest;
	private MApiService mService;
	private MApiResponse mFailedResponse;
	/**
	 * Static, so it is shared by every loader in the process; entries are added on each successful
	 * finish without a duplicate check, so a URL fetched several times appears several times.
	 */
	private static List<String> sLoadedList = new ArrayList<String>();

	public DPObjectLoader() {
		mCache = DPObjectCacheUtils.getInstance(DPApplication.instance());
	}

	public void load(MApiService service, MApiRequest request,
			RequestHandler<MApiRequest, MApiResponse> callback) {
		if (service == null || request == null || callback == null) {
			DSLog.e("DPObjectLoader的load方法参数不能为空");
			return;
		}

		mCallback = callback;
		mRequest = request;
		mService = service;
		mFailedResponse = null;

		// The cache is served only when both tests pass, so the first load of any URL in a process
		// always goes to the network, even if a cache entry already exists.
		if (!sLoadedList.contains(request.url()) || !hasLocalCache(request.url())) {
			service.exec(request, this);
		} else {
			loadCache(request.url());
		}
	}

	// Cache entries are keyed by the hash code of the request URL
	private boolean hasLocalCache(String url){
		String key = "" + url.hashCode();
		return mCache.constains(key);
	}

	private void loadCache(String key) {
		TaskParams params = new TaskParams(IOTask.TYPE_READ, key, null);
		new IOTask().execute(params);
	}

	private void saveCache(String key, MApiResponse resp) {
		TaskParams params = new TaskParams(IOTask.TYPE_WRITE, key, resp.rawData());
		new IOTask().execute(params);
	}

	@Override
	public void onRequestStart(MApiRequest req) {
		mCallback.onRequestStart(req);
	}

	@Override
	public void onRequestProgress(MApiRequest req, int count, int total) {
		mCallback.onRequestProgress(req, count, total);
	}

	@Override
	public void onRequestFinish(MApiRequest req, MApiResponse resp) {
		sLoadedList.add(req.url());
		// The raw URL is passed as the key; IOTask hashes it the same way hasLocalCache does, so
		// the written entry is the one later found.
		saveCache(req.url(), resp);

		mCallback.onRequestFinish(req, resp);
	}

	@Override
	public void onRequestFailed(MApiRequest req, MApiResponse resp) {
		// The failed response is kept so that, if the cache read then yields nothing, the caller
		// still receives the original failure.
		if (hasLocalCache(req.url())){
			mFailedResponse = resp;
			loadCache(req.url());
		} else {
			mCallback.onRequestFailed(req, resp);
		}
	}

	private class TaskParams {
		public final int type;
		public final String key;
		public final byte[] data;
		public TaskParams(int type, String key, byte[] data) {
			this.type = type;
			this.key = key;
			this.data = data;
		}
	}

	/**
	 * mType is set in doInBackground and read in onPostExecute, so each task instance serves
	 * exactly one read or write.
	 */
	private class IOTask extends AsyncTask<TaskParams, Void, DPObject> {
		public static final int TYPE_READ = 1;
		public static final int TYPE_WRITE = 2;
		private int mType;

		@Override
		protected DPObject doInBackground(TaskParams... params) {
			DPObject object = null;
			mType = params[0].type;
			final String key =  "" + params[0].key.hashCode();
			final byte[] data = params[0].data;
			if (mType == TYPE_READ) {
				try {
					// Read errors are reported back instead of delivering a cached response.
					object = mCache.get(key);
				} catch (Exception e) {
					DSLog.e("DPObjectLoader read cache failed: " + e);
				}
			} else if (mType == TYPE_WRITE) {
				mCache.put(data, key);
			}

			return object;
		}

		@Override
		protected void onPostExecute(DPObject result) {
			if (mType == TYPE_READ) {
				if (result == null) {
					// A non-null mFailedResponse means this read was a fallback after a network
					// failure; otherwise the read came from load and an empty result triggers a
					// fresh network request.
					if (mFailedResponse != null) {
						mCallback.onRequestFailed(mRequest, mFailedResponse);
					} else {
						mService.exec(mRequest, DPObjectLoader.this);
					}
					return;
				}
				// The cached object is wrapped in a new response with status 200, so callers
				// cannot tell it from a network result by status.
				mCallback.onRequestFinish(mRequest, new BasicMApiResponse(200, result, null, null, null));
			}
		}
	}
}
