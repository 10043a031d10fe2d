// Stand-in for the chat kit's input panels: the "+" function panel.
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.parrot.kit.adapter.FunctionViewPageAdapter;
import com.dianping.parrot.kit.commons.FunctionManager;
import com.dianping.parrot.kit.widget.EFLayout;

/**
 * The "+" panel: the send functions of FunctionManager, 8 a page (4 x 2), with page dots.
 */
public class FunctionLayout extends EFLayout {

    private ViewPager mViewPager;

    public FunctionLayout(Context context) {
        this(context, null);
    }

    public FunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getLayoutHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.height > 0 ? params.height : getHeight();
    }

    @Override
    protected void initView() {
        removeAllViews();
        mViewPager = new ViewPager(mContext);
        addView(mViewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mLlPageNumber = new LinearLayout(mContext);
        mLlPageNumber.setGravity(Gravity.CENTER);
        addView(mLlPageNumber, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        notifyDataSetChanged();
        // Built while this panel is laid out (onSizeChanged), when a layout request is dropped:
        // ask again once this pass is over, so the pages get measured.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void initListener() {
        if (mViewPager == null) {
            return;
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurPage(position, mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0);
            }
        });
    }

    /**
     * Shows FunctionManager's current functions again.
     */
    public void notifyDataSetChanged() {
        if (mViewPager == null) {
            return;
        }
        int height = mMeasuredHeight > 0 ? mMeasuredHeight : getLayoutHeight();
        FunctionViewPageAdapter adapter = new FunctionViewPageAdapter(mMeasuredWidth, height,
                FunctionManager.getInstance().getFunctionItems());
        mViewPager.setAdapter(adapter);
        setCurPage(0, adapter.getCount());
    }
}
