// Stand-in for the wheel picker library's (android-wheel) text adapter: the texts of a wheel's items.
package com.dianping.base.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    private int textSize = 18;
    private final int itemResource;
    private final int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    /**
     * Items are made from the layout itemResource, their text put in its text view
     * itemTextResource (0: the layout's root).
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text of an item, as the wheel shows it. */
    public CharSequence getDisplayText(int index) {
        return getItemText(index);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * The view of an item: a text view of its text, styled by configureTextView.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (itemResource == 0) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            view.setText(getItemText(index));
            configureTextView(view, index);
            return view;
        }
        View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        View text = itemTextResource == 0 ? item : item.findViewById(itemTextResource);
        if (text instanceof TextView) {
            ((TextView) text).setText(getItemText(index));
            configureTextView((TextView) text, index);
        }
        return item;
    }

    /**
     * Styles the text view of an item.
     */
    protected void configureTextView(TextView view, int index) {
        view.setTextSize(textSize);
    }
}
