/*
 * Feeds a popup list of text items, each of which can show a selected mark. ItemModel holds a text
 * and a selected flag. transform builds models from plain strings, and getView binds them to
 * recycled rows through a ViewHolder. setData replaces the backing list only when its texts differ
 * in order or length, so selection flags on the shown models survive a refresh with equal content.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PopupListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Can be null, in which case the adapter reports zero rows.
     */
    private List<ItemModel> mData;
    @LayoutRes
    private int layoutId;

    public PopupListAdapter(Context context, List<ItemModel> data) {
        this(context, data, R.layout.biz_popup_list_item);
    }

    public PopupListAdapter(Context context, List<ItemModel> data, @LayoutRes int layoutId) {
        mContext = context;
        mData = data;
        this.layoutId = layoutId;
    }

    public void setData(List<ItemModel> data) {
        // A list with the same texts keeps the shown one, so the user's selection stays.
        if (data != null && !sameTexts(data, mData)) {
            mData = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Compares texts pairwise by index, and a null shown list never counts as equal. For example,
     * ["a","b"] against shown ["a","b"] is true, while ["b","a"] is false.
     */
    private static boolean sameTexts(List<ItemModel> data, List<ItemModel> shown) {
        if (shown == null || data.size() != shown.size()) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            if (!TextUtils.equals(data.get(i).getText(), shown.get(i).getText())) {
                return false;
            }
        }
        return true;
    }

    public List<ItemModel> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData == null ? null : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
            holder.mTextUser = (TextView) view.findViewById(R.id.biz_list_item_country_tv);
            holder.mIvSelected = (ImageView) view.findViewById(R.id.biz_list_item_selected_iv);
            holder.mIvSelected.setBackgroundResource(BizThemeManager.THEME.getPopupMenuSelectedIcon());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ItemModel item = mData.get(position);
        holder.mTextUser.setText(item.getText());
        // GONE rather than INVISIBLE, so unselected rows take no space for the mark.
        holder.mIvSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Returns null, not an empty list, for null or empty input. With isFirstChecked, ["a","b"]
     * gives a selected and b unselected. Without it, every item keeps the default false.
     */
    public static List<ItemModel> transform(List<String> data, boolean isFirstChecked) {
        List<ItemModel> result = null;
        if (data != null && data.size() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ItemModel item = new ItemModel();
                item.setText(data.get(i));
                if (isFirstChecked) {
                    item.setSelected(i == 0);
                }
                result.add(item);
            }
        }
        return result;
    }

    static class ViewHolder {
        TextView mTextUser;
        ImageView mIvSelected;
    }

    public static class ItemModel {
        private String text;
        private boolean selected;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }


    }
}
