/*
 * Base pager adapter that reports an exposure for the page the pager settles on. onViewPagerIdle
 * stores the idle index, and the next setPrimaryItem call for that same position reports the page
 * and records it in an ExposeViewInfo. This happens only when a block id is set and the page
 * object is both a View and a GAViewDotter. The stored index is then cleared, so repeated calls do
 * not report again.
 */
package com.dianping.widget.view;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.judas.expose.ExposeViewInfo;
import com.dianping.judas.interfaces.GAViewDotter;

public abstract class NovaPagerAdapter extends PagerAdapter implements NovaViewPager.OnViewPagerIdleListener {
    private final int INVALID_POSITION = -1;

    public abstract int getSize();
    /**
     * Starts at 0, so the first page is reported without an idle event. It is set to -1 once a
     * page is reported.
     */
    private int mSelectedPosition = 0;
    private String mExposeBlockId = null;
    private ExposeViewInfo mCurExposeViewInfo;

    protected void setExposeBlockId(String exposeBlockId) {
        this.mExposeBlockId = exposeBlockId;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (!TextUtils.isEmpty(mExposeBlockId) && object instanceof GAViewDotter && object instanceof View
                && mSelectedPosition == position) {
            // position % getSize() maps large positions back into range: position 7 with size 5
            // gives index 2.
            GAHelper.instance().showExposedViewImmediately(mExposeBlockId, (View)object, position % getSize());
            mCurExposeViewInfo = new ExposeViewInfo();
            mCurExposeViewInfo.setExposeView((View) object);
            mCurExposeViewInfo.setIndex(mSelectedPosition);
            mCurExposeViewInfo.setFromPos(mSelectedPosition);
            mCurExposeViewInfo.setToPos(mSelectedPosition);
            mSelectedPosition = INVALID_POSITION;
        }
    }

    @Override
    public void onViewPagerIdle(int curIndex) {
        mSelectedPosition = curIndex;
    }

    public ExposeViewInfo getCurExposeView() {
        return mCurExposeViewInfo;
    }
}
