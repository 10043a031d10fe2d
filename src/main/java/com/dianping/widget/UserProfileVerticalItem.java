package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.widget.view.NovaLinearLayout;

/**
 * An entry of the row of shortcuts on the "mine" page: an icon from a url over its title and
 * sub title. The red dot of the entry is put on the icon (getReddotLayout).
 */
public class UserProfileVerticalItem extends NovaLinearLayout {

    private final DPNetworkImageView imageView;
    private final TextView titleView;
    private final TextView subTitleView;

    public UserProfileVerticalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (10 * density);
        setPadding(0, padding, 0, padding);
        imageView = new DPNetworkImageView(context);
        int size = (int) (28 * density);
        addView(imageView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextColor(0xFF999999);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        subTitleView.setVisibility(GONE);
        addView(subTitleView);
    }

    public void setItemImageView(String url) {
        imageView.setImage(url);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * An empty sub title hides it.
     */
    public void setSubTitle(CharSequence subTitle) {
        subTitleView.setText(subTitle);
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    public View getReddotLayout() {
        return imageView;
    }
}
