/*
 * Interceptor that lets the request proceed down the chain and then reshapes the response: a 2xx
 * response with a result passes through, a non-2xx response with a result becomes an error
 * response that keeps headers and raw body, and a response without a result keeps only its status
 * and error.
 */
package com.dianping.http;

import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

public class HttpInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) {
		Request request = chain.request();
		Response orgResponse = chain.proceed(request);
		return processResponse(orgResponse);
	}
	
	protected Response processResponse(Response orgResponse) {
		Response processedResponse = null;
		if (orgResponse.result() != null) {
			processedResponse = preprocessSuccessResponse(orgResponse);
		}
		// Reached only when result() is null, because preprocessSuccessResponse never returns
		// null; headers are dropped here.
		if (processedResponse == null) {
			processedResponse = new Response.Builder().statusCode(orgResponse.statusCode())
					.error(orgResponse.error()).build();
		}
		return processedResponse;
	}

	private Response preprocessSuccessResponse(Response response) {
		Response retval = null;
		// Integer division picks the status class, e.g. 204/100 is 2 and 404/100 is 4.
		if (response.statusCode() / 100 == 2) {
			retval = null;
			if (retval == null) {
				retval = response;
			}
		} else {
			retval = new Response.Builder().statusCode(response.statusCode())
					.headers(response.headers()).rawData(response.result())
					.error(BasicMApiResponse.ERROR_STATUS).build();
		}
		return retval;
	}
}
