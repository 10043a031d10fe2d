/*
 * Turns a subclass's URL and flat key/value parameter array into a configured MApi POST request,
 * and can run it on the shared client. The inherited fields, set in subclass constructors, decide
 * post fail-over, signing and extra headers.
 */
package com.dianping.apimodel;

import com.dianping.BabelMapiRequest;
import com.dianping.babel.client.ClientManager;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;

public abstract class BasePostRequestBin extends BaseRequestBin {

	protected abstract String buildUrl();

	/**
	 * Subclasses return alternating names and values, for example {"shopid", "3"}.
	 */
	protected abstract String[] buildParams();

	@Override
	public MApiRequest getRequest() {
		String url = buildUrl();
		switch (protocolType) {
		case TYPE_MAPI:
			BasicMApiRequest request = (BasicMApiRequest) BabelMapiRequest.mapiPost(url, decoder,
					buildParams());
			request.setPostFailOver(isFailOver);
			// With signing on, the handler passes the built request to signRequestForBabel and
			// uses the request it returns.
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
			// getRequest runs on every call, so field values set just before exec are the ones
			// that get sent.
			ClientManager.getInstance().getMApiClient().exec(getRequest(), requestHandler);
			break;
		default:
			throw new IllegalArgumentException("protocolType not specified");
		}
	}

}
