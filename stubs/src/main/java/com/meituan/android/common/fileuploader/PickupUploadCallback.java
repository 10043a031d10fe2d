// Stand-in for the file uploader SDK's callback (the uploader itself is absent, so pickup files are never uploaded).
package com.meituan.android.common.fileuploader;

import java.net.URL;

public interface PickupUploadCallback {

    void onSuccess(URL url);

    void onFailed(Throwable throwable);
}
