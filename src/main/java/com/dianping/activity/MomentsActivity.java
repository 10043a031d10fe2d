/*
 * A shop-moments screen with two FragmentTabHost tabs, publish and list, under a title bar that
 * shows the current shop. Tapping the title opens a shop-selection page. On each resume the screen
 * reads "shopid" from the intent data, and a new positive id makes the current fragment reset its
 * shop. A tab change moves the indicator and posts a handler message that calls fragmentChanged on
 * the now-current fragment. While activityStatus is STATUS_CHOOSE_IMAGE the shop reload is
 * skipped; onActivityResult forwards results to the publish fragment and resets the status to 0.
 */
package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dianping.base.widget.CustomImageButton;
import com.dianping.base.widget.TitleBar;
import com.dianping.fragment.CommonBaseFragment;
import com.dianping.fragment.MomentsListFragment;
import com.dianping.fragment.MomentsPublishFragment;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.AppEnvironments;
import com.dianping.wedmer.utils.SchemeUtils;

/**
 * 商家动态
 */
public class MomentsActivity extends WedMerchantActivity{
    /**
     * TAGS and TAB_NAMES share indexes: 0 is the publish tab and 1 the list tab. getTabView and
     * setIndicatorVisible use the same indexes.
     */
    public static final String[] TAGS = new String[]{"publish","list"};
    public static final String[] TAB_NAMES = new String[]{"发布动态","我的动态"};
    /**
     * When activityStatus holds this value, onResume skips reloadShopInfo.
     */
    private static final int STATUS_CHOOSE_IMAGE = 100;
    FragmentTabHost mTabHost;
    LayoutInflater mLayoutInflater;

    private TextView shopNameView;
    private CustomImageButton backButton;
    private LinearLayout titlebarShopSelectPanel;
    /**
     * Current shop id, 0 until set. setShopName and reloadShopInfo assign it.
     */
    public int shopId;
    private int activityStatus = 0;
    /**
     * Runs on the main looper on a later pass than the tab-change callback that posts to it. The
     * current fragment is cast to CommonBaseFragment, so both tab fragments must extend it.
     */
    Handler mhandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment != null){
                ((CommonBaseFragment) fragment).fragmentChanged();
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.dianping.andriod_wedmer_home.R.layout.wedmer_layout_momentcase_activity);
        initViews();
    }

    private void initViews(){
        // The title-bar text view doubles as the shop-name display that setShopName updates.
        shopNameView = (TextView)findViewById(com.dianping.andriod_wedmer_home.R.id.title_bar_title);
        backButton = (CustomImageButton)findViewById(com.dianping.andriod_wedmer_home.R.id.left_view);
        titlebarShopSelectPanel = (LinearLayout) findViewById(com.dianping.andriod_wedmer_home.R.id.title_bar_content_container);

        mLayoutInflater = LayoutInflater.from(this);
        initTabFragments();
        //left back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //门店选择
        titlebarShopSelectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host switches between beta and production through AppEnvironments.isBeta().
                // The query carries an in-app link back to this screen.
                SchemeUtils.start(MomentsActivity.this, "https://m." + (AppEnvironments.isBeta() ? "beta-wedmer" : "wedmer") + ".example/wed/mobile/merchant/bookingSelectShop?caseFlag=1&mUrlStr=dpwedmer://shoptrends");
            }
        });
    }

    /**
     * A null or empty name shows the all-stores label. The id is stored even when the view is
     * missing.
     */
    public void setShopName(int shopId,String shopName) {
        if (null != shopNameView) {
            String showName = TextUtils.isEmpty(shopName)?"全部门店":shopName;
            shopNameView.setText(showName);
        }
        this.shopId = shopId;
    }

    /**
     * idx indexes TAB_NAMES. The view is inflated without a parent and gets its layout when the
     * tab widget adds it.
     */
    private View getTabView(int idx) {


        View pubTabView = mLayoutInflater.inflate(com.dianping.andriod_wedmer_home.R.layout.wedmer_layout_moments_tab_item, null);

        TextView pTabName = (TextView) pubTabView.findViewById(com.dianping.andriod_wedmer_home.R.id.tab_item_name);
        pTabName.setText(MomentsActivity.TAB_NAMES[idx]);


        return pubTabView;
    }

    /**
     * Tabs are added publish first, then list, so child tab views 0 and 1 match TAGS[0] and
     * TAGS[1]. Only the publish indicator starts visible.
     */
    private void initTabFragments() {
        mTabHost = (FragmentTabHost) findViewById(com.dianping.andriod_wedmer_home.R.id.moment_fragment_tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), com.dianping.andriod_wedmer_home.R.id.container);
        mTabHost.getTabWidget().setDividerDrawable(null);


        TabHost.TabSpec pTabSpec = mTabHost.newTabSpec(TAGS[0]);
        pTabSpec.setIndicator(getTabView(0));
        mTabHost.addTab(pTabSpec, MomentsPublishFragment.class, null);

        TabHost.TabSpec lTabSpec = mTabHost.newTabSpec(TAGS[1]);
        lTabSpec.setIndicator(getTabView(1));
        mTabHost.addTab(lTabSpec, MomentsListFragment.class, null);

        setIndicatorVisible(0, true);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // The literal equals TAGS[1]; any other tag is treated as the publish tab.
                if (tabId.equals("list")){
                    setIndicatorVisible(0,false);
                    setIndicatorVisible(1,true);
                } else {
                    setIndicatorVisible(1,false);
                    setIndicatorVisible(0,true);
                }
                // Posted rather than handled inline, so the fragment lookup happens after the tab
                // switch completes.
                mhandler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * Does nothing without a tab host. An out-of-range index is logged instead of thrown.
     */
    private void setIndicatorVisible(int i , boolean visible) {
        if (mTabHost != null)
            try {
                mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(com.dianping.andriod_wedmer_home.R.id.tab_indictor).setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (java.lang.IndexOutOfBoundsException e) {
                Log.d("setVisable",e.getMessage());
            }
    }

    @Override
    protected void onDestroy() {
        if (mhandler != null) {
            // Drops pending tab-change messages so the handler does not reach fragments after
            // destruction.
            mhandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while returning from image choosing, so the publish fragment keeps its state.
        if (activityStatus != STATUS_CHOOSE_IMAGE)
            reloadShopInfo(getIntent().getData());
    }

    /**
     * Returns when shopid is missing or, trimmed, equals a positive current id. Example: current
     * 12 and shopid " 12" returns at once. A shopid of "0" sets the field to 0 and returns without
     * resetting any fragment.
     */
    private void reloadShopInfo(Uri uri){
        String showShopId = uri.getQueryParameter("shopid");

        if (TextUtils.isEmpty(showShopId) || (shopId > 0 && showShopId.trim().equals("" + shopId)))
            return;

        // The field is overwritten before the positivity check, so a non-positive value still
        // replaces the old id.
        shopId = Integer.parseInt(showShopId.trim());
        if (shopId <= 0)
            return;

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (fragment != null) {
            ((CommonBaseFragment) fragment).resetShopId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results only while the publish tab is current. activityStatus is reset
        // afterwards for any result, so the next resume reloads the shop.
        if(getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag()) instanceof MomentsPublishFragment){
            MomentsPublishFragment fragment = (MomentsPublishFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            fragment.onActivityResult(requestCode,resultCode,data);
        }

        activityStatus = 0;
    }



    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this,2);
    }

    /**
     * Setting STATUS_CHOOSE_IMAGE makes the next onResume skip reloadShopInfo until
     * onActivityResult resets it.
     */
    public void setActivityStatus(int status) {
        activityStatus = status;
    }
}
