// Stand-in for the Picasso network layer's script response: the body bytes or the error.
package com.dianping.picasso.network;

public class JSResponse {

    public byte[] result;
    public String error;
}
