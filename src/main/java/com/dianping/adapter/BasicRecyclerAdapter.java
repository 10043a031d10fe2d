/*
 * Supplies a RecyclerView adapter base with shared status codes, sentinel tag objects and factory
 * methods that inflate the loading, failure and empty rows, plus holder classes that wrap such
 * rows. The sentinel objects are compared by reference and set as view tags, so a view can later
 * be recognised by what it shows; getEmptyView relies on this to reuse a convertView already
 * tagged EMPTY. Subclasses decide which kind of row each position gets and build the holders
 * around the inflated views.
 */
package com.dianping.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.lib.R;
import com.dianping.widget.LoadingErrorView;

/**
 * 通用滑动加载Adapter基类
 */
public abstract class BasicRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes are offsets from STATUS_LOADING, so STATUS_ERROR is 0x102 and STATUS_SUCCESS is 0x106.
     */
    public static final int STATUS_LOADING = 0x100;
    public static final int STATUS_ERROR = STATUS_LOADING + 0x002;
    public static final int STATUS_HEAD = STATUS_LOADING + 0x003;
    public static final int STATUS_FOOT = STATUS_LOADING + 0x004;
    public static final int STATUS_EMPTY = STATUS_LOADING + 0x005;
    public static final int STATUS_SUCCESS = STATUS_LOADING + 0x006;
    /**
     * Each sentinel is a distinct new Object, so identity checks (==) against a tag or item can
     * never match a real data item.
     */
    public static final Object LOADING = new Object();
    public static final Object ERROR = new Object();
    public static final Object HEAD = new Object();
    public static final Object FOOT = new Object();
    public static final Object EMPTY = new Object();

    /**
     * The view is inflated with attachToRoot false so the caller decides where it is attached, and
     * it is tagged LOADING so it can be identified later.
     */
    protected View getLoadingView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.loading_item, parent, false);
        v.setTag(LOADING);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    protected View getFailedView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.error_item, parent, false);
        v.setBackgroundColor(Color.WHITE);
        v.setTag(ERROR);
        return v;
    }

    /**
     * Reuses convertView only when its tag is EMPTY; otherwise inflates a new row. emptyMsg wins
     * over defMsg; if both are empty, the text is left unchanged, so a reused view keeps its
     * previous message. Both strings are parsed as HTML.
     */
    protected TextView getEmptyView(final String emptyMsg, final String defMsg, final ViewGroup parent, final View convertView) {
        TextView emptyTV = null;
        if (convertView != null && convertView.getTag() == EMPTY) {
            emptyTV = (TextView) convertView;
        }

        if (emptyTV == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            emptyTV = (TextView) inflater.inflate(R.layout.simple_list_item_18, parent, false);
            emptyTV.setTag(EMPTY);
            Drawable d = parent.getResources().getDrawable(R.drawable.empty_page_nothing);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            emptyTV.setCompoundDrawablePadding(8);
            emptyTV.setCompoundDrawables(d, null, null, null);
            // Makes links in the HTML message clickable.
            emptyTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (TextUtils.isEmpty(emptyMsg)) {
            if (!TextUtils.isEmpty(defMsg)) {
                emptyTV.setText(Html.fromHtml(defMsg));
            }
        } else {
            emptyTV.setText(Html.fromHtml(emptyMsg));
        }
        return emptyTV;

    }

    /**
     * The constructor calls init, so an override of init runs before a subclass constructor body
     * and sees that subclass's own fields still unassigned.
     */
    public class BasicHolder extends RecyclerView.ViewHolder {
        public View view;

        public BasicHolder(View itemView) {
            super(itemView);
            view = itemView;
            init(view);
        }

        public void init(View view) {

        }

    }

    public class FailHolder extends BasicHolder {
        public LoadingErrorView errorView;
        public TextView text;

        public FailHolder(View view) {
            super(view);
            // The whole row must be a LoadingErrorView or this cast throws; text is null if the
            // row has no android.R.id.text1 child.
            errorView = (LoadingErrorView) view;
            text = (TextView) view.findViewById(android.R.id.text1);
        }
    }

    public class EmptyViewHolder extends BasicHolder {
        public View emptyView;

        public EmptyViewHolder(View view) {
            super(view);
            emptyView = view;

        }

    }
}
