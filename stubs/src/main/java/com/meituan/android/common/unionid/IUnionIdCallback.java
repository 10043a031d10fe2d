// Stand-in for the unionid SDK's callback: told the unionid once it is known.
package com.meituan.android.common.unionid;

public interface IUnionIdCallback {
    void onCall(String unionId);
}
