/*
 * Adapts one page of a grid of function entries. It shows at most eight items of a shared list,
 * starting at startIndex, in cells sized for four columns and two rows of the given area. Each
 * bind loads the icon, either the remote one with the default as placeholder or just the default
 * resource. It also shows or hides the "new" tag, sets the label and writes a view event to the
 * statistics channel.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.parrot.kit.R;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionAdapter extends BaseAdapter {

    private Context mContext;
    private int mEmotionLayoutWidth;
    private int mEmotionLayoutHeight;
    private int startIndex;
    private float mIvSize;
    private float mPerHeight;
    private float mPerWidth;
    private List<IFunction> functionItemList;

    /**
     * Example: an 800x400 area gives 200x200 cells, mIvSize = min(180, 180) = 180, and icons 120
     * px square. With a null list mPerHeight stays 0, so mIvSize is 0.
     */
    public FunctionAdapter(Context context, List<IFunction> functionItem, int emotionLayoutWidth, int emotionLayoutHeight, int startIndex) {
        mContext = context;
        this.functionItemList = functionItem;
        this.startIndex = startIndex;
        this.mEmotionLayoutWidth = emotionLayoutWidth;
        this.mEmotionLayoutHeight = emotionLayoutHeight;

        mPerWidth = mEmotionLayoutWidth * 1.0f / 4 ;
        if (functionItem != null) {
          mPerHeight = mEmotionLayoutHeight * 1.0f / 2 ;
        }


        float ivWidth = mPerWidth * 0.9f;
        float ivHeight = mPerHeight * 0.9f;
        mIvSize = Math.min(ivWidth, ivHeight);
    }

    @Override
    public int getCount() {
        // With 19 items this gives 8 for startIndex 0 or 8 and gives 3 for startIndex 16.
        return Math.min(functionItemList.size() - startIndex, 8);
    }

    @Override
    public Object getItem(int position) {
        // Adds startIndex so AdapterView.getItemAtPosition returns the item from the full list,
        // not from the start of it.
        return functionItemList.get(startIndex + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's absolute index in the full list.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionViewHolder viewHolder = null;
        // Inflation and sizing run only for a new cell. A recycled cell brings its holder back
        // through the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_function_parrot, null);
            viewHolder = new FunctionViewHolder();
            viewHolder.function_item = (LinearLayout) convertView.findViewById(R.id.function_item);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.function_image);
            viewHolder.mTage = (ImageView) convertView.findViewById(R.id.function_tag);
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.function_text);
            // With more than eight items the cell is made dip2px(14) pixels shorter than
            // mPerHeight; otherwise it takes the full row height.
            if (functionItemList != null && functionItemList.size() > 8) {
                viewHolder.function_item.getLayoutParams().height = (int) (mPerHeight - BellEmotionKit.dip2px(14f));
            } else {
                viewHolder.function_item.getLayoutParams().height = (int) (mPerHeight);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.mImageView.getLayoutParams();
            // Makes the icon square, two-thirds of mIvSize on each side.
            lp.height = (int) (mIvSize / 3 * 2);
            lp.width = (int) (mIvSize / 3 * 2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FunctionViewHolder) convertView.getTag();
        }
        int index = startIndex + position;
        // Guards against positions past the end of the list on the last, partly filled page.
        if (index < functionItemList.size()) {
            IFunction item = functionItemList.get(index);
            if (item != null) {
                // A non-null remote icon wins, and the default icon id serves as its placeholder.
                if (item.getRemoteIcon() != null) {
                    BellKit.getInstance().getImageLoader().loadImageWithPlaceholder(mContext, viewHolder.mImageView, item.getRemoteIcon(),item.getDefIconId());
                } else {
                    viewHolder.mImageView.setImageResource(item.getDefIconId());
                }
                // INVISIBLE keeps the tag's space in the layout, so cells with and without it line
                // up.
                if (item.isShowNew()) {
                    viewHolder.mTage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mTage.setVisibility(View.INVISIBLE);
                }
                viewHolder.mTextView.setText(item.getName());
             // Runs on every bind, rebinds of recycled cells included. Any exception is printed
             // and swallowed, so drawing the cell goes on.
             try {
                    Map<String, Object> val_lab = new HashMap<>();
                    val_lab.put("biz_id", item.getType());
                    String page_info_key = AppUtil.generatePageInfoKey(mContext);
                    Statistics.getChannel("cbg").writeModelView(
            page_info_key,
            "b_ooaq8yfy",
            val_lab,
            "c_klntexcw"
        );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return convertView;
    }

    /**
     * Caches the cell's child views; it is stored with setTag on the inflated cell.
     */
    class FunctionViewHolder {
        public LinearLayout function_item;
        public ImageView mImageView;
        public ImageView mTage;
        public TextView mTextView;

    }
}
