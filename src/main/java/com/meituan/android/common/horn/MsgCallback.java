package com.meituan.android.common.horn;

import java.util.Map;

/**
 * Told that a config type has news (from a push or from the poll alarm).
 */
public interface MsgCallback {
    void MsgArrives(int code, String msg, Map<String, String> extra);
}
