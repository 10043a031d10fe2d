package com.dianping.merchant.t.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;

/**
 * Holder of one list row: inflates the row layout once, keeps it as the row view's tag and caches
 * the views looked up by id. The setters return the holder so calls can be chained.
 */
public class CommonViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** Reuses the holder of a recycled row, or inflates a new row when there is none. */
    public static CommonViewHolder getViewHolder(Context context, View convertView, ViewGroup parent,
                                                 int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof CommonViewHolder)) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** Shows the view, or removes it from the layout. */
    public CommonViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Sets the value of a bill detail row (ShanhuiBillDetailItem). */
    public CommonViewHolder setTextShanhui(int viewId, String text) {
        ShanhuiBillDetailItem item = getView(viewId);
        item.setValue(text);
        return this;
    }

    /** Sets the title of a bill detail row (ShanhuiBillDetailItem). */
    public CommonViewHolder setTextShanhuiTitle(int viewId, String title) {
        ShanhuiBillDetailItem item = getView(viewId);
        item.setTitle(title);
        return this;
    }
}
