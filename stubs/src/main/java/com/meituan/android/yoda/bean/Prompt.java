// Verification SDK's "prompt" JSON of a verification step (outside code, written from its callers).
package com.meituan.android.yoda.bean;

/**
 * What a step shows the user: masked name or mobile, the payment to name, the places to pick.
 */
public class Prompt {
    public String name;
    public String message;
    public String mobile;
    public String paytype;
    public String paydate;
    public String payno;
    public int remaincount;
    public Geolocation geolocation;
}
