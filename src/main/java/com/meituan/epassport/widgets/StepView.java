/*
 * Draws a horizontal row of numbered steps, built from a StepAdapter, and marks progress up to a
 * current position. setAdapter registers an observer, so each notifyDataSetChanged rebuilds every
 * step view. The row is rebuilt through populateFromStepAdapter, which inflates one item per step,
 * wraps it in a StepTag and adds it with equal weight. reflectPosition then restyles every tag
 * from mCurrentPosition and the adapter's titles. A position set before any adapter is stored and
 * applied once steps exist.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {
    /**
     * Index of the step in progress. Steps below it count as finished. It is not checked against
     * the step count.
     */
    private int mCurrentPosition;
    private LayoutInflater mInflater;

    private StepAdapter mAdapter;

    /**
     * Stays null until setAdapter is first called. After that it is replaced with a new list on
     * each setAdapter call, so removeAllTag is only reached once the list exists.
     */
    private ArrayList<StepTag> mStepTags;

    /**
     * Created once and reused across adapters. It is unregistered from the old adapter before the
     * new one is registered, so an old adapter can no longer trigger rebuilds.
     */
    private StepDataSetObserver dataSetObserver;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        setBackgroundColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }


    /**
     * Before any adapter is set, reflectPosition returns early. The value is kept and applied when
     * the steps are built.
     */
    public void setStepPosition(int stepPosition) {
        mCurrentPosition = stepPosition;
        reflectPosition();
    }

    public void setAdapter(StepAdapter adapter) {
        if (mAdapter != null && dataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        mAdapter = adapter;

        mStepTags = new ArrayList<>();
        if (mAdapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new StepDataSetObserver();
            }
            mAdapter.registerDataSetObserver(dataSetObserver);
        }

        populateFromStepAdapter();
    }

    /**
     * Returns the live list, which is cleared and refilled on every rebuild, so held StepTag
     * references go stale.
     */
    public List<StepTag> getStepTags() {
        return mStepTags;
    }

    private void populateFromStepAdapter() {
        removeAllTag();

        if (mAdapter == null) {
            return;
        }

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Views are inflated against this layout but not attached. addView attaches them with
            // width 0 and weight 1, so each step gets an equal share of the row.
            View item = mAdapter.getView(mInflater, this);

            StepView.StepTag tag = new StepView.StepTag(item);
            mStepTags.add(tag);

            LayoutParams itemLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            itemLp.gravity = Gravity.CENTER_VERTICAL;
            addView(item, itemLp);
        }
        reflectPosition();
    }

    private void removeAllTag() {
        mStepTags.clear();
        removeAllViews();
    }

    /**
     * With 3 steps and position 1, step 0 is selected and activated with a blank circle. Step 1 is
     * selected only and shows "2". Step 2 is neither and shows "3". The left connector of the
     * first step and the right connector of the last are hidden, so no line runs past the row's
     * ends.
     */
    private void reflectPosition() {
        if (mStepTags == null || mStepTags.size() <= 0 || mAdapter == null) {
            return;
        }

        int count = mStepTags.size();
        for (int i = 0; i < count; i++) {
            StepTag tag = mStepTags.get(i);
            if (i < mCurrentPosition) {
                tag.root.setSelected(true);
                tag.root.setActivated(true);
                tag.mCircleText.setText("");

            } else if (i > mCurrentPosition) {
                tag.root.setSelected(false);
                tag.root.setActivated(false);
                tag.mCircleText.setText(String.valueOf(i + 1));
            } else {
                tag.root.setSelected(true);
                tag.root.setActivated(false);
                tag.mCircleText.setText(String.valueOf(i + 1));
            }
            tag.mTitleText.setText(mAdapter.getTitle(i));

            if (i == 0) {
                tag.mLeftLine.setVisibility(View.INVISIBLE);
            }

            if (i == count - 1) {
                tag.mRightLine.setVisibility(View.INVISIBLE);
            }
        }

    }

    private class StepDataSetObserver extends DataSetObserver {
        StepDataSetObserver() {
        }

        public void onChanged() {
            populateFromStepAdapter();
        }
    }

    /**
     * Subclasses supply the count and titles. An overriding getView must still provide the IDs
     * that StepTag looks up.
     */
    public abstract static class StepAdapter {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public abstract int getCount();

        public abstract String getTitle(int position);


        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public View getView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.biz_step_tag_item, parent, false);
        }
    }

    public static class StepTag {
        public View root;
        public LinearLayout mCenterPart;
        public TextView mTitleText;
        public View mLeftLine;
        public View mRightLine;
        public TextView mCircleText;

        /**
         * The circle text color is a selector built from the normal step background color, given
         * twice, and the theme color. Selected and activated states set in reflectPosition drive
         * its look.
         */
        public StepTag(View view) {
            root = view;
            mCenterPart = (LinearLayout) view.findViewById(R.id.center_part);
            mTitleText = (TextView) view.findViewById(R.id.title_text);
            mLeftLine = view.findViewById(R.id.left_line);
            mCircleText = (TextView) view.findViewById(R.id.circle_text);
            mRightLine = view.findViewById(R.id.right_line);

            mCircleText.setTextColor(SelectorUtil.newPwCircleTextSelector(
                    ContextCompat.getColor(root.getContext(), R.color.biz_normal_step_bg),
                    ContextCompat.getColor(root.getContext(), R.color.biz_normal_step_bg),
                    ContextCompat.getColor(root.getContext(), BizThemeManager.THEME.getThemeColor())
            ));
        }
    }


}
