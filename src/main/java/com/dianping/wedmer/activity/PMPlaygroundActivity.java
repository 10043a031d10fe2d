/*
 * Hosts a playground fragment, plus setting and module-list screens stacked over it in one
 * container, with title-bar buttons whose visibility follows the top screen. initView must run
 * first because it builds the container with id android.R.id.primary that every later transaction
 * targets. Setting and module screens are added over the hidden playground on the back stack, so
 * back pops them before leaving the activity. Each back-stack change re-evaluates which buttons
 * show.
 */
package com.dianping.wedmer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.app.NovaActivity;
import com.dianping.picassomodule.fragments.PMModuleListFragment;
import com.dianping.picassomodule.fragments.PMPlaygroundFragment;
import com.dianping.picassomodule.fragments.PMSettingFragment;

import java.util.List;

public class PMPlaygroundActivity extends NovaActivity implements
        PMSettingFragment.PicassoListInteraction {
    /**
     * This is the fragment placed in the container; after recreation it is the one found by tag
     * rather than a new one.
     */
    private Fragment mFragment;
    PMPlaygroundFragment mPlaygroundFragment;
    PMModuleListFragment mModuleListFragment;
    PMSettingFragment settingFragment;
    View viewRefresh;
    View viewAdd;
    View viewSetting;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The same layout is inflated twice because each title-bar item needs its own view
        // instance.
        final ImageView refreshIcon = (ImageView) LayoutInflater.from(PMPlaygroundActivity.this).inflate(R.layout.playground_icon, null);
        refreshIcon.setImageResource(R.drawable.refresh);
        final ImageView settingIcon = (ImageView) LayoutInflater.from(PMPlaygroundActivity.this).inflate(R.layout.playground_icon, null);
        settingIcon.setImageResource(R.drawable.setting1);
        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The last entry of the manager's fragment list decides the buttons. For example,
                // after changeModules adds a setting screen, that screen is the last entry, so
                // only Add shows and the screen's info refreshes. After popping back to the
                // playground, Refresh and Setting show and the playground resets.
                List<Fragment> fragmentList = fm.getFragments();
                Fragment fragment = fragmentList.get(fragmentList.size() - 1);
                if (fragment instanceof PMPlaygroundFragment) {
                    viewAdd.setVisibility(View.GONE);
                    viewRefresh.setVisibility(View.VISIBLE);
                    viewSetting.setVisibility(View.VISIBLE);
                    mPlaygroundFragment.reset();
                } else if (fragment instanceof PMSettingFragment) {
                    viewAdd.setVisibility(View.VISIBLE);
                    viewRefresh.setVisibility(View.GONE);
                    viewSetting.setVisibility(View.GONE);
                    ((PMSettingFragment) fragment).updateInfo();
                } else if (fragment instanceof PMModuleListFragment) {
                    viewAdd.setVisibility(View.GONE);
                    viewRefresh.setVisibility(View.GONE);
                    viewSetting.setVisibility(View.GONE);
                }
            }
        });
        viewSetting = getTitleBar().addRightViewItem(settingIcon, "Setting",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dialog indexes map to actions: 0 opens the setting screen with type 2, 1
                        // opens it with type 1, and 2 clears the stored settings.
                        final String items[] = {"Modules", "WhiteBoard", "Reset"};
                        AlertDialog.Builder ab = new AlertDialog.Builder(PMPlaygroundActivity.this);
                        ab.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) changeModules(2);
                                else if (which == 1) changeModules(1);
                                else if (which == 2) {
                                    reset();
                                }
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                    }
                });
        viewAdd = getTitleBar().addRightViewItem("Add", "Add", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds to the most recently created setting screen; this button is visible only
                // while a setting screen is on top.
                settingFragment.addNewItem();
            }
        });
        viewRefresh = getTitleBar().addRightViewItem(refreshIcon, "Refresh", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detaching and reattaching the same instance rebuilds its view without creating a
                // new fragment.
                getSupportFragmentManager().beginTransaction().detach(mPlaygroundFragment).attach(mPlaygroundFragment).commit();
            }
        });
        // The playground is the first screen shown, so Add starts hidden, as the back-stack
        // handler would set it.
        viewAdd.setVisibility(View.GONE);


    }

    /**
     * Fragment获取
     */
    protected void initView() {
        FragmentManager fm = getSupportFragmentManager();
        mFragment = fm.findFragmentByTag("fragment");
        // A fragment found by tag is taken to be the playground and reused, so recreation does not
        // add a second copy.
        if (mFragment == null) {
            mFragment = getFragment();
        } else {
            mPlaygroundFragment = (PMPlaygroundFragment) mFragment;
        }
        FrameLayout rootView = new FrameLayout(PMPlaygroundActivity.this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setId(android.R.id.primary);
        super.setContentView(rootView);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(android.R.id.primary, mFragment, "fragment");
        // The state-loss-tolerant commit lets the initial placement go through even if state was
        // already saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * 打开模块列表
     */
    @Override
    public void gotoPicassoList() {
        mModuleListFragment = PMModuleListFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        // Hiding rather than replacing keeps the playground alive under the added screen, and the
        // back-stack entry lets back restore it.
        fm.beginTransaction().hide(mPlaygroundFragment).add(android.R.id.primary, mModuleListFragment, "ModuleListFragment").addToBackStack(null).commit();
    }

    private void reset() {
        SharedPreferences preferences = getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE);
        // Clearing the whole preference file wipes every stored playground setting before the
        // fragment resets.
        preferences.edit().clear().commit();
        mPlaygroundFragment.reset();
    }


    private void changeModules(int type) {
        settingFragment = PMSettingFragment.newInstance(type);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().hide(mPlaygroundFragment).add(android.R.id.primary, settingFragment, "SettingFragment").addToBackStack(null).commit();
    }

    @Override
    protected boolean needTitleBarShadow() {
        return false;
    }

    private Fragment getFragment() {
        if (mPlaygroundFragment == null) {
            mPlaygroundFragment = new PMPlaygroundFragment();
        }
        return mPlaygroundFragment;
    }

    @Override
    public void onBackPressed() {
        // Stacked screens are popped one at a time, and back leaves the activity only when the
        // back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
