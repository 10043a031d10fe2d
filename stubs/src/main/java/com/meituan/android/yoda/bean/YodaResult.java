// Verification SDK's JSON answer (outside code, written from its callers): {"status": 1, "data": {...}, "error": {...}}.
package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.retrofit.Error;

import java.util.Map;

/**
 * status 1 means success; data then holds the answer's fields, otherwise error says why.
 */
public class YodaResult {
    public int status;
    public Map<String, Object> data;
    public Error error;
}
