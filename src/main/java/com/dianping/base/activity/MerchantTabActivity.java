/*
 * Hosts a tabbed screen whose pages come from the subclass's getTabFragmentPages list. onCreate
 * builds that list and, from it, parallel lists of fragment class names and tab items, then the
 * tab view. onStart hides every tagged fragment except the one at currentIndex. A tab click hides
 * the current fragment, shows the target or creates it on first visit, reports a page view and
 * only then updates currentIndex. Query parameters on the launching URI can append extra query
 * text to web tab URLs before those tabs are created. Fragments are found only by an index-based
 * tag, so index, tag and list position must stay aligned.
 */
package com.dianping.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.entity.TabAdapter;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.NovaTitansBaseFragment;
import com.dianping.base.widget.TabView;
import com.dianping.diting.DTAnalytics;
import com.dianping.utils.RedAlertManager;
import com.dianping.widget.view.GAHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 商户通 TAB基础类
 *
 */
public abstract class MerchantTabActivity extends MerchantActivity implements TabView.TabItemClickListener {
    /**
     * Fixed to the base class name rather than the subclass, so every subclass builds the same tag
     * for a given index, e.g. "com.dianping.base.activity.MerchantTabActivity_2".
     */
    private final String CLS = MerchantTabActivity.class.getName();
    private Context context = this;
    protected int currentIndex = 0;
    /**
     * Exposed through isOnRestart; clickItem resets it to false when it switches to an existing
     * tab that is not a web fragment, or to a web fragment that reports tabRefreshed.
     */
    private boolean onRestart = false;
    /**
     * Lets onResume skip the first resume and refresh the analytics page name and request id only
     * on later resumes.
     */
    private boolean hasResume = false;
    private boolean isFirstResume = true;
    protected RelativeLayout rootLayout;
    /**
     * Filled by initExtraData: the key "tab" maps to the tab parameter, and a tab index as a
     * string maps to the "e" parameter for that tab.
     */
    private HashMap<String, String> extraData = new HashMap<>();

