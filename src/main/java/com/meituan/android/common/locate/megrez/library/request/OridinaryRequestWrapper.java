/*
 * Runs the real request and timed reporting for the whole time between start and stop, with no GPS
 * condition.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;

public class OridinaryRequestWrapper extends BaseRequestWrapper {

    public OridinaryRequestWrapper(MegrezRequestController controller, final RequestListener listener, RequestConfig config) {
        super(controller, listener, config);
    }

    @Override
    protected void onError(int errorCode) {
        // Calls the base stop, so the started flag is cleared and a later start runs again.
        stop();
    }

    @Override
    public void onStart() {
        startRealMegrezRequest();
        startReportOut();
    }

    @Override
    public void onStop() {
        stopRealMegrezRequest();
        stopReportOut();
    }

}
