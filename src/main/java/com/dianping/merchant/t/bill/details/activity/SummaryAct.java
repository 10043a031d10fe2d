/*
 * Shows one bill category as two tabs, by deal and by shop. The "type" extra picks the category:
 * flag is 0 for type 0 or 1, and (type-1)*2 otherwise, and flag/2 indexes titles. Two
 * SummariesFragments are built with codes flag and flag+1 and the same pay plan, then placed in a
 * ViewPager. A CommonNavigator tab strip is bound to that pager.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.merchant.t.bill.details.adapter.SimpleViewPageAdapter;
import com.dianping.merchant.t.bill.details.fragment.SummariesFragment;
import com.dianping.widget.indicator.ViewPagerHelper;
import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.CommonNavigator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.CommonNavigatorAdapter;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerTitleView;
import com.dianping.widget.indicator.navigator.commonnavigator.indicators.LinePagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.dianping.widget.indicator.navigator.commonnavigator.titles.SimplePagerTitleView;

public class SummaryAct extends MerchantActivity{

    String[] titles = {"团购汇总","退款","归还保底"};
    String[] items = {"按套餐汇总","按门店汇总"};

    ViewPager pager;
    SummariesFragment[] pages;
    DPObject payDPObject;
    int type,flag;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.TuanAppTheme);
        type = getIntent().getIntExtra("type",0);
        payDPObject = getIntent().getParcelableExtra("PayPlanDo");
        // For example, type 2 gives flag 2, title index 1 and fragment codes 2 and 3; type 3 gives
        // flag 4, title index 2 and codes 4 and 5.
        flag = type==0?0:(type-1)*2;
        setTitle(titles[flag/2]);
        // initView reads flag and payDPObject, so it must come after the lines above.
        initView();

    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        setContentView(R.layout.activity_tuan_income);
    }

    private void initView(){
        pages = new SummariesFragment[2];
        pages[0] = SummariesFragment.getSummaryFragment(flag,payDPObject,type);
        // Even codes fetch the by-deal grouping and odd codes the by-shop one. The activity's type
        // is passed through as each fragment's tuan_refund value.
        pages[1] = SummariesFragment.getSummaryFragment(flag + 1,payDPObject,type);

        pager = (ViewPager)findViewById(R.id.pager);
        SimpleViewPageAdapter adapter = new SimpleViewPageAdapter(getSupportFragmentManager(), pages, items);
        pager.setAdapter(adapter);

        // initIndicator reads the pager field, so it runs only after pager has been assigned and
        // given its adapter.
        initIndicator();
    }

    private void initIndicator() {
        ViewpagerIndicator indicator = (ViewpagerIndicator) findViewById(R.id.view_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true); // 宽度自适应
        indicator.setNavigator(commonNavigator); // 将指示器添加到ViewpagerIndicator里
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One tab for each entry in items, matching the two pages.
                return items.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setText(items[index]);
                title.setTextSize(16);
                title.setNormalColor(Color.parseColor("#000000"));
                title.setSelectedColor(Color.parseColor("#ff6633"));
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab moves the pager to that tab's index.
                        if (pager != null) {
                            pager.setCurrentItem(index);
                        }
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#ff6633"));  // 设置底线的颜色
                return indicator;
            }
        });
        ViewPagerHelper.bind(indicator, pager);
    }



}
