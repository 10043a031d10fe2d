/*
 * Supplies the login pages for a pager according to the theme's login type. ACCOUNT and MOBILE
 * give one page, while ACCOUNT_MOBILE and MOBILE_ACCOUNT give two pages in that order, with tab
 * titles to match. Button text, listener and behavior code are copied into a page when getItem
 * builds it. Later listener changes are also pushed to the last-built pages of each kind. The
 * adapter also tracks the fragments it has instantiated and the current primary page.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableString;
import android.view.ViewGroup;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page the pager last set as primary; null until the first setPrimaryItem call.
     */
    private Fragment mPrimaryFragment;

    /**
     * Fragments returned by instantiateItem and not yet destroyed; getFragments exposes them as a
     * read-only view.
     */
    private ArrayList<Fragment> mFragments;
    private Context mContext;
    private AccountLoginFragment mAccountLoginFragment;
    private MobileLoginFragment mMobileLoginFragment;
    private EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;
    private String mLoginBtnTxt;
    /**
     * Static, so it is shared by all adapters. Each constructor with a two-page type overwrites
     * it, and single-page types leave it unchanged.
     */
    private static String[] tabTitleArr;
    private int mUserBehavior = 0;

    public int getUserBehavior() {
        return mUserBehavior;
    }

    public void setUserBehavior( int behavior) {
        mUserBehavior = behavior;
    }

    public LoginPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The initial capacity comes from getCount, which already reads the theme's login type.
        mFragments = new ArrayList<>(getCount());
        mContext = context;

        EPassportTheme.LoginType loginType = BizThemeManager.THEME.getLoginType();
        if (loginType == EPassportTheme.LoginType.ACCOUNT_MOBILE) {
            tabTitleArr = new String[]{"账号密码登录", "手机验证登录"};
        } else if (loginType == EPassportTheme.LoginType.MOBILE_ACCOUNT) {
            tabTitleArr = new String[]{"手机验证登录", "账号密码登录"};
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast requires every page to be a BaseLoginFragment. The listener is also applied to
        // fragments restored from state, which getItem did not build.
        BaseLoginFragment fragment = (BaseLoginFragment) super.instantiateItem(container, position);
        if (null != fragment && mLoginBtnClickListener != null) {
            fragment.setLoginBtnClickListener(mLoginBtnClickListener);
        }
        mFragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryFragment = (Fragment) object;
    }

    public Fragment getPrimaryFragment() {
        return mPrimaryFragment;
    }

    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(mFragments);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Each call builds a new fragment and overwrites the matching cached field, so the fields
        // hold the most recently built page of each kind; a type matching no case yields null.
        switch (BizThemeManager.THEME.getLoginType()) {
            case ACCOUNT:
                mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                fragment = mAccountLoginFragment;
                break;
            case MOBILE:
                mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                fragment = mMobileLoginFragment;
                break;
            case ACCOUNT_MOBILE:
                // In ACCOUNT_MOBILE, position 0 is the account page and any other position is the
                // mobile page; MOBILE_ACCOUNT below is the mirror image.
                if (position == 0) {
                    mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                    fragment = mAccountLoginFragment;
                } else {
                    mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                    fragment = mMobileLoginFragment;
                }
                break;
            case MOBILE_ACCOUNT:
                if (position == 0) {
                    mMobileLoginFragment = MobileLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                    fragment = mMobileLoginFragment;
                } else {
                    mAccountLoginFragment = AccountLoginFragment.newInstance(mLoginBtnTxt, mLoginBtnClickListener, mUserBehavior);
                    fragment = mAccountLoginFragment;
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;

        EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();
        // For example, MOBILE_ACCOUNT gives 2 and ACCOUNT gives 1; a type matching no case gives 0
        // pages.
        switch (type) {
            case ACCOUNT:
            case MOBILE:
                count = 1;
                break;
            case MOBILE_ACCOUNT:
            case ACCOUNT_MOBILE:
                count = 2;
                break;
        }

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the title array in the same order as getItem; for example, in
        // MOBILE_ACCOUNT, position 1 gets the account-login title.
        SpannableString sb = new SpannableString(tabTitleArr[position]);

        return sb;
    }

    public void setLoginBtnTxt(String loginBtnTxt) {
        mLoginBtnTxt = loginBtnTxt;
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        // A null listener is ignored and the previous one is kept.
        if (loginBtnClickListener != null) {
            this.mLoginBtnClickListener = loginBtnClickListener;
            // Pages already built get the listener directly; later pages get it through getItem
            // and instantiateItem.
            if (mAccountLoginFragment != null) {
                mAccountLoginFragment.setLoginBtnClickListener(loginBtnClickListener);
            }

            if (mMobileLoginFragment != null) {
                mMobileLoginFragment.setLoginBtnClickListener(loginBtnClickListener);
            }
        }
    }
}
