package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * One call from a page: the method name, its arguments (raw text and parsed) and the id the
 * answer is sent back under.
 */
public class JsBean {
    public String url;
    public String method;
    public String args;
    public JSONObject argsJson;
    public String callbackId;
}
