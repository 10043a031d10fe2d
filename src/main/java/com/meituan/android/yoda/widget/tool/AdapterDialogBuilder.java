/*
 * Assembles an AlertDialog whose whole content is one vertical LinearLayout created in the
 * constructor. setTitle inserts a title view at index 0, setItems inserts a RecyclerView list
 * after the title if one exists, and each setNegativeButton appends a right-aligned button at the
 * end. build then hands that layout to the wrapped AlertDialog.Builder as its custom view and
 * creates the dialog, so every setter must run before build. List rows come from the nested
 * adapter, which reports the tapped row's index to a DialogInterface.OnClickListener and passes
 * null as the dialog argument.
 */
package com.meituan.android.yoda.widget.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;

/**
 * use RecycleView to build simple AlertDialog
 * 把AlertDialog的内容区域分成了{@link #mTitleTextView}区域和列表区域；
 * 按钮区域没有使用AlertDialog提供的按钮，而是自己添加的
 * 所以这个Builder基本还是在使用原子方法，组装标题、列表和按钮成为一个AlertDialog;与AlertDialog.Build的功能还是有不少区别的
 *
 * <b>尤其注意这个Builder非AlertDialog.Builder的实现，他不能直接继承AlertDialog.Builder</b>
 *
 */
public final class AdapterDialogBuilder {

    private static final int TEXTVIEW_ITEM_SIZE = 16;

    /**
     * Adding 0.5 before the int cast rounds the pixel value to the nearest whole pixel instead of
     * truncating it, e.g. 52.5 px becomes 53 rather than 52; the other padding constants use the
     * same rounding.
     */
    private static final int COMMON_PADDING = (int) (Utils.dp2px(20) + .5);

    private static final int TEXTVIEW_TITLE_COLOR = Color.parseColor("#333333");

    private static final int TEXTVIEW_ITEM_COLOR = Color.parseColor("#717171");

    private static final int TEXTVIEW_ITEM_PADDING_LEFT_RIGHT = (int) (Utils.dp2px(20) + .5);

    private static final int TEXTVIEW_ITEM_PADDING_TOP_BOTTOM = (int) (Utils.dp2px(12) + .5);

    private AlertDialog.Builder mAlertDialogBuilder;

    /**
     * The layout exists from construction, so the setters can add views to it in any order.
     * Cancelable true lets the back key close the dialog.
     */
    private AdapterDialogBuilder(Activity activity) {
        // AlertDialog.Builder 不提供setMessage的话默认内容区域为空，但是不影响内重写Dialog内容区域；重写后按照背景扩展大小
        mAlertDialogBuilder = new AlertDialog.Builder(activity)
                .setCancelable(true);
        mLinearLayout = new LinearLayout(activity);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mContext = activity;
    }

    /**
     * 创建一个新的Builder
     *
     * @param activity 对话框所属的Activity
     * @return 新的Builder
     */
    public static AdapterDialogBuilder newInstance(Activity activity) {
        return new AdapterDialogBuilder(activity);
    }

    /**
     * Every call adds a fresh view at index 0 and repoints mTitleTextView to it; setItems reads
     * that field to decide where the list goes.
     */
    public AdapterDialogBuilder setTitle(String title) {
        mTitleTextView = new AppCompatTextView(mContext);
        mTitleTextView.setPadding(COMMON_PADDING, COMMON_PADDING, COMMON_PADDING, COMMON_PADDING);
        mTitleTextView.setText(title);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        mTitleTextView.setTextColor(TEXTVIEW_TITLE_COLOR);
        mLinearLayout.addView(mTitleTextView, 0);

        return this;
    }

    /**
     * A null or empty array adds nothing and just returns the builder.
     */
    public AdapterDialogBuilder setItems(String[] items, DialogInterface.OnClickListener onClickListener) {
        if (items != null && items.length > 0) {
            RecyclerView mRecycleView = new RecyclerView(mContext);
            mRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecycleView.setAdapter(new DialogListAdapter(mContext, items, onClickListener));
            // 设置分割线
            mRecycleView.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), Utils.dp2px(0.3f)));
            // 设置item动画
            mRecycleView.setItemAnimator(new DefaultItemAnimator());

            LinearLayout.LayoutParams mRecycleViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 有标题时列表放在标题之后
            mLinearLayout.addView(mRecycleView, mTitleTextView != null ? 1 : 0, mRecycleViewLayoutParams);
        }
        return this;
    }

    /**
     * 在Dialog底部添加一个按钮
     *
     * @param content  按钮文字
     * @param listener 按钮的点击回调
     * @return Builder本身
     */
    public AdapterDialogBuilder setNegativeButton(String content, View.OnClickListener listener) {
        // With a null root the inflated layout's own layout params are not applied, so the
        // explicit LayoutParams below supply the size and gravity.
        TextView mButton = (TextView) LayoutInflater.from(mContext).inflate(R.layout.yoda_button_effective_other_confirm,
                null, false);
        mButton.setText(content);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mButton.setTextColor(UIConfigEntrance.get().getTextColor());
        mButton.setPadding(COMMON_PADDING, COMMON_PADDING, COMMON_PADDING, COMMON_PADDING);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In a vertical LinearLayout only the horizontal part of the gravity has effect, so the
        // button sits against the right edge.
        buttonLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        mButton.setClickable(true);
        mButton.setOnClickListener(listener);
        // 添加到末尾
        mLinearLayout.addView(mButton, -1, buttonLayoutParams);

        return this;
    }

    /**
     * Only creates the dialog; the caller still has to show it.
     */
    public AlertDialog build() {
        mAlertDialogBuilder.setView(mLinearLayout);
        return mAlertDialogBuilder.create();
    }

    private static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ViewHolder(TextView textView) {
            super(textView);
            mTextView = textView;
        }
    }

    /**
     * Maps each string in the array to one single-line row, using the row position as the index
     * passed to the click listener.
     */
    static final class DialogListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private String[] itemData;

        private Context mContext;

        private DialogInterface.OnClickListener mOnClickListener;

        DialogListAdapter(Context context, String[] data, DialogInterface.OnClickListener l) {
            mContext = context;
            itemData = data;
            mOnClickListener = l;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching lets RecyclerView supply suitable
            // layout params for the row.
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.yoda_button_effective_other_confirm,
                    parent, false);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setPadding(COMMON_PADDING, 0, COMMON_PADDING, 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXTVIEW_ITEM_SIZE);
            textView.setTextColor(TEXTVIEW_ITEM_COLOR);
            textView.setPadding(TEXTVIEW_ITEM_PADDING_LEFT_RIGHT, TEXTVIEW_ITEM_PADDING_TOP_BOTTOM,
                    TEXTVIEW_ITEM_PADDING_LEFT_RIGHT, TEXTVIEW_ITEM_PADDING_TOP_BOTTOM);
            return new ViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.mTextView.setText(itemData[position]);
            // 强制textView的宽度为match_parent, 保持每个TEXTVIEW的一致性
            ViewGroup.LayoutParams layoutParams = holder.mTextView.getLayoutParams();
            // Rows without params get new match_parent/wrap_content ones; otherwise only the width
            // is overridden, and the existing height is kept.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            holder.mTextView.setLayoutParams(layoutParams);
            // The position is captured at bind time and handed to the listener with a null dialog,
            // so the listener must not use its first argument. If no listener was given, taps do
            // nothing.
            holder.mTextView.setOnClickListener(v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(null, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // itemData is never null here, because setItems only builds the adapter for a
            // non-null, non-empty array.
            return itemData.length;
        }
    }

    private LinearLayout mLinearLayout;

    private TextView mTitleTextView;

    private Context mContext;
}
