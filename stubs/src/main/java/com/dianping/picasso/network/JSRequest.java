// Stand-in for the Picasso network layer's script request: url, method and headers.
package com.dianping.picasso.network;

import java.util.HashMap;

public class JSRequest {

    public String url;
    public String method = "GET";
    public HashMap<String, String> headers = new HashMap<>();
}
