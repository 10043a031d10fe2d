/*
 * Loads a list of previously bought items from the server and has the user tick exactly as many as
 * the server asks for, then submits the chosen deal ids for verification. onViewCreated sets up
 * the views and the bitmap cache, then posts info(). On success, initData and translateList fill
 * mPurchaseddeal, set the adapter's limit and clear any selection. Each tap in the adapter reports
 * its checked ids to mCheckBoxChangedListener, which enables the verify button only at the exact
 * count; verify() sends those ids and passes the outcome on to mFragmentSwitchListener.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.tool.YodaRecycleViewItemDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 历史购买
 */
public class HistoryBoughtFragment extends BaseFragment {

    /**
     * Holds the same mPurchaseddeal instance, so clearing and refilling that list and then
     * notifying the adapter is how rows get refreshed.
     */
    private AddressRecycleViewAdapter mAdapter;

    private TextView mBoughtTipTextView = null;
    private View mRefreshDataView;
    private View mRefreshImageView;
    private BaseButton mVerifyBtn = null;
    /**
     * Copy of the last selection whose size equalled mCorrectAnswerNumber; verify() reads it. It
     * is not emptied when the count drops, so the disabled button is what keeps an outdated
     * selection from being sent.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    private RecyclerView mRecyclerView;

    /**
     * Shared with the adapter by reference; it must be changed in place and never reassigned.
     */
    private List<ItemBean> mPurchaseddeal = new ArrayList<>();
    private View mChooseOtherTypeView;
    /**
     * Parsed from "selectcnt"; stays 0 until the first successful info().
     */
    private int mCorrectAnswerNumber = 0;

    /**
     * Kept so the dialog's buttons can dismiss the instance that is currently shown.
     */
    private DialogFragment mInfoErrorDialogFragment = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Paired with BitmapUtil.resetBitMapCache() in recycle().
        BitmapUtil.initBitMapCache();

