package com.meituan.epassport.track;

/**
 * The app's own analytics sink. When one is registered, StatUtil sends every sign-in event to it
 * instead of Statistics.
 */
public interface TrackAdapter {

    void click(String pageInfoKey, String bid, String cid);

    void view(String pageInfoKey, String bid, String cid);

    void pageStart(String pageInfoKey, String cid);

    void pageEnd(String pageInfoKey, String cid);
}