    protected TabAdapter tabAdapter;
    protected TabView tabView;
    protected List<String> fragmentList;
    protected List<TabItem> tabItemList;
    private ArrayList<FragmentPage> fragmentPageList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(com.dianping.android_jla_basic_dppos.R.layout.activity_merchant_tab);
        DTAnalytics.setAutoModeEnable(this, false);
        initExtraData();
        hideTitleBar();
        // Order matters: initExtraData must run first because setFragmentPageData reads extraData,
        // and checkData must run before initTabView because the TabAdapter is built from
        // tabItemList.
        checkData(savedInstanceState);
        initTabView();
        onRestart = false;
        // The "index" intent parameter picks the initial tab, defaulting to 0; it takes effect in
        // onStart.
        currentIndex = getIntParam("index", 0);
        isFirstResume = true;
    }

    /**
     * 重置Tab
     */
    protected void clearsTabs() {
        // Empties the lists, adapter and view in place, each null-checked; fragments already added
        // to the fragment manager are not touched.
        if (this.fragmentList != null) {
            this.fragmentList.clear();
        }
        if(this.tabItemList != null) {
            this.tabItemList.clear();
        }
        if (fragmentPageList != null) {
            this.fragmentPageList.clear();
        }
        if (tabAdapter != null) {
            tabAdapter.clear();
        }
        if (tabView != null) {
            tabView.clear();
        }
    }

    /**
     * Example: a data URI with "?index=1&e=x&tab=3" yields {"1"="x", "tab"="3"}. index and e are
     * kept only as a pair. Any exception while reading the URI is swallowed, so launch continues
     * without extra data.
     */
    private void initExtraData() {
        Intent intent = getIntent();
        try {
            Uri u = intent.getData();
            if (u != null) {
                String tabIndex = u.getQueryParameter("tab");
                String webIndex = u.getQueryParameter("index");
                String e = u.getQueryParameter("e");
                if (webIndex != null && e != null) {
                    extraData.put(webIndex, e);
                }
                if (tabIndex != null) {
                    extraData.put("tab", tabIndex);
                }
            }
        } catch (Exception ex) {
        }
    }

    public String getExtraData(String key) {
        return extraData.get(key);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity re-hides every fragment except the
        // current one.
        setSelectedTab(currentIndex);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped here; later resumes set the current tab's page name and a
        // fresh random request id.
        if (hasResume) {
            GAHelper.instance().setGAPageName(getPageName());
            GAHelper.instance().setRequestId(this ,UUID.randomUUID().toString(), null, false);
        }
        hasResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the current tab's page name to the analytics client on every pause.
        DTAnalytics.forcePD(this, getPageName(), null);
    }

    public void setSelectedTab(int index) {
        chooseSpecifiedTab(index);
        tabView.setSelectedTab(index);
    }

    private void chooseSpecifiedTab(int index) {
        // Only hides fragments. The fragment at index is neither shown nor created, and positions
        // whose fragment was never added are skipped. commitAllowingStateLoss avoids an exception
        // if state is already saved, and executePendingTransactions applies the hide before the
        // caller updates tabView.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragmentPageList != null) {
            for (int pos = 0; pos < fragmentPageList.size(); pos++) {
                if (pos == index) {
                    continue;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(pos));
                if (fragment != null) {
                    ft.hide(fragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public String getFragmentTag(int fragmentIndex) {
        return CLS + "_" + fragmentIndex;
    }

    private void checkData(Bundle savedInstanceState) {
        // Builds fragmentList and tabItemList in the same order as fragmentPageList, so one index
        // addresses all three.
        fragmentPageList = getTabFragmentPages();

        if(fragmentPageList != null) {
            for(int i = 0; i < fragmentPageList.size(); i++) {
                setFragmentPageData(fragmentPageList.get(i), i);
            }
        }
        fragmentList = new ArrayList<>(fragmentPageList.size());
        tabItemList = new ArrayList<>(fragmentPageList.size());
        for (FragmentPage fragmentPage: fragmentPageList) {
            tabItemList.add(fragmentPage.getTabItem());
            fragmentList.add(fragmentPage.getClassName());
        }
    }

    private void setFragmentPageData(FragmentPage page, int index) {
        // Applies only to pages whose class name equals NovaTitansFragment's, resolved by name; a
        // ClassNotFoundException is only logged. Example: url "page?a=1" with extra "b=2" for this
        // index becomes "page?a=1&b=2", and "page" becomes "page?b=2". The extra is skipped when
        // it equals the whole url. The page's own arg bundle is changed in place.
        String className = page.getClassName();
        try {
            if (className.equals(Class.forName("com.dianping.base.web.ui.NovaTitansFragment").getName())) {
                String url = page.getArgBundle().getString("url");
                String e = extraData.get(String.valueOf(index));
                if (url != null && e != null && !url.contentEquals(e)) {
                    StringBuilder urlBuilder = new StringBuilder(url);
                    urlBuilder.append(url.contains("?") ? "&" : "?");
                    urlBuilder.append(e);
                    page.getArgBundle().putString("url", urlBuilder.toString());
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void initTabView() {
        rootLayout = (RelativeLayout) findViewById(com.dianping.android_jla_basic_dppos.R.id.rootView);
        tabView = (TabView) findViewById(com.dianping.android_jla_basic_dppos.R.id.tabLayout);
        tabAdapter = new TabAdapter(context, tabView, tabItemList);
        tabView.setTabAdapter(tabAdapter);
        // Tab clicks come back through clickItem.
        tabView.setTabItemClickListener(this);
    }

    public TabView getTabView() {
        return this.tabView;
    }

    public void addTab(FragmentPage fragmentPage) {
        // Does nothing when no page list exists. The new page takes index size-1, which is used
        // both for its extra-data lookup and for its tab item view.
        if (fragmentPageList != null) {
            fragmentPageList.add(fragmentPage);

            setFragmentPageData(fragmentPage, fragmentPageList.size() - 1);
            fragmentList.add(fragmentPage.getClassName());
            tabAdapter.addTabItem(fragmentPage.getTabItem());
            tabView.addTab(tabAdapter.getItemView(fragmentPageList.size() - 1));
        }

    }

    @Override
    public String getPageName() {
        String name = "";
        // The range check keeps a stale currentIndex from throwing; a blank or missing page name
        // falls back to "MerchantTabActivity".
        if (currentIndex >= 0 && currentIndex < fragmentPageList.size()) {
            name = fragmentPageList.get(currentIndex).getPageName();
        }
        if (TextUtils.isEmpty(name)) {
            name = "MerchantTabActivity";
        }
        return name;
    }


    /**
     * 子类重写此方法，用于计算webpv的url
     */
    protected void onTabChanged(int tabIndex) {
    }

    /**
     * Same page-name fallback as getPageName, but for the target index; each tab switch sets that
     * name and a new random request id.
     */
    private void tabPV(int tabIndex) {
        String name = "";
        if (tabIndex >= 0 && tabIndex < fragmentPageList.size()) {
            name = fragmentPageList.get(tabIndex).getPageName();
        }
        if (TextUtils.isEmpty(name)) {
            name = "MerchantTabActivity";
        }
        GAHelper.instance().setGAPageName(name);
        GAHelper.instance().setRequestId(this ,UUID.randomUUID().toString(), null, false);
    }

    @Override
    public void clickItem(int index) {
        // Indices outside tabItemList are ignored without any state change.
        if (index < 0 || index >= tabItemList.size()) return;

        onTabChanged(index);

        // Clearing the superscript before notifyDataSetChanged makes the badge disappear on this
        // redraw.
        tabItemList.get(index).isShowSuperscript = false;

        RedAlertManager.getInstance().updateRedAlert(tabItemList.get(index).moduleName);

        tabAdapter.notifyDataSetChanged();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // currentIndex still holds the previous tab here. If index equals currentIndex, the same
        // fragment is hidden and then shown in one transaction, and gets fragmentPause followed by
        // fragmentResume.
        Fragment fromFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(currentIndex));
        Fragment toFragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
        if (fromFragment != null) {
            ft.hide(fromFragment);
            if (fromFragment instanceof MerFragmentLifeCycle) {
                ((MerFragmentLifeCycle)fromFragment).fragmentPause();
            }
        }
        // On the first visit the fragment is created from its class name and the page's arg
        // bundle, then added under its tag so later lookups find it.
        if (toFragment == null) {
            toFragment = Fragment.instantiate(context, fragmentList.get(index), fragmentPageList.get(index).getArgBundle());
            ft.add(com.dianping.android_jla_basic_dppos.R.id.fragmentContainer, toFragment, getFragmentTag(index));
        } else {
            ft.show(toFragment);
            if (toFragment instanceof MerFragmentLifeCycle) {
                ((MerFragmentLifeCycle)toFragment).fragmentResume();
            }

            // A web fragment not yet tab-refreshed has its URL copied into gaExtra.url; onRestart
            // is cleared only when it reports tabRefreshed.
            if (toFragment instanceof NovaTitansBaseFragment) {
                NovaTitansBaseFragment NovaTitansBaseFragment = (NovaTitansBaseFragment) toFragment;
                if (!NovaTitansBaseFragment.tabRefreshed()) {
                    gaExtra.url = NovaTitansBaseFragment.getWebUrl();
                } else if (onRestart) {
                    onRestart = false;
                }
            } else {
                onRestart = false;
            }
        }
        ft.commitAllowingStateLoss();
        // Runs the transaction now, so the new fragment is attached before the page view and the
        // currentIndex update.
        getSupportFragmentManager().executePendingTransactions();

        tabPV(index);

        // Updated last, so the tab is only marked current after the transaction and page view are
        // done.
        currentIndex = index;
    }


    public void hideSuperscriptAtTabIndex(int index) {
        // Bounds come from fragmentPageList while tabItemList is indexed; checkData builds both
        // lists with the same length.
        if (index >= 0 && index < getTabSize()) {
            tabItemList.get(index).isShowSuperscript = false;
            tabAdapter.notifyDataSetChanged();
        }
    }

    public void showSuperscriptAtTabIndex(int index) {
        if (index >= 0 && index < getTabSize()) {
            tabItemList.get(index).isShowSuperscript = true;
            tabAdapter.notifyDataSetChanged();
        }
    }

    protected abstract ArrayList<FragmentPage> getTabFragmentPages();

    protected int getTabSize() {
        return fragmentPageList.size();
    }

    protected List<FragmentPage> getPages() {
        return this.fragmentPageList;
    }


    protected Fragment getFragmentAtIndex(int index) {
        // Returns null for a tab that has never been opened.
        return getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
    }

    public boolean isOnRestart() {
        return onRestart;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current tab's fragment receives the result, and only if it has been created.
        Fragment fragment = getFragmentAtIndex(getCurrentIndex());
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
