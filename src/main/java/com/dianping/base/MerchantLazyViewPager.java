package com.dianping.base;

import android.content.Context;

import com.dianping.picassocommonmodules.widget.LazyViewPager;

/**
 * The paging view of the Picasso pages of the app (view type 100).
 */
public class MerchantLazyViewPager extends LazyViewPager {

    public MerchantLazyViewPager(Context context) {
        super(context);
    }
}
