/*
 * Holds one process-wide RawCall.Factory in a static field; the setter ignores null, so a factory
 * once set is never cleared.
 */
package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactory {
    private static RawCall.Factory sCallFactory;

    public static void setCallFactory(RawCall.Factory callFactory) {
        if (callFactory != null) {
            sCallFactory = callFactory;
        }
    }

    public static RawCall.Factory getInstance() {
        return sCallFactory;
    }
}
