/*
 * Owns a ListPopupWindow backed by a PopupListAdapter and reports its events to a
 * PopWindowListener. The listener must be set, then initSelf or initDefaultPopListWindow must
 * build the adapter and window, before show or update calls do anything useful. Showing subscribes
 * to item clicks. A click moves the selection to the clicked item, informs the listener, refreshes
 * the rows and closes the popup. The dismiss callback forwards every close to the listener.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.meituan.epassport.utils.AccountUtils;

import java.util.List;

import rx.functions.Action1;

public class PopupListWindowManager {

    private PopWindowListener mPopWindowListener;
    private PopupListAdapter mPopupListAdapter;
    private ListPopupWindow mListPopupWindow;
    private FragmentActivity mContext;

    public void setPopWindowListener(PopWindowListener popWindowListener) {
        mPopWindowListener = popWindowListener;
    }

    public PopupListWindowManager(FragmentActivity context) {
        mContext = context;
    }

    public void initDefaultPopListWindow(View anchorView, List<PopupListAdapter.ItemModel> data) {
        initSelf(anchorView, data, 0);
    }

    /**
     * Throws if the listener is missing, because the dismiss and click callbacks call it without
     * checks. A layoutId of 0 selects the adapter's default row layout.
     */
    public void initSelf(View anchorView, List<PopupListAdapter.ItemModel> data, @LayoutRes int layoutId) {
        if (mPopWindowListener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }
        if (layoutId == 0) {
            mPopupListAdapter = new PopupListAdapter(mContext, data);
        } else {
            mPopupListAdapter = new PopupListAdapter(mContext, data, layoutId);
        }

        mListPopupWindow = new ListPopupWindow(mContext);
        // The popup is modal so outside taps close it. The transparent background leaves the row
        // layout to draw the visible look.
        mListPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        mListPopupWindow.setAdapter(mPopupListAdapter);
        mListPopupWindow.setAnchorView(anchorView);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindowListener.onDismiss();
            }
        });

    }

    public void showListPopupWindow() {
        showListPopupWindow(false);
    }

    /**
     * While the soft keyboard is open, this call only hides the keyboard and does not show the
     * popup, so a caller must call again to open it. Before initSelf, or while the popup is
     * already showing, it does nothing.
     */
    public void showListPopupWindow(final boolean cancelSelected) {
        if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {

            if (AccountUtils.isSoftKeyboardShown(mContext)) {
                AccountUtils.hideSoftInput(mListPopupWindow.getAnchorView());
            } else {
                mListPopupWindow.show();
                mPopWindowListener.onShowing();
                ListView listView = mListPopupWindow.getListView();
                if (listView == null) return;
                // Subscribes on each successful show.
                RxAdapterView.itemClicks(listView).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        List<PopupListAdapter.ItemModel> modelList = mPopupListAdapter.getData();
                        // Clears only the first selected item found, which matches the
                        // single-selection state that this handler keeps.
                        for (PopupListAdapter.ItemModel list : modelList) {
                            if (list.isSelected()) {
                                list.setSelected(false);
                                break;
                            }
                        }
                        PopupListAdapter.ItemModel item = (PopupListAdapter.ItemModel) mPopupListAdapter.getItem(position);
                        // With cancelSelected true, the clicked item ends up unselected too, so no
                        // item is left marked. The listener still receives that item.
                        item.setSelected(!cancelSelected);
                        mPopWindowListener.onItemClick(item);
                        mPopupListAdapter.notifyDataSetChanged();
                        mListPopupWindow.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Requires initSelf to have run, since the adapter is created there. A list with the same
     * texts is ignored by setData.
     */
    public void updatePopListData(List<PopupListAdapter.ItemModel> datas) {
        mPopupListAdapter.setData(datas);
    }

    public void dismissPopupWindow() {
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mListPopupWindow.dismiss();
        }
    }

    public interface PopWindowListener {
        void onItemClick(PopupListAdapter.ItemModel item);

        void onShowing();

        void onDismiss();
    }
}
