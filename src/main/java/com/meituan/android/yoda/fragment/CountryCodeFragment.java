/*
 * Shows a scrollable list of country names and dialing codes grouped under letter headers, with a
 * side letter bar for jumping between groups. Once the view exists, data is requested from
 * CountryCodeModel, and the result is flattened by ConstructedData into one country list plus a
 * map from each group's first position to its letter. That one ConstructedData instance is shared
 * by the adapter (rows), the item decoration (headers and dividers) and the slide bar (jump
 * targets). A tapped row passes its name and code to each messenger of the host activity and then
 * triggers a back press. The action bar title is swapped in onStart and restored in onStop.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.CountryCodeTemplate;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.model.CountryCodeModel;
import com.meituan.android.yoda.util.FragmentManager;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.view.SlideBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountryCodeFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecycleViewAdapter mAdapter;
    private RecycleViewDecoration mRecycleViewDecoration;
    private LinearLayoutManager mLayoutManager;
    private SlideBarView mSlideBarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_countrycode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initView has to run first, because the loaded data is applied to mRecyclerView,
        // mLayoutManager and mRecycleViewDecoration, which initView creates.
        getCountryCodeData();
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.yoda_countrycode_recyclerView);
        mRecyclerView.addItemDecoration(mRecycleViewDecoration = new RecycleViewDecoration());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mSlideBarView = (SlideBarView) view.findViewById(R.id.yoda_countrycode_slideBarView);
    }

    private void getCountryCodeData() {
        CountryCodeModel.getInstance().getData(new IEventParamCallback<List<CountryCodeTemplate>>() {
            @Override
            public void onEvent(final List<CountryCodeTemplate> data) {
                // A null or empty result is ignored, so the list keeps no adapter and shows
                // nothing.
                if (data != null && data.size() > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            initCountryCodeData(ConstructedData.get(data));
                        }
                    });
                }
            }
        });
    }

    private void initCountryCodeData(final ConstructedData constructedData) {
        if (constructedData != null) {
            initAdapter();
            mRecycleViewDecoration.setCountryCodeData(constructedData);
            List<String> dataList = new ArrayList<>();
            dataList.addAll(constructedData.letterMap.values());
            // The slide bar gets one entry per group letter, taken from the values of letterMap.
            mSlideBarView.setData(dataList);
            mSlideBarView.setOnTouchListener(new IEventParamCallback<String>() {
                @Override
                public void onEvent(String data) {
                    // The touched letter is matched against the map by linear search, and the
                    // first match scrolls its group's first row to the top (offset 0); an unknown
                    // letter scrolls nothing.
                    for (Map.Entry<Integer, String> entry : constructedData.letterMap.entrySet()) {
                        if (data.equals(entry.getValue())) {
                            mLayoutManager.scrollToPositionWithOffset(entry.getKey(), 0);
                            break;
                        }
                    }
                }
            });
            // The adapter gets the data last, so its notifyDataSetChanged lays out rows after the
            // decoration already knows where the headers go.
            mAdapter.setCountryCodeData(constructedData);
        }
    }

    private void initAdapter() {
        // The null check keeps a single adapter across repeated loads; later loads only replace
        // its data.
        if (mAdapter == null) {
            mAdapter = new RecycleViewAdapter(new IEventParamCallback<String[]>() {
                @Override
                public void onEvent(String[] data) {
                    // The array is {name, code} from the tapped row, and it is handed to the
                    // messengers before the back press takes this fragment away.
                    setCountryCodeData(data);
                    FragmentManager.singleInstance().handleBackPress(getActivity());
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void setCountryCodeData(String[] data) {
        // If the host activity does not implement IActivityLifecycleController, the selection is
        // dropped.
        if (getActivity() instanceof IActivityLifecycleController) {
            for (IActivityMessenger activityMessenger : ((IActivityLifecycleController) getActivity()).getMessengers()) {
                activityMessenger.setCountryCode(data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setNewTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtil.hideKeyboard(mRecyclerView);
    }

    @Override
    public void onStop() {
        super.onStop();
        revertTitle();
    }

    /**
     * Sets a fixed picker title while this fragment is started; revertTitle undoes it in onStop.
     */
    private void setNewTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("选择手机号归属地");
            }
        }
    }

    private void revertTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The restored title comes from the shared UI config, not from whatever title was
                // shown before onStart.
                actionBar.setTitle(UIConfigEntrance.get().getToolbarTitle());
            }
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        // When hidden, the list returns to its first row so it reopens at the top; the null check
        // covers calls made before initView has run.
        if (isVisibleToUser) {
            ViewUtil.hideKeyboard(mRecyclerView);
        } else {
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    @Override
    int getType() {
        return 2147483643;
    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    void recycle() {
    }

    /**
     * Flattened form of the grouped data. For example, group A with 2 countries and group B with 3
     * give countryBeanList of 5 entries and letterMap {0:"A", 2:"B"}.
     */
    static class ConstructedData {
        List<CountryCodeTemplate.CountriesBean> countryBeanList;
        // <startPosition,letter> indicate title
        ArrayMap<Integer, String> letterMap;

        private ConstructedData() {
            this.countryBeanList = new ArrayList<>();
            this.letterMap = new ArrayMap<>();
        }

        static ConstructedData get(List<CountryCodeTemplate> countryCodePojoList) {
            ConstructedData constructedData = new ConstructedData();
            for (CountryCodeTemplate countryCodeTemplate : countryCodePojoList) {
                // The key is read before addAll, so it is the index of the group's first country.
                // A group with no countries gets the same key as the next group, and that group's
                // put replaces its letter.
                constructedData.letterMap.put(constructedData.countryBeanList.size(), countryCodeTemplate.getLetter());
                constructedData.countryBeanList.addAll(countryCodeTemplate.getCountries());
            }
            return constructedData;
        }
    }

    // decorations for the items of recycleView
    private class RecycleViewDecoration extends RecyclerView.ItemDecoration {
        /**
         * Sizes are converted from dp and sp once, in the constructor, and reused on every draw.
         */
        private float mGrayDecorationHeight;
        private float mHeaderHeight;
        private float mHeaderPaddingLeft;
        private Paint mGrayPaint;
        private TextPaint mHeaderTextPaint;
        private Rect mBounds;
        private ConstructedData mData;

        RecycleViewDecoration() {
            mBounds = new Rect();
            mGrayDecorationHeight = Utils.dp2px(0.5f);
            mHeaderHeight = Utils.dp2px(27f);
            mHeaderPaddingLeft = Utils.dp2px(12f);
            mGrayPaint = new Paint();
            mGrayPaint.setColor(Color.parseColor("#F1F1F1"));
            mGrayPaint.setAntiAlias(true);
            mHeaderTextPaint = new TextPaint();
            mHeaderTextPaint.setColor(Color.parseColor("#999999"));
            mHeaderTextPaint.setAntiAlias(true);
            mHeaderTextPaint.setTextSize(Utils.sp2px(12f));
        }

        public void setCountryCodeData(ConstructedData data) {
            mData = data;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (mData != null) {
                // Rows that start a group reserve 27dp above them for a header, and other rows
                // reserve a 0.5dp divider. Adding 0.5 before the int cast rounds to the nearest
                // pixel, so 2.6px becomes 3. Before data is set, no offset is applied.
                if (TextUtils.isEmpty(mData.letterMap.get(parent.getChildAdapterPosition(view)))) {
                    outRect.set(0, (int) (mGrayDecorationHeight + 0.5), 0, 0);
                } else {
                    outRect.set(0, (int) (mHeaderHeight + 0.5), 0, 0);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            if (mData != null) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View view = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                    // draw the first header or append header
                    float left = parent.getLeft();
                    float right = parent.getRight();
                    // bottom is the child's top edge minus its top margin, so each band fills the
                    // space reserved by getItemOffsets just above that row.
                    float bottom = view.getTop() - params.topMargin;
                    String text = mData.letterMap.get(parent.getChildAdapterPosition(view));

                    if (TextUtils.isEmpty(text)) {
                        c.drawRect(left, bottom - mGrayDecorationHeight, right, bottom, mGrayPaint);
                    } else {
                        c.drawRect(left, bottom - mHeaderHeight, right, bottom, mGrayPaint);
                        // The baseline sits half of the leftover height (header height minus text
                        // height) above the band's bottom. For example, an 81px header with 36px
                        // text puts it 22.5px up.
                        c.drawText(text, left + mHeaderPaddingLeft, bottom - (mHeaderHeight - ViewUtil.getTextHeight(mHeaderTextPaint, text, mBounds)) / 2f, mHeaderTextPaint);
                    }
                }
            }
        }
    }

    static class RecycleViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private IEventParamCallback<String[]> mClickCallback;
        private ConstructedData mRealData = null;
        // set false to avoid receiving too much click event in short time
        private boolean mClickable = true;

        RecycleViewAdapter(IEventParamCallback<String[]> clickCallback) {
            mClickCallback = clickCallback;
        }

        public void setCountryCodeData(ConstructedData realData) {
            mRealData = realData;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.yoda_item_countrycode, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            if (mRealData != null) {
                // Positions index the flattened list directly; headers are not adapter items but
                // are drawn by the decoration.
                final CountryCodeTemplate.CountriesBean itemBean = mRealData.countryBeanList.get(position);
                viewHolder.countryName.setText(itemBean.getName());
                viewHolder.countryCode.setText(itemBean.getCode());
                viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickable) {
                            mClickable = false;
                            // The Handler uses the looper of the clicking thread. After 200ms it
                            // delivers the row's name and code and then re-enables clicks.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mClickCallback != null) {
                                        mClickCallback.onEvent(new String[]{itemBean.getName(), itemBean.getCode()});
                                    }
                                    mClickable = true;
                                }
                            }, 200);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no data the list reports zero rows, so onBindViewHolder is not reached before
            // setCountryCodeData.
            return mRealData == null ? 0 : mRealData.countryBeanList.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView countryName;
        TextView countryCode;

        ViewHolder(View v) {
            super(v);
            // The whole row view is kept so onBindViewHolder can attach the click listener to it.
            parent = v;
            countryName = (TextView) v.findViewById(R.id.yoda_phonebelong_zhName);
            countryCode = (TextView) v.findViewById(R.id.yoda_phonebelong_belongNum);
        }
    }
}
