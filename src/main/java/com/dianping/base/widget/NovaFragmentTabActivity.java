package com.dianping.base.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import com.dianping.accountservice.AccountService;
import com.dianping.android_wedmer_base.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.model.UserProfile;

/**
 * A page of fragment tabs: a FragmentTabHost (android:id/tabhost) whose fragments are shown in
 * R.id.realtabcontent. Subclasses add the tabs through mTabManager and hear tab changes in
 * onTabChanged.
 */
public class NovaFragmentTabActivity extends MerchantActivity implements TabHost.OnTabChangeListener {

    protected FragmentTabHost mTabHost;
    protected TabManager mTabManager;

    /**
     * Adds tabs to the tab host, each showing a new fragment of its class.
     */
    public class TabManager {

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
            mTabHost.addTab(tabSpec, clazz, args);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnContentView();
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        mTabManager = new TabManager();
    }

    /**
     * Sets the layout holding the tab host.
     */
    protected void setOnContentView() {
        setContentView(R.layout.nova_fragment_tab_activity);
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onProfileChanged(AccountService sender) {
        super.onProfileChanged(sender);
        DPObject profile = sender.profile();
        UserProfile userProfile = null;
        if (profile != null) {
            try {
                userProfile = profile.decodeToObject(UserProfile.DECODER);
            } catch (Exception e) {
                userProfile = null;
            }
        }
        onAccountSwitched(userProfile);
    }

    /**
     * The signed-in account's profile changed (a switch or a refresh).
     */
    public void onAccountSwitched(UserProfile newUserProfile) {
    }
}
