/*
 * Customizes the account and mobile login pages built by DefaultPagerAdapter. Each init method
 * first lets the parent build its layout, so the buttons and username field it relabels already
 * exist. It then inserts a checkbox row into the layout and replaces the button's click listener.
 * The new listener runs the before-click check, records a click statistic, and passes the produced
 * account or mobile data to the PagerListener given to the constructor.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.basis.SimpleCheckbox;
import com.meituan.epassport.track.StatUtil;

public class WaimaiPagerAdapter extends DefaultPagerAdapter {
    /**
     * Assigned only when initAccountView or initMobileView runs, so both are null before the pages
     * are built.
     */
    protected SimpleCheckbox accountCheckbox;
    protected SimpleCheckbox mobileCheckbox;

    public WaimaiPagerAdapter(DefaultPagerAdapter.PagerListener onClick) {
        super(onClick);
    }

    @Override
    protected void initAccountView(LinearLayout accountLayout) {
        super.initAccountView(accountLayout);
        if (ParamMeasureSpec.isNeedDynamicSource(paramMode)) {
            accountButton.setText(R.string.verify_user);
            username.setHint(R.string.pretty_waimai_hint);
        }
        // Index 3 makes the checkbox row the fourth child of the account layout and shifts the
        // children after it down; the mobile row goes in at index 4.
        accountCheckbox = initView(accountLayout, 3);
        // Replaces any listener the parent set on the same button.
        accountButton.setOnClickListener((v) -> {
            if (onBeforeAccountClick()) {
                StatUtil.onClick("40629449","c_iydqno8j","b_dhj1scn4");
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    @Override
    protected void initMobileView(LinearLayout mobileLayout) {
        super.initMobileView(mobileLayout);
        if (ParamMeasureSpec.isNeedDynamicSource(paramMode)) {
            mobileButton.setText(R.string.verify_user);
        }
        mobileCheckbox = initView(mobileLayout, 4);
        mobileButton.setOnClickListener((v) -> {
            if (onBeforeMobileClick()) {
                StatUtil.onClick("40629449","c_iydqno8j","b_tehpo78b");

                onClick.onMobileLoginClick(produceMobile());
            }
        });
    }

    /**
     * Inflating without a parent leaves the layout params unset until addView, which supplies them
     * from the LinearLayout as MarginLayoutParams. So the cast and the 5 dp top margin only work
     * after the add. Tapping anywhere in the row toggles the checkbox.
     */
    private SimpleCheckbox initView(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        LinearLayout checkView = (LinearLayout) inflater
                .inflate(R.layout.verify_checkbox, null);
        viewGroup.addView(checkView, position);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) checkView
                .getLayoutParams();
        lp.topMargin = ViewUtils.dp2px(viewGroup.getContext(), 5);
        SimpleCheckbox checkbox = (SimpleCheckbox) checkView.findViewById(R.id.simple_checkbox);
        TextView linkView = (TextView) checkView.findViewById(R.id.simple_hint);
        initTextView(linkView);
        checkView.setOnClickListener(v -> checkbox.toggle());
        return checkbox;
    }

    /**
     * Hides the hint text but keeps its space in the row; subclasses may override this to show it.
     */
    protected void initTextView(TextView linkView) {
        linkView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean onBeforeAccountClick() {
        return true;
    }

    @Override
    protected boolean onBeforeMobileClick() {
        // The parent's result is ignored, so the mobile click always proceeds.
        super.onBeforeMobileClick();
        return true;
    }
}
