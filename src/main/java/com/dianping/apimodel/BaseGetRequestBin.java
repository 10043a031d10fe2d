/*
 * Turns a subclass's URL into a configured MApi GET request and can also hand such a request to
 * the shared client. Subclasses supply buildUrl and set the protected fields from BaseRequestBin
 * in their constructors. getRequest and exec read those fields at call time, so they must be set
 * before either is called. Both paths build the URL, reuse it as the cache key, and apply
 * fail-over, optional request signing and optional extra headers.
 */
package com.dianping.apimodel;

import com.dianping.BabelMapiRequest;
import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;

public abstract class BaseGetRequestBin<T> extends BaseRequestBin {
	/**
	 * Cache policy passed to mapiGet; it is public so callers can change it before a request is
	 * built.
	 */
	public CacheType cacheType = CacheType.NORMAL;

	protected abstract String buildUrl();

	@Override
	public MApiRequest<T> getRequest() {
		String url = buildUrl();
		switch (protocolType) {
		case TYPE_MAPI:
			BasicMApiRequest<T> request = (BasicMApiRequest<T>) BasicMApiRequest.mapiGet(url, cacheType, decoder);
			// buildUrl is called a second time here, so it must return the same string while the
			// fields are unchanged, or the cache key will not match the URL.
			request.setCackeKey(buildUrl());
			request.setFailOver(isFailOver);
			if (isSignature) {
				request.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler() {
                    @Override
                    public Request processRequest(Request request) {
                        return  ApiModelTools.signRequestForBabel(request);
                    }
                });
			}
			if (isFabricate) {
				request.addHeaders(ApiModelTools.addSiua());
			}
			if (needPicasso()) {
				request.addHeaders(ApiModelTools.picassoCacheHeader(picasso_name, picasso_group, picasso_array));
			}
			return request;
		default:
			throw new IllegalArgumentException("protocolType not specified");
		}
	}

	public void exec(RequestHandler requestHandler) {
		switch (protocolType) {
		case TYPE_MAPI:
			// A new request is built on every call, so field changes made between calls are picked
			// up.
			ClientManager.getInstance().getMApiClient().exec(getNewRequest(), requestHandler);
			break;
		default:
			throw new IllegalArgumentException("protocolType not specified");
		}
	}

	/**
	 * Builds the request through BabelMapiRequest instead of BasicMApiRequest, then sets the cache
	 * key, fail-over, signing and siua header in the same way as getRequest.
	 */
	private MApiRequest getNewRequest() {
		String url = buildUrl();
		switch (protocolType) {
		case TYPE_MAPI:
			BasicMApiRequest<T> request = (BasicMApiRequest<T>) BabelMapiRequest.mapiGet(url, cacheType, decoder);
			request.setCackeKey(buildUrl());
			request.setFailOver(isFailOver);
			if (isSignature) {
				request.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler() {
                    @Override
                    public Request processRequest(Request request) {
                        return ApiModelTools.signRequestForBabel(request);
                    }
                });
			}
			if (isFabricate) {
				request.addHeaders(ApiModelTools.addSiua());
			}
			return request;
		default:
			throw new IllegalArgumentException("protocolType not specified");
		}
	}
}
