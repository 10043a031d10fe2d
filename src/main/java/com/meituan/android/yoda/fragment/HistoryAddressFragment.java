/*
 * Runs a history-address check: it fetches a prompt from the server, lists its locations as
 * tappable rows, lets the user tick exactly as many rows as the prompt asks for, and submits the
 * ticked geohashes. The fragment and its inner adapter share one ItemBean list. The adapter
 * reports its own list of checked geohashes through a callback, and that callback decides whether
 * the verify button is on. info() fills or clears the shared list, resizeRecycleViewHeight() fits
 * the list between its top and the buttons below, and verify() posts the selection and hands the
 * outcome to the fragment switch listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Geolocation;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.tool.YodaRecycleViewItemDecoration;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 用于处理历史地址验证的过程
 */
public class HistoryAddressFragment extends BaseFragment {

    private TextView mAddressTipTextView = null;
    private View mRefreshDataView;
    private View mRefreshImageView;
    private View mChooseOtherTypeView;
    private BaseButton mVerifyBtn = null;
    private RecyclerView mRecyclerView;
    private AddressRecycleViewAdapter mAdapter;
    /**
     * Snapshot of the adapter's checked geohashes, copied only when their count equals
     * mCorrectAnswerNumber; verify() sends this list rather than the adapter's live one.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    private List<ItemBean> mGeolocationItems = new ArrayList<>();
    /**
     * Number of rows the prompt requires, taken from selectcnt in initData(); the same value
     * becomes the adapter's tick limit.
     */
    private int mCorrectAnswerNumber = 0;
    private DialogFragment mInfoErrorDialogFragment = null;

    /**
     * Shared by the refresh view and the verify button and told apart by view id, so the two views
     * must carry different ids.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mRefreshDataView.getId()) {
                StatisticsModel.create(createEmptyCollection("b_dilbbmk6")).writeMC();
                info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                verify();
            }
        }
    };

    /**
     * Receives the adapter's live geohash list after every tick change. With selectcnt 2, ticking
     * one row leaves verify off, ticking a second copies both geohashes and turns verify on, and
     * unticking either turns it off again.
     */
    private IEventParamCallback<ArrayList<String>> mCheckBoxChangedListener = new IEventParamCallback<ArrayList<String>>() {
        @Override
        public void onEvent(ArrayList<String> checkedItems) {
            if (checkedItems.size() == mCorrectAnswerNumber) {
                mCurrentCheckedItems.clear();
                mCurrentCheckedItems.addAll(checkedItems);
                enableVerifyBtn(true);
            } else {
                enableVerifyBtn(false);
            }
        }
    };

    /**
     * Draws each ItemBean as a check row and applies the tap rules: with a limit of 1 a new tap
     * moves the single tick, with a higher limit taps toggle rows until the limit is reached, and
     * with a limit of 0 no row can be ticked because size < 0 never holds.
     */
    class AddressRecycleViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<ItemBean> mDataList;
        //记录当前选中条目的geohash
        private ArrayList<String> mCheckedItemGeohashs = new ArrayList<>();
        /**
         * Tick limit set from the prompt; the value 1 switches the tap handler into single-choice
         * mode.
         */
        private int mMaxCheckedNumber = 0;
        /**
         * Adapter position of the last ticked row, or -1 when there is none; only single-choice
         * mode reads it, to untick the previous row.
         */
        private int mLatestCheckedItemIndex = -1;
        private int mMainColor = UIConfigEntrance.get().getTextColor();
        /**
         * Called with mCheckedItemGeohashs itself, so the receiver must copy the list instead of
         * keeping the reference.
         */
        private IEventParamCallback<ArrayList<String>> mCheckBoxStatusListener;

