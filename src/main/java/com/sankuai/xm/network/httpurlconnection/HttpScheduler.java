/*
 * Schedules HttpJsonRequest objects onto IO threads and runs them through HttpRequest, passing any
 * other Request to AbstractHttpScheduler. post, get and postRequest all go through execute, which
 * sets the URL on an HttpJsonCallback and calls executeImpl. executeImpl checks the URL, registers
 * the request in the cancel map, and then either batches it by merge key or schedules an
 * HttpRunnable after its delay. HttpRunnable makes the network call, reports through parseResponse
 * or parseError, and reschedules itself on HttpRequestException while the request's RetryStrategy
 * allows it. Both static maps are shared by all callers: one holds the pending request per merge
 * key, the other a cancel flag per request until its run ends.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.base.util.net.HttpTimeSelector;
import com.sankuai.xm.monitor.MonitorUtils;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.network.LogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;
import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.concurrent.ConcurrentHashMap;

public class HttpScheduler extends AbstractHttpScheduler {
    private static final HttpScheduler mInstance = new HttpScheduler();
    public static HttpScheduler getInstance() {
        return mInstance;
    }

    /**
     * Holds the pending request for each merge key. Later requests with the same key are merged
     * into it until its HttpRunnable starts and removes the key.
     */
    private static final ConcurrentHashMap<String, HttpJsonRequest> M_MERGED_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Holds a cancel flag per scheduled request. executeImpl stores false, cancel sets true, and
     * the runnable checks it when it starts; the entry is removed when a run ends without a retry.
     */
    private static ConcurrentHashMap<HttpJsonRequest, Boolean> mCanceledRequests = new ConcurrentHashMap<>();

    /**
     * Runs an HttpJsonRequest at once on the calling thread. This skips URL validation, merging,
     * delay and cancel registration; other request types go to the base class.
     */
    @Override
    public void executeRequest(Request request) {
        if (request instanceof HttpJsonRequest) {
            HttpJsonRequest httpJsonRequest = (HttpJsonRequest) request;

            Request.Callback callback = request.getCallback();
            if (callback != null && callback instanceof HttpJsonCallback) {
                HttpJsonCallback httpJsonCallback = (HttpJsonCallback) callback;
                httpJsonCallback.setUrl(request.getUrl());
            }

            new HttpRunnable(httpJsonRequest).run();
        } else {
            super.executeRequest(request);
        }
    }

    @Override
    public void postRequest(Request request) {
        super.postRequest(request);
    }

    /**
     * Stores the priority on the request. Only non-JSON requests pass it on, through the base
     * class, because executeImpl does not read it.
     */
    @Override
    public void postRequest(Request request, int priority) {
        request.setPriority(priority);
        execute(request);
    }

    /**
     * Method code 1 builds a POST in getHttpRequest. The delay is ignored for merge requests,
     * which wait mergeInterval instead.
     */
    public void post(HttpJsonRequest httpJsonRequest, long delay) {
        httpJsonRequest.setMethod(1);
        httpJsonRequest.setDelay(delay);
        execute(httpJsonRequest);
    }

    /**
     * Method code 0 builds a GET.
     */
    public void get(HttpJsonRequest httpJsonRequest, long delay) {
        httpJsonRequest.setMethod(0);
        httpJsonRequest.setDelay(delay);
        execute(httpJsonRequest);
    }

    /**
     * Only flags requests that executeImpl registered and that have not finished; an unknown or
     * finished request is ignored. A flagged request is dropped without any callback when its
     * runnable next starts, which also stops a pending retry.
     */
    public void cancel(HttpJsonRequest httpJsonRequest) {
        if (mCanceledRequests.containsKey(httpJsonRequest)) {
            mCanceledRequests.put(httpJsonRequest, true);
        }
    }

    /**
     * Sets the URL on an HttpJsonCallback before executeImpl runs, so the URL is already set if
     * executeImpl fails the request at once.
     */
    private void execute(Request request) {
        if (request instanceof HttpJsonRequest) {
            HttpJsonRequest httpJsonRequest = (HttpJsonRequest) request;
            long delay = httpJsonRequest.getDelay();

            Request.Callback callback = request.getCallback();
            if (callback != null && callback instanceof HttpJsonCallback) {
                HttpJsonCallback httpJsonCallback = (HttpJsonCallback) callback;
                httpJsonCallback.setUrl(request.getUrl());
            }

            executeImpl(httpJsonRequest, delay);
        } else {
            super.postRequest(request, request.getPriority());
        }
    }

    private void executeImpl(final HttpJsonRequest httpJsonRequest, long delay) {

        // An empty or non-http(s) URL fails at once with code -1001, and nothing is scheduled or
        // registered.
        if (!checkHttpValid(httpJsonRequest.getUrl())) {
            Request.Error error = new Request.Error(-1001, "request url is invalid, url = " + httpJsonRequest.getUrl());
            httpJsonRequest.parseError(error);
            return;
        }

        if (httpJsonRequest.isMergeRequest()) {
            // The lock makes the check, get and put sequence atomic among callers of executeImpl,
            // so two requests with the same key cannot both start a batch.
            synchronized (M_MERGED_REQUESTS) {
                try {
                    if (M_MERGED_REQUESTS.containsKey(httpJsonRequest.mergeKey())) {
                        HttpJsonRequest mergeRequest = M_MERGED_REQUESTS.get(httpJsonRequest.mergeKey());
                        // The entry can be gone by this point because HttpRunnable.run removes the
                        // key outside this lock; in that case this request starts a new batch.
                        if (mergeRequest != null) {
                            mergeRequest.merge(httpJsonRequest);
                        } else {
                            M_MERGED_REQUESTS.put(httpJsonRequest.mergeKey(), httpJsonRequest);
                            mCanceledRequests.put(httpJsonRequest, false);
                            // Merge requests wait mergeInterval rather than their own delay, which
                            // gives later requests that window to merge in.
                            ThreadPoolScheduler.getInstance().runOnIOThread(new HttpRunnable(httpJsonRequest), httpJsonRequest.mergeInterval());
                        }
                    } else {
                        M_MERGED_REQUESTS.put(httpJsonRequest.mergeKey(), httpJsonRequest);
                        mCanceledRequests.put(httpJsonRequest, false);
                        ThreadPoolScheduler.getInstance().runOnIOThread(new HttpRunnable(httpJsonRequest), httpJsonRequest.mergeInterval());
                    }
                } catch (Exception e) {
                    // Any failure while merging or scheduling is reported through parseError with
                    // code -1001.
                    LogUtil.e(e, "HttpScheduler::executeImpl => exception.");
                    Request.Error error = new Request.Error(-1001,
                            "request excute error, url = " + httpJsonRequest.getUrl());
                    httpJsonRequest.parseError(error);
                }
            }
        } else {
            mCanceledRequests.put(httpJsonRequest, false);
            // A delay of zero or less runs the request as soon as an IO thread is free.
            if (delay > 0) {
                ThreadPoolScheduler.getInstance().runOnIOThread(new HttpRunnable(httpJsonRequest), delay);
            } else {
                ThreadPoolScheduler.getInstance().runOnIOThread(new HttpRunnable(httpJsonRequest));
            }
        }
    }

    private HttpRequest getHttpRequest(int method, String url) {

        HttpRequest request;

        // An unknown method code falls back to POST; for example, code 2 builds a POST.
        switch (method) {
            case 1:
                request = HttpRequest.post(url);
                break;

            case 0:
                request = HttpRequest.get(url);
                break;

            case 4:
                request = HttpRequest.head(url);
                break;
            default:
                request = HttpRequest.post(url);
        }

        return request;
    }

    private boolean checkHttpValid(String url) {
        return (!TextUtils.isEmpty(url)) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Performs one attempt of a request. On retry the same instance is rescheduled, so its
     * HttpTimeSelector and the request's retry count carry over.
     */
    private class HttpRunnable implements Runnable {
        private HttpJsonRequest mRequest = null;
        private HttpTimeSelector httpTimeSelector = null;

        HttpRunnable(HttpJsonRequest request) {
            this.mRequest = request;
            this.httpTimeSelector = new HttpTimeSelector();
        }

        @Override
        public void run() {
            HttpRequest httpRequest = null;
            String error = null;
            // -599 is the code reported when no HTTP status was obtained.
            int code = -599;
            TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
            try {
                if (mRequest.isMergeRequest()) {
                    // Removing the key first closes the batch. Requests that arrive after this
                    // start a new batch rather than merging into one that is already being sent.
                    M_MERGED_REQUESTS.remove(mRequest.mergeKey());
                }
                mRequest.onPreExecute();
                // The cancel check comes after onPreExecute and runs again on each retry, because
                // the map entry is kept while a retry is pending.
                if (mCanceledRequests.containsKey(mRequest) && mCanceledRequests.get(mRequest)) {
                    mCanceledRequests.remove(mRequest);
                    return;
                }

                MonitorUtils.asyncLogEventStart("api", mRequest.getID());

                HttpRequest.keepAlive(true);
                // A timeout of 0 on the request means HttpTimeSelector picks one from the current
                // retry count, so each retry can get a different timeout.
                httpRequest = getHttpRequest(mRequest.getMethod(), mRequest.getUrl())
                        .connectTimeout((mRequest.getConnectTimeOut()==0)?httpTimeSelector.getConnectTime(mRequest.getRetryStrategy().getCurrentRetryCount()):mRequest.getConnectTimeOut())
                        .readTimeout((mRequest.getReadTimeOut()==0)?httpTimeSelector.getReadTime(mRequest.getRetryStrategy().getCurrentRetryCount()):mRequest.getReadTimeOut())
                        .header("Content-Type", "application/json")
                        .header("charset", "utf-8")
                        .header("Accept-Encoding", "gzip");
                if (mRequest.getHeaders() != null) {
                    httpRequest.headers(mRequest.getHeaders());
                }

                trafficStatistics.setURL(httpRequest.url()).setRequestHeader(httpRequest.getRequestProperties());

                // Params are turned into a string with toString and stored as the body before
                // sending; without params, no body is written.
                if (mRequest.getParams() != null) {
                    mRequest.setBody(mRequest.getParams().toString());
                    httpRequest.send(mRequest.getBody());
                    trafficStatistics.setRequestBodyLength(mRequest.getBody().length());
                }

                // Without a callback the request is sent but its body is not read, and neither
                // success nor error is reported.
                if (mRequest.getCallback() == null) {
                    httpRequest.code();
                    mCanceledRequests.remove(mRequest);
                    return;
                }

                if (httpRequest.ok()) {
                    mCanceledRequests.remove(mRequest);
                    String responseStr = httpRequest.body();

                    LogUtil.d("HttpScheduler url=" + mRequest.getUrl() + " readCount=" + httpRequest.getReadCount() + " body len=" + responseStr.length());
                    Response response = new Response(httpRequest.code(), responseStr);
                    mRequest.parseResponse(response);
                    // The reported body length uses getReadCount when it is 0 or more, otherwise
                    // the character length of the body string.
                    trafficStatistics.setResponseHeader(httpRequest.headers())
                            .setResponseBodyLength((httpRequest.getReadCount()>=0)?(long)httpRequest.getReadCount():responseStr.length())
                            .endTraffic();
                    return;

                } else {
                    // Non-OK statuses are not retried. The retry count is set to its maximum, and
                    // the error path below reports the status code.
                    error = "http code = " + httpRequest.code();
                    code = httpRequest.code();
                    mRequest.getRetryStrategy().setCurrentRetryCount(mRequest.getRetryStrategy().getRetries());
                }

            } catch (HttpRequest.HttpRequestException e) {
                error = "HttpRequestException, e = " + e.getMessage();
                code = dealException(e);
                // retry() advances the count first. With DefaultRetryStrategy, the first failure
                // waits 1000 ms and the second 1500 ms; on the third, retry() returns false and
                // the request falls through to the error report.
                if (mRequest.getRetryStrategy().retry()) {
                    LogUtil.e("HttpScheduler::executeRequest => url = " + mRequest.getUrl() + ", error =  " + error);
                    long delay = mRequest.getRetryStrategy().getCurrentRetryIntervalTime();
                    ThreadPoolScheduler.getInstance().runOnIOThread(this, delay);
                    return;
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                // Any other failure, including UnsatisfiedLinkError, is reported as -599 without a
                // retry.
                error = "OtherException, e = " + e.getMessage();
                code = -599;
                mRequest.getRetryStrategy().setCurrentRetryCount(mRequest.getRetryStrategy().getRetries());
            }

            LogUtil.e("HttpScheduler::executeRequest => url = " + mRequest.getUrl() + ", error =  " + error);

            // This cleanup mirrors the start of run, so neither map keeps the request after it has
            // failed.
            if (mRequest.isMergeRequest()) {
                M_MERGED_REQUESTS.remove(mRequest.mergeKey());
            }
            mCanceledRequests.remove(mRequest);
            mRequest.parseError(code, error);
        }
    }

}
