package com.dianping.nvnetwork.tunnel;

import org.json.JSONObject;

/**
 * One request as the tunnels send it.
 */
public class TunnelRequest {
    public String id;
    public String method;
    public String url;
    public boolean zip;
    public JSONObject headers;
    public byte[] buffer;
    public boolean isNeedEncrypt;
}
