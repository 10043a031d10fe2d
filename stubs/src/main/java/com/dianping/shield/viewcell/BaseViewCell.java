// Stand-in for the Shield framework's base cell: a SectionCellInterface that knows its context, with
// the optional parts of a cell (section headers and footers, section links, loading states, row
// clicks) off by default.
package com.dianping.shield.viewcell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ItemClickInterface;
import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionCellInterface;

public abstract class BaseViewCell implements SectionCellInterface {

    protected Context mContext;

    public BaseViewCell(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean hasHeaderForSection(int section) {
        return false;
    }

    public boolean hasFooterForSection(int section) {
        return false;
    }

    public int getHeaderViewTypeCount() {
        return 0;
    }

    public int getFooterViewTypeCount() {
        return 0;
    }

    public int getHeaderViewType(int section) {
        return 0;
    }

    public int getFooterViewType(int section) {
        return 0;
    }

    public View onCreateHeaderView(ViewGroup parent, int viewType) {
        return null;
    }

    public View onCreateFooterView(ViewGroup parent, int viewType) {
        return null;
    }

    public void updateHeaderView(View view, int section, ViewGroup parent) {
    }

    public void updateFooterView(View view, int section, ViewGroup parent) {
    }

    /** Gap above the section in dp; negative for the default. */
    public float getSectionHeaderHeight(int section) {
        return -1;
    }

    /** Gap below the section in dp; negative for the default. */
    public float getSectionFooterHeight(int section) {
        return -1;
    }

    public LinkType.Previous linkPrevious(int section) {
        return LinkType.Previous.DEFAULT;
    }

    public LinkType.Next linkNext(int section) {
        return LinkType.Next.DEFAULT;
    }

    public CellStatus.LoadingStatus loadingStatus() {
        return CellStatus.LoadingStatus.DONE;
    }

    public CellStatus.LoadingMoreStatus loadingMoreStatus() {
        return CellStatus.LoadingMoreStatus.DONE;
    }

    public View emptyView() {
        return null;
    }

    public View.OnClickListener loadingRetryListener() {
        return null;
    }

    public View.OnClickListener loadingMoreRetryListener() {
        return null;
    }

    /** Called when the load-more row is shown in a state. */
    public void onBindView(CellStatus.LoadingMoreStatus loadingMoreStatus) {
    }

    public ItemClickInterface.OnItemClickListener getOnItemClickListener() {
        return null;
    }
}
