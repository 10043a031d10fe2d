/*
 * Adds a dropdown list to the clearable input field. Tapping the right compound drawable opens a
 * popup list run by PopupListWindowManager, and choosing an item writes its text into the field
 * and forwards it to ItemClickListener. The drawable flips between up and down arrows as the popup
 * shows and dismisses. All of this depends on finding a FragmentActivity from the view during
 * construction. The list field is passed to the manager and replaced by attachDataSource.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter.ItemModel;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager.PopWindowListener;

import java.util.ArrayList;
import java.util.List;

public class PopWindowInputText extends InputClearText{

    protected PopupListWindowManager popupListWindowManager;
    protected List<ItemModel> list;
    protected ItemClickListener itemClickListener;

    public PopWindowInputText(Context context) {
        super(context);
        init();
    }

    public PopWindowInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopWindowInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs after BasicInputText.init, so the right drawable already exists. Without an
     * activity, the manager stays null and no listener is wired. attachDataSource then ignores
     * any data.
     */
    protected void init() {
        FragmentActivity activity = ViewUtils.getActivityFromView(this);
        if (activity != null) {
            popupListWindowManager = new PopupListWindowManager(activity);
            popupListWindowManager.setPopWindowListener(new PopWindowListener() {
                @Override
                public void onShowing() {
                    // Swaps the right drawable to the up arrow while the popup is open; onDismiss
                    // restores the down arrow.
                    setToggleDrawable(getResources().getDrawable(R.drawable.biz_ic_arrow_up));
                }
                @Override
                public void onItemClick(ItemModel itemModel) {
                    if (itemModel != null){
                        // The chosen text goes into the field first, then the same string goes to
                        // the listener, if one is set.
                        setText(itemModel.getText());
                        if (itemClickListener != null){
                            itemClickListener.onItemClick(itemModel.getText());
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    setToggleDrawable(getResources().getDrawable(R.drawable.biz_ic_arrow_down));
                }
            });

            // Guarantees a non-null list before it is handed to the manager.
            if (list == null){
                list = new ArrayList<>();
            }

            initPopWindowLayout();
            initRightDrawableListener();
        }
    }

    /**
     * Protected hook for subclasses to lay out the popup differently; it runs only when a manager
     * exists.
     */
    protected void initPopWindowLayout() {
        popupListWindowManager.initDefaultPopListWindow(this,list);
    }

    public void attachDataSource(List<String> datas) {
        // Null or empty data, or a missing manager, is ignored, and the previous list stays in place.
        if (popupListWindowManager != null && datas != null && !datas.isEmpty()) {
            list = PopupListAdapter.transform(datas,false);
            popupListWindowManager.updatePopListData(list);
        }
    }

    /**
     * 初始化右边{@link InputClearText#setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen)}
     */
    protected void initRightDrawableListener(){
        // A tap on the right drawable runs the subclass hook first, then tries to show the list.
        setOnRightCompoundDrawableListen(view -> {
            preShowDropDown();
            showDropDownInternal();
        });
    }

    /**
     * 在showDropDownInternal前调用，执行预操作
     */
    protected void preShowDropDown() {

    }

    /**
     * 内置显示,即点击右边{@link InputClearText#setOnRightCompoundDrawableListen(OnRightCompoundDrawableListen)}
     */
    protected void showDropDownInternal(){
        // The tap path also requires focus; showDropDownExternal below drops that check for
        // callers opening the list from elsewhere.
        if (isDrawableVisibility() && hasFocus() && !isListEmpty()){
            popupListWindowManager.showListPopupWindow();
        }
    }

    protected void showDropDownExternal(){
        if (isDrawableVisibility() && !isListEmpty()){
            popupListWindowManager.showListPopupWindow();
        }
    }

    /**
     * True before any data has been attached as well as for an empty list.
     */
    protected boolean isListEmpty(){
        return list == null || list.isEmpty();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener{
        void onItemClick(String data);
    }
}
