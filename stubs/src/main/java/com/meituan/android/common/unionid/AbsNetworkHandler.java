// Stand-in for the unionid SDK's transport hook: the app sends the unionid request with its own network stack.
package com.meituan.android.common.unionid;

import java.util.Map;

public abstract class AbsNetworkHandler {

    /**
     * Sends params ("unionid": the known id or "", "data": the device info JSON) and answers
     * through callback.success with the response text ("" when there is none).
     */
    public abstract void sendRequest(String url, Map<String, ? extends Object> params, INetworkCallback callback);

    public interface INetworkCallback {
        void success(String response);
    }
}
