package com.dianping.serviceimpl.data;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.utils.DSLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContextMApiService extends WrapperMApiService {
	private static final String TAG = ContextMApiService.class.getName();
	private MerchantActivity activity;

	public ContextMApiService(MerchantActivity ctx, MApiService dpapi) {
		super(dpapi);
		activity = ctx;
	}

	@Override
	public WrapperMApiRequest wrap(MApiRequest req) {
		// Read once at wrap time, so the header keeps this URL even if the activity's URL changes
		// later.
		String page = activity.getMyUrl();
		return new Request(req, page);
	}

	private static class Request extends WrapperMApiRequest {
		String page;

		public Request(MApiRequest r, String page) {
			super(r);
			this.page = page;
		}

		@Override
		public List<NameValuePair> headers() {
			// A new list is built, so adding the page header leaves the wrapped request's own
			// header list unchanged.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			List<NameValuePair> headers = super.headers();
			if (headers != null) {
				list.addAll(headers);
			}
			if (page != null)
				try {
					// URL encoding turns a page "a b" into "a+b"; if encoding throws, the error is
					// logged and the other headers are still returned.
					list.add(new BasicNameValuePair("pragma-page", URLEncoder.encode(page, "utf-8")));
				} catch (Exception e) {
					DSLog.e(TAG, e.getMessage());
				}
			return list;
		}
	}
}
