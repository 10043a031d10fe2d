// Stand-in for the Picasso network layer's downloader contract: the app supplies one to fetch scripts
// over its own HTTP stack.
package com.dianping.picasso.network;

public interface DownloadInterface {

    void download(JSRequest request, DownloadCallback callback);

    void cancel(JSRequest request);
}