        // The first request is posted rather than run inline, and initView has already set up
        // every view it touches.
        post(this::info);
    }

    private void initView(View parent) {
        // 提示语
        mBoughtTipTextView = (TextView) parent.findViewById(R.id.yoda_address_tip);

        // 刷新button
        mRefreshDataView = parent.findViewById(R.id.yoda_historyaddress_refresh);
        mRefreshImageView = mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);
        // info() spins this drawable through enableRefreshViews, and recycle() hands it to
        // IFinalizer.
        mRefreshImageView.setBackground(new HalfCircleDrawable().color(UIConfigEntrance.get().getPrimaryColor()));
        // 替换文字颜色
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            ((TextView) parent.findViewById(R.id.yoda_historyaddress_refresh_textView))
                    .setTextColor(UIConfigEntrance.get().getTextColor());
        }
        // A single listener serves both refresh and verify and tells them apart by view id.
        mRefreshDataView.setOnClickListener(mOnClickListener);

        // 提交button
        mVerifyBtn = (BaseButton) parent.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        viewBindData(mVerifyBtn, "b_2zo66yoa");

        // RecyclerView
        mRecyclerView = (RecyclerView) parent.findViewById(R.id.yoda_address_recyclerView);
        // The 0.5dp divider is counted twice per item in resizeRecycleViewHeight.
        mRecyclerView.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), Utils.dp2px(.5f)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new AddressRecycleViewAdapter(mPurchaseddeal, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);

        // 选择其他身份
        mChooseOtherTypeView = processChooseOtherTypeView(parent, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * Disables refresh and starts the icon spinning so the user cannot fire overlapping requests;
     * the callbacks below turn it back on.
     */
    final void info() {
        // 接口调用成功后才让用户继续操作
        enableRefreshViews(false);

        info(null, new IRequestListener<YodaResult>() {

            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                if (result.data != null) {
                    try {
                        // Expects data.prompt to be a map whose "purchaseddeal" entry initData
                        // parses; a failed cast or missing key is logged together with the raw
                        // result instead of crashing.
                        Map<String, Object> map = ((Map<String, Object>) result.data.get("prompt"));
                        enableRefreshViews(true);
                        initData(map.get("purchaseddeal"));
                    } catch (Exception e) {
                        StatisticsModel.ErrorStorage.instance().store("历史购买info解析失败", HistoryBoughtFragment.this, result.toString());
                        e.printStackTrace();
                    }
                } else {
                    // 清空列表并提示解析错误
                    clearData();
                    toastOnError(Utils.getParseError());
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                // Any request failure empties the list and disables verify before choosing between
                // the dialog and the generic handling.
                clearData();
                // 恢复所有刷新的视图
                enableRefreshViews(true);

                // Code 121042 gets a retry dialog; every other error goes to processError with
                // false as the third argument.
                if (error != null && error.code == 121042) {
                    showInfoErrorDialog();
                } else {
                    processError(requestCode, error, false);
                }
            }
        });
    }

    private void showInfoErrorDialog() {
        // Removes any earlier dialog under the same tag so only one is attached.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Cancel only dismisses; Retry dismisses and then calls info() again.
        mInfoErrorDialogFragment = InfoErrorDialogFragment.newInstance("获取验证信息错误，请点击重试刷新", "取消",
                v -> dismissInfoErrorDialog(), "重试", v -> {
                    dismissInfoErrorDialog();
                    info();
                });
        // commitAllowingStateLoss lets the add go through even after the host's state has been
        // saved, where commit() would throw.
        getChildFragmentManager().beginTransaction()
                .add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void dismissInfoErrorDialog() {
        if (mInfoErrorDialogFragment != null) {
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            // Clearing the field makes a second dismiss a no-op.
            mInfoErrorDialogFragment = null;
        }
    }

    /**
     * Numbers arrive as Double; for example, a selectcnt of 2.0 becomes 2 through intValue(). Any
     * missing key or wrong type jumps to the catch, which skips every later step, including the
     * selection reset.
     */
    private void initData(@NonNull Object targetObj) {
        try {
            // 解析purchaseddeal
            Map<String, Object> map = (Map<String, Object>) targetObj;

            // 解析selectcnt
            Double aDouble = (Double) map.get("selectcnt");
            mCorrectAnswerNumber = aDouble.intValue();
            // The limit also sets the adapter's mode: 1 means single choice, and any other value
            // means pick up to that many.
            mAdapter.setMaxCheckedNum(mCorrectAnswerNumber);

            // 解析hint
            mBoughtTipTextView.setText(map.get("hint").toString());

            // 解析imageUrl列表
            if (map.get("items") != null) {
                // Rows are replaced only when "items" is present; without it the old rows stay,
                // but the selection below is still reset.
                mPurchaseddeal.clear();
                mPurchaseddeal.addAll(translateList(map.get("items")));
                // The resize is posted, so it runs after notifyDataSetChanged and sees the new
                // item count.
                resizeRecycleViewHeight();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(0);
            }

            // 重置
            mCurrentCheckedItems.clear();
            // The adapter's ids and the fragment's copy are both cleared, and translateList
            // creates every bean unchecked, so the new list starts with nothing selected.
            mAdapter.resetCheckedItems();
            enableVerifyBtn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清除所有数据
    private void clearData() {
        // 数据清除
        mPurchaseddeal.clear();
        // With zero items the needed height is 0, so the list falls back to WRAP_CONTENT.
        resizeRecycleViewHeight();
        mCurrentCheckedItems.clear();
        // 按钮不可用
        enableVerifyBtn(false);
        // 通知adapter数据更新
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private List<ItemBean> translateList(Object object) {
        // Each entry is a map with imageUrl, dealid and couponTitle; a dealid of 12345.0 becomes
        // the string "12345".
        List<Map<String, Object>> list = (List<Map<String, Object>>) object;
        List<ItemBean> itemBeanList = new ArrayList<>();
        for (Map<String, Object> map : list) {
            Item item = new Item();
            item.imageUrl = (String) map.get("imageUrl");
            Double aDouble = (Double) map.get("dealid");
            item.dealid = String.valueOf(aDouble.intValue());
            item.couponTitle = (String) map.get("couponTitle");
            itemBeanList.add(new ItemBean(item, false));
        }
        return itemBeanList;
    }

    private void verify() {
        // Does nothing on an empty selection; the button is only enabled once the count matches
        // anyway.
        if (mCurrentCheckedItems.size() != 0) {
            busy();
            //避免重复点击
            enableVerifyBtn(false);

            HashMap<String, String> body = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (String str : mCurrentCheckedItems) {
                jsonArray.put(str);
            }
            // The body carries the ids as one JSON array string, for example ["101","205"].
            body.put("purchaseddeal", jsonArray.toString());

            // Every callback calls idle() first to end the busy state started above.
            verify(body, new IFragmentSwitchListener() {
                @Override
                public void onListSwitch(String requestCode, int listIndex, Bundle bundle) {
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onListSwitch(requestCode, listIndex, bundle);
                    }
                    enableVerifyBtn(true);
                }

                @Override
                public void onFragmentSwitch(String requestCode, int nextType, Bundle bundle) {
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onFragmentSwitch(requestCode, nextType, bundle);
                    }
                    enableVerifyBtn(true);
                }

                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    // Unlike the other outcomes, the button is not re-enabled here.
                    idle();
                    if (mFragmentSwitchListener != null) {
                        mFragmentSwitchListener.onYodaResponse(requestCode, responseCode);
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    idle();
                    enableVerifyBtn(true);
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    idle();
                    // If processError did not handle the error, code 121008 reloads the list
                    // through info(), and the button is enabled again in either case.
                    boolean processed = processError(requestCode, error, true);
                    if (!processed) {
                        if (error != null && error.code == 121008) {
                            info();
                        }

                        enableVerifyBtn(true);
                    }
                }
            });
        }
    }

    // 刷新ImageView和TextView集合，是否可以执行用户操作
    private void enableRefreshViews(boolean enable) {
        // 刷新button是否可用
        mRefreshDataView.setEnabled(enable);
        // 加载中时刷新图标旋转
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null
                && mRefreshImageView.getBackground() instanceof HalfCircleDrawable) {
            ((HalfCircleDrawable) mRefreshImageView.getBackground()).startRotation(!enable);
        }
    }

    private void enableVerifyBtn(boolean enable) {
        // Goes through the base-class helper so the button's look and clickability change
        // together.
        invalidVerifyButtonStatus(mVerifyBtn, enable);
    }

    // 动态设置RecyclerView的显示高度
    private void resizeRecycleViewHeight() {
        // Posted so it runs after layout, when the list's screen position is known; it quits if
        // the activity is finishing.
        mRecyclerView.post(() -> {
            if (isActivityFinishing()) {
                return;
            }
            // 屏幕的Heigh
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Starts from the full screen height and subtracts everything laid out outside the
            // list. For example, 1920 minus a top of 300 and 40 padding leaves 1580, and the
            // button removes 44dp plus its margins.
            int leftHeight = dm.heightPixels;

            // 减去RecyclerView在屏幕上的顶部位置以及父容器的底部padding
            leftHeight -= (getViewTopOnScreen(mRecyclerView) + ((ViewGroup) mRecyclerView.getParent()).getPaddingBottom());

            // 减去提交按钮以及上下margin的高度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams();
            leftHeight -= (Utils.dpUpper2px(44) + layoutParams.topMargin + layoutParams.bottomMargin);

            // 减去选择其他身份以及上下margin的高度
            if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
                // AT_MOST with a huge size lets the view report its natural height; if that is
                // still 0, 173px is used instead.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                mChooseOtherTypeView.measure(widthMeasureSpec, heightMeasureSpec);
                int mChooseOtherTypeViewHeight = mChooseOtherTypeView.getMeasuredHeight();
                if (mChooseOtherTypeViewHeight <= 0) {
                    mChooseOtherTypeViewHeight = 173;
                }
                leftHeight -= (layoutParams1.topMargin + mChooseOtherTypeViewHeight + layoutParams1.bottomMargin);
            }

            //根据返回的数据量判断一下RecyclerView的高度（包括分割线）
            float totalNeededHeight = (mPurchaseddeal.size() * Utils.dpUpper2px(85)
                    + (mPurchaseddeal.size() * 2 * Utils.dpUpper2px(.5f)));

            // 设置RecycleView的高度
            LinearLayout.LayoutParams layoutParams1;
            // When the items would not fit, the list is capped at the space left and scrolls;
            // otherwise it wraps its content.
            if (totalNeededHeight >= leftHeight) {
                layoutParams1 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                layoutParams1.height = leftHeight;
            } else {
                layoutParams1 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            mRecyclerView.setLayoutParams(layoutParams1);

            ViewParent viewParent = mRecyclerView.getParent();
            if (viewParent != null) {
                // The parent is asked to lay out again so the new height takes effect.
                viewParent.requestLayout();
            }
        });
    }

    private int getViewTopOnScreen(View targetView) {
        int[] position = new int[2];
        targetView.getLocationOnScreen(position);
        // Index 1 of the location array is the y coordinate.
        return position[1];
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // Hides the soft keyboard each time this page becomes visible.
            ViewUtil.hideKeyboard(mRecyclerView);
        }
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    int getType() {
        return 69;
    }

    @Override
    String getCid() {
        return "c_6j631f5z";
    }

    @Override
    void recycle() {
        // Releases the drawable, drops view references and resets the bitmap cache that
        // onViewCreated set up.
        if (mRefreshImageView != null) {
            IFinalizer.Impl.recycle(mRefreshImageView.getBackground());
        }
        if (mRecyclerView != null) {
            mRecyclerView = null;
        }
        if (mBoughtTipTextView != null) {
            mBoughtTipTextView = null;
        }
        if (mChooseOtherTypeView != null) {
            mChooseOtherTypeView = null;
        }
        BitmapUtil.resetBitMapCache();
    }

    /**
     * Copies the list only at the exact count. With selectcnt 2, the first tick disables the
     * button, the second enables it, and unticking one disables it again.
     */
    private IEventParamCallback<ArrayList<String>> mCheckBoxChangedListener = checkedItems -> {
        if (checkedItems.size() == mCorrectAnswerNumber) {
            mCurrentCheckedItems.clear();
            mCurrentCheckedItems.addAll(checkedItems);
            enableVerifyBtn(true);
        } else {
            enableVerifyBtn(false);
        }
    };

    /**
     * Caches the row's checkbox, image and title so binding does not search for them again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View parent;
        RoundCheckBox checkBox;
        ImageView imageView;
        TextView descriptionTextView;

        public ViewHolder(View view) {
            super(view);
            parent = view;
            checkBox = (RoundCheckBox) view.findViewById(R.id.yoda_bought_recyclerView_checkbox);
            imageView = (ImageView) view.findViewById(R.id.yoda_bought_img);
            descriptionTextView = (TextView) view.findViewById(R.id.yoda_bought_description_textView);
        }
    }

    /**
     * Keeps the checked flag with its item so a recycled row shows the right state when it is
     * bound again.
     */
    static class ItemBean {

        Item item = null;
        boolean isChecked = false;

        ItemBean(Item i, boolean c) {
            item = i;
            isChecked = c;
        }
    }

    class AddressRecycleViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<ItemBean> mDataList;
        private IEventParamCallback<ArrayList<String>> mCheckBoxStatusListener;
        /**
         * The same list instance is passed to the listener on every change, so the listener copies
         * it instead of keeping it.
         */
        private ArrayList<String> mCheckedItemDealid = new ArrayList<>();
        private int mMaxCheckedNumber = 0;
        /**
         * Index of the last ticked row, or -1 for none; single-choice mode uses it to untick the
         * previous row.
         */
        private int mLatestCheckedItemIndex = -1;
        /**
         * Colour for ticked rows; unticked rows use black.
         */
        private int mMainColor = UIConfigEntrance.get().getTextColor();

        public AddressRecycleViewAdapter(List<ItemBean> list, IEventParamCallback<ArrayList<String>> checkBoxChangedListener) {
            mDataList = list;
            mCheckBoxStatusListener = checkBoxChangedListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.yoda_item_historybought, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final ItemBean itemBean = mDataList.get(position);
            // The loader gets a weak reference, so a pending load does not keep the row's
            // ImageView alive.
            WeakReference<ImageView> imageViewRef = new WeakReference<>(viewHolder.imageView);
            BitmapUtil.getBitmap(itemBean.item.imageUrl, imageViewRef);
            viewHolder.descriptionTextView.setText(itemBean.item.couponTitle);
            viewHolder.checkBox.setChecked(itemBean.isChecked).setCheckedColor(itemBean.isChecked ? mMainColor : Color.BLACK);
            viewHolder.descriptionTextView.setTextColor(itemBean.isChecked ? mMainColor : Color.BLACK);
            // The handler captures this bean but reads getAdapterPosition() at click time, because
            // the bound position can go stale.
            viewHolder.parent.setOnClickListener(view -> {
                StatisticsModel.create(createEmptyCollection("b_ubtlap56")).writeMC();
                if (itemBean.isChecked) {
                    // In single-choice mode a ticked row cannot be unticked, only replaced by
                    // tapping another row.
                    if (mMaxCheckedNumber != 1) {
                        resetLatestCheckedItemIndex();
                        itemBean.isChecked = false;
                        notifyItemChanged(viewHolder.getAdapterPosition());
                        mCheckedItemDealid.remove(itemBean.item.dealid);
                        mCheckBoxStatusListener.onEvent(mCheckedItemDealid);
                    }
                } else {
                    // Single choice: with selectcnt 1, tapping row 0 gives [id0]; tapping row 3
                    // then unticks row 0 and gives [id3].
                    if (mMaxCheckedNumber == 1) {
                        if (!isDefaultLatestCheckedItemIndex()) {
                            mDataList.get(mLatestCheckedItemIndex).isChecked = false;
                            // 取消之前选中的视图descriptionTextView的样式
                            notifyItemChanged(mLatestCheckedItemIndex);
                        }
                        // 点亮
                        mLatestCheckedItemIndex = viewHolder.getAdapterPosition();
                        itemBean.isChecked = true;
                        // 改点击的视图descriptionTextView的样式
                        notifyItemChanged(viewHolder.getAdapterPosition());
                        mCheckedItemDealid.clear();
                        mCheckedItemDealid.add(itemBean.item.dealid);
                        mCheckBoxStatusListener.onEvent(mCheckedItemDealid);
                    } else {
                        // Multi choice ignores new ticks once the limit is reached; with a limit
                        // of 0, nothing can be ticked.
                        if (mCheckedItemDealid.size() < mMaxCheckedNumber) {
                            mLatestCheckedItemIndex = viewHolder.getAdapterPosition();
                            itemBean.isChecked = true;
                            notifyItemChanged(viewHolder.getAdapterPosition());
                            mCheckedItemDealid.add(itemBean.item.dealid);
                            mCheckBoxStatusListener.onEvent(mCheckedItemDealid);
                        }
                    }
                }
            });
        }

        private void resetLatestCheckedItemIndex() {
            mLatestCheckedItemIndex = -1;
        }

        private boolean isDefaultLatestCheckedItemIndex() {
            return mLatestCheckedItemIndex == -1;
        }

        // 数据重新加载后清除之前的选中状态
        void resetCheckedItems() {
            // Called from initData after new rows load, so ids from the old list are not carried
            // over.
            mCheckedItemDealid.clear();
            resetLatestCheckedItemIndex();
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void setMaxCheckedNum(int num) {
            mMaxCheckedNumber = num;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch compares ids, so the refresh and verify views must have different ids.
            if (v.getId() == mRefreshDataView.getId()) {
                StatisticsModel.create(createEmptyCollection("b_i4dgjs63")).writeMC();
                info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                verify();
            }
        }
    };
}
