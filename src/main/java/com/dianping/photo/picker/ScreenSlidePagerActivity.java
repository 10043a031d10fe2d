package com.dianping.photo.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dianping.base.app.NovaActivity;

/**
 * A full-screen pager of photos. Subclasses give the adapter ({@link #pagerAdapter()}); the page
 * shown first is the intent's "position" extra, or {@link #currentPage} as the subclass sets it.
 * It also keeps the one managed dialog a subclass shows.
 */
public abstract class ScreenSlidePagerActivity extends NovaActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected int currentPage;
    protected boolean isDestroyed;

    protected Dialog managedDialog;
    protected int managedDialogId;
    protected String dlgProgressTitle;

    protected abstract PagerAdapter pagerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitleBar();
        currentPage = getIntent().getIntExtra("position", 0);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The adapter is attached once the subclass has its data from onCreate.
        viewPager.setAdapter(pagerAdapter());
        viewPager.setCurrentItem(currentPageIndex());
    }

    public ViewPager viewPager() {
        return viewPager;
    }

    public int currentPageIndex() {
        return currentPage;
    }

    public void notifyDataSetChanged() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void dismissDialog() {
        if (managedDialog != null) {
            if (managedDialog.isShowing()) {
                managedDialog.dismiss();
            }
            managedDialog = null;
            managedDialogId = 0;
        }
    }

    public void dismissMyDialog() {
        dismissDialog();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        dismissDialog();
        super.onDestroy();
    }
}
