/*
 * Result of one download: response bytes plus error text.
 */
package com.dianping.picassoclient.network;

public class JsResponse {
    public byte[] result;
    public String error;
}