        public AddressRecycleViewAdapter(List<ItemBean> list, IEventParamCallback<ArrayList<String>> callback) {
            mDataList = list;
            mCheckBoxStatusListener = callback;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.yoda_item_historyaddress, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // Colours follow isChecked on every bind, so changing a row only needs its flag set
            // plus notifyItemChanged; the click lambda captures the bean bound here.
            final ItemBean itemBean = mDataList.get(position);
            viewHolder.descriptionTextView.setText(itemBean.item.locationDesc);
            viewHolder.checkBox.setChecked(itemBean.isChecked).setCheckedColor(itemBean.isChecked ? mMainColor : Color.BLACK);
            //描述文本颜色, 和checkbox颜色保持一致
            viewHolder.descriptionTextView.setTextColor(itemBean.isChecked ? mMainColor : Color.BLACK);
            // The position is read at tap time with getAdapterPosition instead of the bind-time
            // position, so it stays correct if rows shift after binding.
            viewHolder.parent.setOnClickListener(v -> {
                StatisticsModel.create(createEmptyCollection("b_q40s661z")).writeMC();
                if (itemBean.isChecked) {
                    //单选不需要处理
                    if (mMaxCheckedNumber != 1) {
                        //多选的时候, 当前打勾则变为未打勾
                        resetLatestCheckedItemIndex();
                        itemBean.isChecked = false;
                        notifyItemChanged(viewHolder.getAdapterPosition());
                        //从ArrayList中删除, 通知当前选中条目
                        mCheckedItemGeohashs.remove(itemBean.item.geohash);
                        mCheckBoxStatusListener.onEvent(mCheckedItemGeohashs);
                    }
                } else {
                    if (mMaxCheckedNumber == 1) {
                        // mLatestCheckedItemIndex must still point into mDataList here;
                        // clearCheckedItems() resets it to -1 whenever the data are replaced.
                        if (!isDefaultLatestCheckedItemIndex()) {
                            //单选, 去除上一个打勾选项
                            mDataList.get(mLatestCheckedItemIndex).isChecked = false;
                            notifyItemChanged(mLatestCheckedItemIndex);
                        }
                        mLatestCheckedItemIndex = viewHolder.getAdapterPosition();

                        itemBean.isChecked = true;
                        notifyItemChanged(viewHolder.getAdapterPosition());
                        //单选, 去除所有打勾选项
                        mCheckedItemGeohashs.clear();
                        //通知当前选中条目
                        mCheckedItemGeohashs.add(itemBean.item.geohash);
                        mCheckBoxStatusListener.onEvent(mCheckedItemGeohashs);
                    } else {
                        //如果目前校验个数是小于可以点击的最大个数的, 则继续校验
                        if (mCheckedItemGeohashs.size() < mMaxCheckedNumber) {
                            // Once the list holds mMaxCheckedNumber geohashes, taps on unticked
                            // rows are ignored until some row is unticked.
                            mLatestCheckedItemIndex = viewHolder.getAdapterPosition();

                            itemBean.isChecked = true;
                            notifyItemChanged(viewHolder.getAdapterPosition());
                            //通知当前选中条目
                            mCheckedItemGeohashs.add(itemBean.item.geohash);
                            mCheckBoxStatusListener.onEvent(mCheckedItemGeohashs);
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

        //数据更新后清除选中状态
        void clearCheckedItems() {
            // Resets only the selection bookkeeping and leaves the ItemBean flags alone, so
            // callers must replace or empty the data list alongside it.
            mCheckedItemGeohashs.clear();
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

    /**
     * Pairs a server Item with its tick state; the flag lives on the bean so the state survives
     * row view recycling.
     */
    static class ItemBean {

        Item item = null;
        boolean isChecked = false;

        ItemBean(Item item, boolean isChecked) {
            this.item = item;
            this.isChecked = isChecked;
        }
    }


    /**
     * Holds a row's checkbox and text; parent is the whole row view, which is what receives the
     * tap.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RoundCheckBox checkBox;
        TextView descriptionTextView;
        View parent;

        public ViewHolder(View view) {
            super(view);
            parent = view;
            checkBox = view.findViewById(R.id.yoda_address_recyclerView_checkbox);
            descriptionTextView = view.findViewById(R.id.yoda_address_description_textView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The first fetch goes through post, after initView has wired up the refresh view, the
        // button and the adapter that info() and its callbacks use.
        post(() -> info());
    }

    private void initView(View parent) {
        mAddressTipTextView = parent.findViewById(R.id.yoda_address_tip);
        mRefreshDataView = parent.findViewById(R.id.yoda_historyaddress_refresh);
        mRefreshImageView = mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);
        mRefreshImageView.setBackground(new HalfCircleDrawable().color(UIConfigEntrance.get().getPrimaryColor()));
        // The refresh label is recoloured only on the older UI config path.
        if (!UIConfigEntrance.get().usingNewConfigAPI()) {
            ((TextView) parent.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(UIConfigEntrance.get().getTextColor());
        }
        mRefreshDataView.setOnClickListener(mOnClickListener);
        mVerifyBtn = parent.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mRecyclerView = parent.findViewById(R.id.yoda_address_recyclerView);
        // Rows get a 0.5dp divider; resizeRecycleViewHeight budgets 2 × 0.5dp per row on top of
        // the 45dp row height.
        mRecyclerView.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), Utils.dp2px(0.5f)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets mGeolocationItems itself, so initData() and clearData() change the
        // shown rows by editing that list and then calling notifyDataSetChanged.
        mAdapter = new AddressRecycleViewAdapter(mGeolocationItems, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);
        mChooseOtherTypeView = processChooseOtherTypeView(parent, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    /**
     * Fetches the prompt with refresh disabled and spinning, and every outcome turns refresh back
     * on. Each failure path also clears the old rows, so no earlier address stays selectable.
     */
    final void info() {
        enableRefreshViews(false);
        info(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult result) {
                Geolocation geolocation = null;
                if (result.data != null) {
                    // A missing prompt key or an unparsable prompt ends as a null geolocation, as
                    // does a missing data map, and all of these take the clear-and-toast branch.
                    geolocation = parse2Geolocation(result.data.get("prompt"));
                }
                enableRefreshViews(true);
                if (geolocation != null) {
                    initData(geolocation);
                } else {
                    //清除以前的数据
                    clearData();
                    toastOnError(Utils.getParseError());
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                clearData();
                enableRefreshViews(true);
                // Error 121042 gets a retry dialog instead of the shared processError handling.
                if (error != null && error.code == 121042) {
                    showInfoErrorDialog();
                } else {
                    processError(requestCode, error, false);
                }
            }
        });
    }

    private void showInfoErrorDialog() {
        // A dialog still registered under the same tag is removed first, so repeated failures
        // leave one dialog instead of a stack.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Both buttons dismiss the dialog; only the retry button starts a new fetch.
        mInfoErrorDialogFragment = InfoErrorDialogFragment.newInstance("获取验证信息错误，请点击重试刷新", "取消",
                v -> dismissInfoErrorDialog(), "重试",
                v -> {
                    dismissInfoErrorDialog();
                    info();
                });
        // A state-loss commit lets this run from a network callback even after the fragment's
        // state has been saved.
        getChildFragmentManager().beginTransaction().add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void dismissInfoErrorDialog() {
        if (mInfoErrorDialogFragment != null) {
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            mInfoErrorDialogFragment = null;
        }
    }

    /**
     * 拿到数据的时候, 初始化UI数据
     *
     * @param geolocation
     */
    private void initData(@NonNull Geolocation geolocation) {
        // selectcnt sets both the required answer count and the adapter's limit before any new row
        // can be tapped.
        mCorrectAnswerNumber = geolocation.selectcnt;
        mAdapter.setMaxCheckedNum(mCorrectAnswerNumber);
        if (mAddressTipTextView != null) {
            mAddressTipTextView.setText(geolocation.hint);
        }
        // New beans all start unticked, and the adapter's selection is reset with them, so no
        // geohash from the previous list can be submitted.
        if (geolocation.items != null) {
            mGeolocationItems.clear();
            mAdapter.clearCheckedItems();
            mGeolocationItems.addAll(translateList(geolocation.items));
            resizeRecycleViewHeight();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(0);
        }
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
    }

    /**
     * Empties the rows and every selection record, and leaves verify off until a new prompt
     * arrives.
     */
    private void clearData() {
        mGeolocationItems.clear();
        mAdapter.clearCheckedItems();
        resizeRecycleViewHeight();
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private List<ItemBean> translateList(List<Item> list) {
        List<ItemBean> itemBeanList = new ArrayList<>();
        for (Item item : list) {
            itemBeanList.add(new ItemBean(item, false));
        }
        return itemBeanList;
    }

    /**
     * Does nothing when the snapshot is empty. Otherwise it shows the busy state and turns the
     * button off against double submits. It then sends the geohashes as a JSON array string, for
     * example ["a","b"], under the key geolocation.
     */
    private void verify() {
        if (mCurrentCheckedItems.size() != 0) {
            busy();
            enableVerifyBtn(false);
            HashMap<String, String> body = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            for (String checkedItem : mCurrentCheckedItems) {
                jsonArray.put(checkedItem);
            }
            body.put("geolocation", jsonArray.toString());

            // Every callback calls idle(). The button comes back after a list or fragment switch,
            // after a cancel or after an error that processError does not take, but not after
            // onYodaResponse.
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
                    // When processError does not take the error, code 121008 also starts a fresh
                    // prompt fetch before the button is turned back on.
                    if (!processError(requestCode, error, true)) {
                        if (error != null && error.code == 121008) {
                            info();
                        }
                        enableVerifyBtn(true);
                    }
                }
            });
        }
    }

    /**
     * The refresh view is disabled while a fetch runs, and its half-circle background spins
     * exactly then because rotation gets the negated flag.
     */
    private void enableRefreshViews(boolean enable) {
        mRefreshDataView.setEnabled(enable);
        //尽量照顾 图片为空的情况
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null &&
                mRefreshImageView.getBackground() instanceof HalfCircleDrawable) {
            //刷新的时候, 需要把enable 变为false
            ((HalfCircleDrawable) mRefreshImageView.getBackground()).startRotation(!enable);
        }
    }

    private void enableVerifyBtn(boolean enable) {
        invalidVerifyButtonStatus(mVerifyBtn, enable);
    }

    /**
     * Deferred with post so the measurements use laid-out views. The space left is the screen
     * height minus the list's top, the parent's bottom padding, the 44dp verify button with its
     * margins, and the choose-other view when it is visible. Each row needs 45dp plus 2 × 0.5dp.
     * If 45dp is 135px and 0.5dp is 2px, 6 rows need 6×135 + 6×2×2 = 834px. A 700px gap therefore
     * pins the height at 700 and the list scrolls, while a 900px gap leaves it wrap_content.
     */
    private void resizeRecycleViewHeight() {
        if (mRecyclerView != null) {
            //确保在初始化数据比较完成后, 再保证布局的显示
            mRecyclerView.post(() -> {
                //如果Activity销毁了, 就不用管了
                if (!isActivityFinishing()) {
                    //屏幕的高度
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    //布局的剩余高度
                    int leftHeight = dm.heightPixels;
                    //recyclerView到屏幕的距离
                    leftHeight -= getViewTopOnScreen(mRecyclerView);
                    leftHeight -= ((ViewGroup) mRecyclerView.getParent()).getPaddingBottom();
                    //按钮总共的高度(写死的)
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams();
                    leftHeight -= Utils.dpUpper2px(44) + layoutParams.topMargin + layoutParams.bottomMargin;
                    //另外一种展示类型
                    if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
                        LinearLayout.LayoutParams chooseOtherLayoutParams = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
                        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST
                        // with it lets the view report its natural size.
                        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                        mChooseOtherTypeView.measure(widthMeasureSpec, heightMeasureSpec);
                        int chooseOtherTypeHeight = mChooseOtherTypeView.getMeasuredHeight();
                        // If measuring yields nothing, a fixed 173 px is reserved instead so the
                        // list still leaves room for this view.
                        if (chooseOtherTypeHeight <= 0) {
                            chooseOtherTypeHeight = 173;
                        }
                        leftHeight -= chooseOtherLayoutParams.topMargin + chooseOtherTypeHeight + chooseOtherLayoutParams.bottomMargin;
                    }

                    //这里加上margin 0.5dp
                    float totalNeededHeight = mGeolocationItems.size() * Utils.dpUpper2px(45) + mGeolocationItems.size() * 2 * Utils.dpUpper2px(0.5f);

                    LinearLayout.LayoutParams layoutParams1;
                    if (totalNeededHeight >= leftHeight) {
                        layoutParams1 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        layoutParams1.height = leftHeight;
                    } else {
                        layoutParams1 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    mRecyclerView.setLayoutParams(layoutParams1);
                    //通知父布局requestLayout
                    ViewParent viewParent = mRecyclerView.getParent();
                    // The parent is asked to lay out again so the new height takes effect with the
                    // buttons below it.
                    if (viewParent != null) {
                        viewParent.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Returns the view's y coordinate on the whole screen, so anything drawn above the list is
     * already included in the subtraction.
     */
    private int getViewTopOnScreen(View targetView) {
        int[] position = new int[2];
        targetView.getLocationOnScreen(position);
        return position[1];
    }

    /**
     * Sends the prompt object's toString() through Gson into a Prompt. Any failure, including a
     * null argument, is recorded in the error store with the raw value and yields null.
     */
    private Geolocation parse2Geolocation(Object targetObj) {
        Geolocation geolocation = null;
        try {
            Prompt prompt = new Gson().fromJson(targetObj.toString(), new TypeToken<Prompt>() {
            }.getType());
            geolocation = prompt.geolocation;
        } catch (Exception e) {
            StatisticsModel.ErrorStorage.instance().store("历史地理位置info解析失败", this, String.valueOf(targetObj));
            e.printStackTrace();
        }
        return geolocation;
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Hides the soft keyboard whenever the fragment becomes visible, since this step takes
        // only taps.
        if (isVisible) {
            //禁止输入法
            ViewUtil.hideKeyboard(mRecyclerView);
        }
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    int getType() {
        return 79;
    }

    @Override
    String getCid() {
        return "c_6j631f5z";
    }

    /**
     * Drops the tip, list and choose-other view references and recycles the refresh drawable
     * through IFinalizer; mRefreshDataView and mVerifyBtn are kept.
     */
    @Override
    void recycle() {
        if (mAddressTipTextView != null) {
            mAddressTipTextView = null;
        }
        if (mRefreshImageView != null) {
            IFinalizer.Impl.recycle(mRefreshImageView.getBackground());
        }
        if (mRecyclerView != null) {
            mRecyclerView = null;
        }
        if (mChooseOtherTypeView != null) {
            mChooseOtherTypeView = null;
        }
    }
}
