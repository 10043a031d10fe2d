// Stand-in for the Shield component theme: the pull-to-refresh art and the page's side margins.
package com.dianping.shield.component.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class PageContainerThemePackage {

    /** Makes the pull-to-refresh header view. */
    public interface PageContainerViewResCreate {
        View createHeaderView(Context context, AttributeSet attrs);
    }

    private int leftMargin;
    private int rightMargin;
    private int[] dropDownArray;
    private int loadingResId = android.R.drawable.ic_popup_sync;
    private int loadingAnimId = android.R.anim.fade_in;
    private int loadingSuccessResId;
    private int loadingDefaultResId = android.R.drawable.ic_popup_sync;
    private PageContainerViewResCreate viewResCreate = new PageContainerViewResCreate() {
        @Override
        public View createHeaderView(Context context, AttributeSet attrs) {
            return new ProgressBar(context, attrs);
        }
    };

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /** Frames shown while pulling down; null shows the text hint instead. */
    public int[] getDropDownArray() {
        return dropDownArray;
    }

    public void setDropDownArray(int[] dropDownArray) {
        this.dropDownArray = dropDownArray;
    }

    public int getLoadingResId() {
        return loadingResId;
    }

    public int getLoadingAnimId() {
        return loadingAnimId;
    }

    /** Frame animation played after a successful refresh; 0 for none. */
    public int getLoadingSuccessResId() {
        return loadingSuccessResId;
    }

    public int getLoadingDefaultResId() {
        return loadingDefaultResId;
    }

    public PageContainerViewResCreate getPageContainerViewResCreate() {
        return viewResCreate;
    }

    public void setPageContainerViewResCreate(PageContainerViewResCreate viewResCreate) {
        this.viewResCreate = viewResCreate;
    }
}
