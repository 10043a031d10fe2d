package com.sankuai.meituan.android.knb.listener;

/**
 * Adds the app's parameters to a URL before it loads.
 */
public interface OnAnalyzeParamsListener {
    String appendAnalyzeParams(String url);
}
