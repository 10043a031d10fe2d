/*
 * Builds a bottom-tab screen whose tabs come from a presenter, not from getTabFragmentPages, which
 * returns an empty list. onCreate and onNewIntent both ask the presenter for tab info.
 * getTabInfoSuccess then clears the tabs and adds a page for each non-null KoubeiTab that is
 * either an H5 tab or has one of two known actionUrls, recording a matching tag in tabTags, and
 * setTabSelected picks the starting tab from the intent's data URI. tabTags stays index-aligned
 * with the added tabs so a URI host can be mapped back to a tab position. onResume may overlay a
 * one-time guide view, and onTabChanged writes statistics events for the selected page.
 */
package com.dianping.merchant.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.presenter.NewReputationMainPresenter;
import com.dianping.merchant.reputation.ShopReputationFragment;
import com.dianping.merchant.t.fragment.DealCommentListFragment;
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.IPresenter;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class NewReputationMainActivity extends MerchantTabActivity implements NewReputationMainContract
        .View {

    /**
     * Created once by addGuideView; because it stays non-null afterwards, later resumes never add
     * a second guide view.
     */
    private LinearLayout mLayout;//提示view
    /**
     * Created directly in onCreate and released in onDestroy before the superclass teardown.
     */
    NewReputationMainContract.Presenter presenter;
    /**
     * One tag per added tab, in addTab order: the full actionUrl for H5 tabs, or the host part of
     * the native scheme URL (for example dealcommentlist) for native tabs, so setTabSelected can
     * match uri.getHost() to an index.
     */
    private ArrayList<String> tabTags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tabTags is created before getTabInfo so it exists whenever getTabInfoSuccess runs.
        tabTags = new ArrayList<String>();
        presenter = new NewReputationMainPresenter(this);
        presenter.getTabInfo();
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // No pages are given up front; every tab is added later in getTabInfoSuccess.
        return new ArrayList<FragmentPage>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the guide appears as soon as the preference flags allow it.
        showGuideView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //尝试到后台取口碑tab的信息
        presenter.getTabInfo();
    }

    private void showGuideView() {
        // The guide shows only while HasMerchant is true and HasMerchant_done is still false; both
        // default to false, so a missing HasMerchant key never shows it.
        if (!PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant_done",
                false) && PreferencesUtils.getBoolean(getBaseContext(), "HasMerchant", false)) {
            addGuideView();
        }
    }

    private void addGuideView() {
        if (mLayout == null) {
            mLayout = (LinearLayout) View.inflate(getBaseContext(),R.layout
                    .main_guide_icon, null);
            View icon = mLayout.findViewById(R.id.toast_click);
            icon.setClickable(true);
            // The left margin is a tenth of the screen width, e.g. 108 px on a 1080 px screen, and
            // the bottom margin is the tab host height minus 5 px, which places the icon just over
            // the tab bar.
            int width = getResources().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The guide is pinned to the parent's bottom-left corner.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.setMargins(width / 10, 0, 0, (int) (getResources().getDimension(R.dimen
                    .tab_host_widget_height) - 5));
            // The rules above only take effect because rootView is cast to a RelativeLayout.
            RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.rootView);
            frameLayout.addView(mLayout, params);

            icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Storing HasMerchant_done makes showGuideView skip the guide on later
                    // launches, while hiding the view covers the current screen.
                    PreferencesUtils.putBoolean(v.getContext(), "HasMerchant_done", true);
                    mLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released first, while the activity is still intact.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(IPresenter... presenters) {

    }

    @Override
    public void getTabInfoSuccess(KoubeiTabList model, boolean readCache) {
        // A null or empty list returns before clearing, so the tabs already shown stay in place.
        if (model == null || model.list == null || model.list.length == 0) {
            return;
        }
        KoubeiTab[] tabs = model.list;
        // Tabs and tags are cleared together so their indices stay aligned for setTabSelected.
        clearsTabs();
        tabTags.clear();

        for (KoubeiTab tab : tabs) {
            if (tab == null) {
                continue;
            }
            // H5 tabs open the action URL in a web fragment, passed as the url argument, and
            // always use remote icons.
            if (tab.isH5Page) {
                TabItem tabItem =
                        new TabItem(tab.tabName, false, tab.clickIconUrl, tab.defaultIconUrl);
                tabItem.elementId = tab.elementId;
                Bundle bundle = new Bundle();
                bundle.putString("url", tab.actionUrl);
                addTab(new FragmentPage(NovaTitansFragment.class.getName(), tabItem, bundle,
                        tab.elementId));
                tabTags.add(tab.actionUrl);
                continue;
            }
            // Native tabs are chosen by actionUrl; any other URL adds neither a page nor a tag,
            // which keeps tabTags aligned with the pages.
            switch (tab.actionUrl) {
                case "dpmer://dealcommentlist":
                    //从缓存读取时使用本地默认图标
                    TabItem dealCommentListTabItem;
                    if (!readCache) {
                        dealCommentListTabItem = new TabItem(tab.tabName, false, tab.clickIconUrl,
                                tab.defaultIconUrl);
                    } else {
                        dealCommentListTabItem = new TabItem(tab.tabName, false, R.drawable
                                .koubei_icon_tuandan_click, R.drawable.koubei_icon_tuandan_normal);
                    }

                    Bundle dealListbundle = new Bundle();
                    dealListbundle.putString("url", tab.actionUrl);
                    dealCommentListTabItem.elementId = tab.elementId;
                    addTab(new FragmentPage(DealCommentListFragment.class.getName(),
                            dealCommentListTabItem, dealListbundle, tab.elementId));
                    tabTags.add("dealcommentlist");
                    break;
                case "dpmer://dpmtshopreview":

                    //从缓存读取时使用本地默认图标
                    TabItem shopReviewTabItem;
                    if (!readCache) {
                        shopReviewTabItem = new TabItem(tab.tabName, false, tab.clickIconUrl,
                                tab.defaultIconUrl);
                    } else {
                        shopReviewTabItem = new TabItem(tab.tabName, false, R.drawable
                                .koubei_icon_dianping_click, R.drawable.koubei_icon_dianping_normal);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", tab.actionUrl);
                    shopReviewTabItem.elementId = tab.elementId;
                    addTab(new FragmentPage(ShopReputationFragment.class.getName(), shopReviewTabItem,
                            bundle, tab.elementId));
                    tabTags.add("dpmtshopreview");
                    break;
            }
        }

        // Runs after every tab is added, so index bounds and tag lookups see the full list.
        setTabSelected();

    }

    private void setTabSelected() {
        Uri uri = getIntent().getData();
        int tabIndex = 0;
        if (uri != null && uri.toString().contains("newreputation") && uri.getQueryParameter("tab") != null) {
            try {
                // A non-numeric value such as tab=abc leaves tabIndex at 0.
                tabIndex = Integer.parseInt(uri.getQueryParameter("tab"));
            } catch (NumberFormatException e) {
                Log.d(getClass().getSimpleName(), "tabIndex parse to int failed");
            }
            // Out-of-range values fall back to the first tab, e.g. tab=7 with three tabs selects
            // tab 0.
            if (tabIndex < 0 || tabIndex >= getTabSize()) {
                tabIndex = 0;
            }
            setSelectedTab(tabIndex);
            //设置顶部tab选中
            chooseTopIndex(tabIndex);
        } else {
            if (uri != null && tabTags.contains(uri.getHost())) {
                // The first matching tag wins; the top index still comes from the URI's index
                // parameter.
                for (int i = 0; i < tabTags.size(); i++) {
                    if (tabTags.get(i).equals(uri.getHost())) {
                        setSelectedTab(i);
                        chooseTopIndex(i);
                        return;
                    }
                }
            } else if (tabTags.size() > 0) {
                setSelectedTab(0);
            }
        }
    }

    @Override
    protected void onTabChanged(int tabInt) {
        List<FragmentPage> pages = getPages();
        // Out-of-range indices or a missing page list are ignored without logging.
        if (tabInt < 0 || pages == null || tabInt >= pages.size()) {
            return;
        }
        //页面跳转后记录tab的click、view
        FragmentPage fragmentPage = pages.get(tabInt);
        TabItem tabItem = fragmentPage != null ? fragmentPage.getTabItem() : null;
        // A page without a tab item is logged with an empty element id.
        String elementID = tabItem != null ? tabItem.elementId : "";
        String page_info_key = AppUtil.generatePageInfoKey(NewReputationMainActivity.class);
        Statistics.getChannel("cbg").writeModelClick(page_info_key, elementID, null, "c_c36mmj7l");
        //团单评论模块特殊处理
        Bundle fragmentBundle = fragmentPage != null ? fragmentPage.getArgBundle() : null;
        // The url argument identifies the deal comment list page, which additionally gets a view
        // event.
        String url = fragmentBundle != null ? fragmentBundle.getString("url") : "";
        if ("dpmer://dealcommentlist".equals(url)) {
            Statistics.getChannel("cbg").writeModelView(page_info_key, null, null, "c_v2uhpg24");
        }
    }

    @Override
    public void showDialog(String msg) {
        // Messages from the presenter are shown in the base activity's progress dialog.
        showProgressDialog(msg);
    }

    /***@brief 底部tab切换时选择顶部tab
     * ***/
    private void chooseTopIndex(int tabInt) {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        // The fragment is looked up by the tab's tag and may not exist yet, in which case nothing
        // changes.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getFragmentTag(tabInt));
        if (fragment != null) {
            int index = 0;
            try {
                // parseInt on a missing index parameter throws, so the top index then stays 0.
                index = Integer.parseInt(uri.getQueryParameter("index"));
            } catch (Exception e) {
                com.dianping.util.Log.d(getClass().getSimpleName(), e.getMessage());
            }
            // Each native fragment exposes its own top selector; web fragments are left as they
            // are.
            if (fragment instanceof DealCommentListFragment) {
                ((DealCommentListFragment) fragment).getCustomTitleTab().setCurrentTabByIndex(index);
            } else if (fragment instanceof ShopReputationFragment) {
                ((ShopReputationFragment) fragment).setTopIndex(index);
            }
        }
    }
}
