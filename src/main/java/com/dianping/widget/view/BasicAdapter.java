package com.dianping.widget.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.widget.LoadingErrorView;

/**
 * List adapter with the rows every list shows: loading, empty and failed (with retry). The
 * sentinels LOADING, EMPTY and ERROR stand for those rows among the items.
 */
public abstract class BasicAdapter extends BaseAdapter {

    public static final Object LOADING = new Object();
    public static final Object EMPTY = new Object();
    public static final Object ERROR = new Object();

    private static final Object TAG_LOADING = new Object();
    private static final Object TAG_EMPTY = new Object();

    /**
     * A row with a spinner.
     */
    protected View getLoadingView(ViewGroup parent, View convertView) {
        if (convertView != null && convertView.getTag() == TAG_LOADING) {
            return convertView;
        }
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(parent.getContext()));
        layout.setTag(TAG_LOADING);
        return layout;
    }

    /**
     * A row with the message (defaultMsg when it is empty).
     */
    protected View getEmptyView(String msg, String defaultMsg, ViewGroup parent, View convertView) {
        TextView view;
        if (convertView instanceof TextView && convertView.getTag() == TAG_EMPTY) {
            view = (TextView) convertView;
        } else {
            view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(0xFF999999);
            int padding = (int) (24 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setTag(TAG_EMPTY);
        }
        view.setText(TextUtils.isEmpty(msg) ? defaultMsg : msg);
        return view;
    }

    /**
     * A row with the error message; a tap calls retry.
     */
    protected View getFailedView(String msg, LoadingErrorView.LoadRetry retry, ViewGroup parent, View convertView) {
        LoadingErrorView view = convertView instanceof LoadingErrorView
                ? (LoadingErrorView) convertView : new LoadingErrorView(parent.getContext());
        view.setErrorMessage(msg);
        view.setCallBack(retry);
        return view;
    }
}
