/*
 * Supplies a MerchantLazyViewPager as the view for the scroll page wrapper that PicassoBaseUtil
 * registers under key 100.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.base.picasso.ScrollPageViewWrapper;
import com.dianping.picassocommonmodules.widget.LazyViewPager;

public class PicassoViewPagerWrapper extends ScrollPageViewWrapper
{
    @Override
    public LazyViewPager createView(Context context)
    {
        return new MerchantLazyViewPager(context);
    }
}
