// Stand-in for the OneId SDK's dpid listener.
package com.meituan.android.common.unionid.oneid.cache;

public interface DpidCallback {
    void call(String dpid);
}
