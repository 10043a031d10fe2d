// Stand-in for the Picasso network layer's download callback.
package com.dianping.picasso.network;

public interface DownloadCallback {

    void onFinished(JSRequest request, JSResponse response);

    void onFailed(JSRequest request, JSResponse response);

    void onCanceled(JSRequest request);
}
