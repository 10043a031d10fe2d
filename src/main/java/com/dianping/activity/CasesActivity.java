/*
 * Hosts two tabs, case and package, in a FragmentTabHost, and each tab is backed by a fragment
 * that receives the same argument bundle. The shop id comes from the shopid query parameter of the
 * launching URI. It is read in onCreate before the tabs are built, so it can go into that bundle.
 * Each tab switch toggles the tab indicators and then, through a main-thread handler, calls
 * fragmentChanged on the now-current fragment. Each resume checks the URI again, and a changed
 * shop id is stored and pushed to the current fragment through resetShopId.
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

import com.dianping.andriod_wedmer_home.R;
import com.dianping.base.widget.CustomImageButton;
import com.dianping.base.widget.TitleBar;
import com.dianping.fragment.CaseFragment;
import com.dianping.fragment.CommonBaseFragment;
import com.dianping.fragment.PackageFragment;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.SchemeUtils;

/**
 * 案例和套餐的页面容器
 * 本宿主容器中包含{@link com.dianping.fragment.CaseFragment},{@link com.dianping.fragment.PackageFragment}
 */
public class CasesActivity extends WedMerchantActivity {

    /**
     * TAGS and TAB_NAMES are parallel arrays: index 0 is the case tab and index 1 the package tab.
     * The tag is what findFragmentByTag and onTabChanged match against.
     */
    public static final String[] TAGS = {"case", "package"};
    public static final String[] TAB_NAMES = {"案例", "套餐"};
    private CustomImageButton backButton;
    private LinearLayout titlebarShopSelectPanel;
    private TextView shopNameView;
    /**
     * Empty means no shop was chosen, and initTabFragments then leaves shopid out of the fragment
     * arguments.
     */
    public String shopId = "";

    LayoutInflater mLayoutInflater;
    FragmentTabHost mTabHost;
    /**
     * Posting through this main-looper handler makes fragmentChanged run on a later pass of the
     * message loop rather than inside the tab-change callback. The cast requires every tab
     * fragment to extend CommonBaseFragment, and a null lookup is skipped.
     */
    Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
            if (fragment != null) {
                ((CommonBaseFragment)fragment).fragmentChanged();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wedmer_layout_momentcase_activity);
        Uri uri = getIntent().getData();
        // Must run before initViews, because initTabFragments copies shopId into the fragments'
        // arguments.
        getIntentShopId(uri);
        initViews();
    }

    private void getIntentShopId(Uri uri) {
        if (uri != null && uri.getQueryParameter("shopid") != null) {
            shopId = uri.getQueryParameter("shopid");
        }
    }

    private void initViews() {
        shopNameView = (TextView) findViewById(R.id.title_bar_title);
        backButton = (CustomImageButton) findViewById(R.id.left_view);
        titlebarShopSelectPanel = (LinearLayout) findViewById(R.id.title_bar_content_container);
        mLayoutInflater = LayoutInflater.from(this);

        initTabFragments();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the title area opens the shop-selection page through SchemeUtils.
        titlebarShopSelectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeUtils.start(CasesActivity.this, "https://m.dianping.com/wed/mobile/merchant/bookingSelectShop?caseFlag=1&mUrlStr=dpwedmer://shopcasepackage");
            }
        });
    }

    /**
     * An empty shopName shows the all-stores label, and an empty shopId leaves the current shopId
     * unchanged, so a call with ("", "") only resets the title.
     */
    public void setShopName(String shopId, String shopName) {
        if (shopNameView != null) {
            String s = TextUtils.isEmpty(shopName) ? "全部门店" : shopName;
            shopNameView.setText(s);
        }
        if (!TextUtils.isEmpty(shopId)) {
            this.shopId = shopId;
        }
    }

    private View getTabView(int tabIndex) {
        // Inflated without a parent view; tabIndex must be 0 or 1 to index TAB_NAMES.
        View pubTabView = mLayoutInflater.inflate(R.layout.wedmer_layout_moments_tab_item, null);
        TextView pTabName = (TextView) pubTabView.findViewById(R.id.tab_item_name);
        pTabName.setText(TAB_NAMES[tabIndex]);
        return pubTabView;
    }
    private void initTabFragments() {
        mTabHost = (FragmentTabHost) findViewById(R.id.moment_fragment_tabhost);
        // setup must come before any addTab, and R.id.container is where the selected tab's
        // fragment is placed.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // One bundle is shared by both tabs, so both fragments start with the same shopid, or with
        // none.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(shopId)) {
            bundle.putString("shopid", shopId);
        }
        TabHost.TabSpec pTabSpec = mTabHost.newTabSpec(TAGS[0]);
        pTabSpec.setIndicator(getTabView(0));
        mTabHost.addTab(pTabSpec, CaseFragment.class, bundle);

        TabHost.TabSpec lTabSpec = mTabHost.newTabSpec(TAGS[1]);
        lTabSpec.setIndicator(getTabView(1));
        mTabHost.addTab(lTabSpec, PackageFragment.class, bundle);

        //default select
        setIndicatorVisible(0, true);

        // Any tag other than the package tag is treated as the case tab. Exactly one indicator is
        // visible after each change, and the queued handler message then notifies the newly
        // current fragment.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(TAGS[1])) {
                    Log.d("onTabChanged", TAGS[1]);
                    setIndicatorVisible(0, false);
                    setIndicatorVisible(1, true);

                } else {
                    Log.d("onTabChanged", TAGS[0]);
                    setIndicatorVisible(1, false);
                    setIndicatorVisible(0, true);
                }
                mhandler.sendEmptyMessage(0);
            }
        });
    }


    /**
     * Each tab item layout has its own tab_indictor view. GONE is used rather than INVISIBLE, so a
     * hidden indicator takes no space. An IndexOutOfBoundsException is only logged.
     */
    private void setIndicatorVisible(int index, boolean visible) {
        if (mTabHost != null) {
            try {
                mTabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tab_indictor).setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (IndexOutOfBoundsException e) {
                Log.d("setVisable", e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mhandler != null){
            // Dropping queued messages keeps handleMessage from touching the fragment manager
            // after the activity is destroyed.
            mhandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Runs on every resume, including the first one right after onCreate; in that case the id
        // equals the one already read, so nothing changes.
        reloadShopInfo(uri);
    }

    /**
     * Example: shopId is "12" and the URI has shopid=" 34 ". The trimmed "34" differs, so shopId
     * becomes "34" and only the fragment of the current tab gets resetShopId. A null URI or a
     * missing parameter leaves everything as it was.
     */
    private void reloadShopInfo(Uri uri) {
        if (uri == null) {
            return;
        }
        String shopIdStr = uri.getQueryParameter("shopid");
        // The trimmed value is compared and stored. The second check is there
        // because a whitespace-only value becomes empty after trimming.
        if(!TextUtils.isEmpty(shopIdStr)&&(TextUtils.isEmpty(shopId)||!shopId.equals(shopIdStr.trim()))){
            shopId = shopIdStr.trim();
            if(!TextUtils.isEmpty(shopId)){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
                if (fragment != null) {
                    ((CommonBaseFragment)fragment).resetShopId();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected TitleBar initCustomTitle(){
        return TitleBar.build(this, 2);
    }
}
