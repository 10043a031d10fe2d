package com.dianping.nvnetwork.tunnel;

import org.json.JSONObject;

/**
 * One answer from a tunnel, matched to its request by id. A status code of 0 or less is a tunnel
 * error.
 */
public class TunnelResponse {
    public String id;
    public int statusCode;
    public JSONObject headers;
    public byte[] body;
}
