/*
 * Adapts an MApiService to the Downloader interface with an RxJava Observable. download builds one
 * MApi request per call, but exec runs on each subscription, so every subscriber makes its own
 * network call. On success the stream emits one JsResponse built by transform and then completes;
 * on failure it ends with an error.
 */
package com.dianping.picassoclient.network;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MApiDownloader implements Downloader {

    private final MApiService mApiService;

    public MApiDownloader(MApiService service) {
        mApiService = service;

    }

    @Override
    public Observable<JsResponse> download(final JsRequest jsRequest) {
        // Only the "picassolist" and "lastupdatetime" entries of jsRequest.body go into the form
        // body.
        InputStream inputStream = new MApiFormInputStream("picassolist", jsRequest.body.get("picassolist"), "lastupdatetime", jsRequest.body.get("lastupdatetime"));
        final BasicMApiRequest mApiRequest = new BasicMApiRequest(jsRequest.url, jsRequest.method, inputStream, CacheType.NORMAL, false, null);
        List<NameValuePair> mapiHeaders = new ArrayList<>();
        // Every header is copied except "User-Agent", which is dropped.
        for (String key : jsRequest.headers.keySet()) {
            if (!"User-Agent".equals(key)) {
                mapiHeaders.add(new BasicNameValuePair(key, jsRequest.headers.get(key)));
            }
        }
        mApiRequest.addHeaders(mapiHeaders);

        return Observable.create(new Observable.OnSubscribe<JsResponse>() {
            @Override
            public void call(final Subscriber<? super JsResponse> subscriber) {
                mApiService.exec(mApiRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest request, MApiResponse response) {
                        // onNext must come before onCompleted; a subscriber ignores anything
                        // emitted after completion.
                        subscriber.onNext(transform(response));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onRequestFailed(MApiRequest request, MApiResponse response) {
                        // Failure reaches subscribers as a Throwable whose message is the response
                        // message as JSON, or empty when there is no response message.
                        String error = (response != null && response.message() != null) ? response.message().toJson() : "";
                        subscriber.onError(new Throwable(error));
                    }
                });
            }
        });
    }

    /**
     * A null response gives an empty byte array and an empty error. Otherwise result is the raw
     * body, and error holds the response message as JSON even when the request succeeded.
     */
    private JsResponse transform(MApiResponse mApiResponse) {
        byte[] result = new byte[]{};
        String error = "";
        if (mApiResponse != null) {
            result = mApiResponse.rawData();
            if (mApiResponse.message() != null) {
                error = mApiResponse.message().toJson();
            }
        }
        JsResponse jsResponse = new JsResponse();
        jsResponse.result = result;
        jsResponse.error = error;
        return jsResponse;
    }
}
