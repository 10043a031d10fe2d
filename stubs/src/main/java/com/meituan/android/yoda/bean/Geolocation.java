// Verification SDK's "geolocation" JSON of the history-address step (outside code, written from its callers).
package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The places offered, how many to pick and the hint above them.
 */
public class Geolocation {
    public String hint;
    public int selectcnt;
    public List<Item> items;
}
