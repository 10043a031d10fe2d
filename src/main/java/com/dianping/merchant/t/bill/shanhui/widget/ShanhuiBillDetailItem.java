/*
 * A LinearLayout row that inflates a title text and a value text. It sets their text and colours
 * from XML attributes. The attribute constructor does all the setup, and after that the setters
 * write straight to the two text views.
 */
package com.dianping.merchant.t.bill.shanhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;

/**
 * 闪惠帐单详情控件，包含标题和值
 */
public class ShanhuiBillDetailItem extends LinearLayout {

    protected TextView titleView;
    protected TextView valueView;

    public ShanhuiBillDetailItem(Context context) {
        super(context);
    }

    public ShanhuiBillDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);

        // If a colour attribute is missing, both colours fall back to the same grey. recycle
        // releases the TypedArray once every value has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShanhuiBillDetailItem);
        String title = array.getString(R.styleable.ShanhuiBillDetailItem_Title);
        String value = array.getString(R.styleable.ShanhuiBillDetailItem_Value);
        int color = array.getColor(R.styleable.ShanhuiBillDetailItem_Color, 0xFF878787);
        int title_corlor = array.getColor(R.styleable.ShanhuiBillDetailItem_Color_title, 0xFF878787);
        array.recycle();

        // The views can be found only after inflateLayout has added the layout as children of this
        // view.
        titleView = (TextView)findViewById(R.id.title);
        setTitle(title);
        setTitleCorlor(title_corlor);

        valueView = (TextView)findViewById(R.id.value);
        setValue(value);
        setValueViewColor(color);
    }

    /**
     * It is protected, so a subclass can inflate another layout. That layout must still provide
     * the title and value ids.
     */
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.shanhui_bill_detail_item, this);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setValueViewColor(int color){
        valueView.setTextColor(color);
    }

    public void setTitleCorlor(int color){
        titleView.setTextColor(color);
    }
}
