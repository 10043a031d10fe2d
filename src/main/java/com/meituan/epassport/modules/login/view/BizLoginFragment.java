/*
 * Embeddable login screen that builds the same login pager as the activity, but inside a host
 * screen. It reads the button text and behavior code from its arguments, hides the logo unless the
 * theme gives one and the behavior is 0, and creates a LoginPagerAdapter in onViewCreated. Tabs
 * are shown only for the two-method login types. Because the adapter exists only after
 * onViewCreated, setUserBehavior, setLoginBtnTxt and setLoginBtnClickListener must be called after
 * that point.
 */
package com.meituan.epassport.modules.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;

public class BizLoginFragment extends Fragment {

    private ViewGroup mVGLogo;
    private ViewGroup mVGMain;
    private ImageView mIvAppLogo;

    /**
     * Chooses the fragment manager for the pager pages; it must be set through setInFragment
     * before onViewCreated, since the adapter takes the manager only once.
     */
    private boolean isInFragment;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private LoginPagerAdapter mPageAdapter;
    private static final String BUTTON_TXT = "button_text";
    private static final String BEHAVIOR = "Behavior";
    private String mcommitBtnTxt;
    /**
     * Behavior code from the arguments, 0 when there are none; 0 lets the logo show and 1 also
     * hides it again on every resume.
     */
    private int mUserBehavior = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_login_view, container, false);
    }

    public static BizLoginFragment newInstance(String btnTxt, int behavior) {
        Bundle args = new Bundle();
        args.putString(BUTTON_TXT, btnTxt);
        args.putInt(BEHAVIOR, behavior);
        BizLoginFragment fragment = new BizLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but it first stores the background source in the global
     * AccountGlobal, so it affects later readers and not just this fragment.
     */
    public static BizLoginFragment newInstance(String btnTxt, int behavior, int bgSource) {
        AccountGlobal.INSTANCE.setVerifyBgsource(bgSource);
        Bundle args = new Bundle();
        args.putString(BUTTON_TXT, btnTxt);
        args.putInt(BEHAVIOR, behavior);
        BizLoginFragment fragment = new BizLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Needs the adapter from onViewCreated. Pages that already exist keep their old behavior,
     * because the adapter passes behavior only when getItem builds a page.
     */
    public void setUserBehavior(int behavior) {
        mUserBehavior = behavior;
        mPageAdapter.setUserBehavior(mUserBehavior);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            mUserBehavior = getArguments().getInt(BEHAVIOR, 0);
            mcommitBtnTxt = getArguments().getString(BUTTON_TXT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated already hides the logo for any nonzero behavior; this keeps it hidden for
        // behavior 1 each time the fragment resumes.
        if (mUserBehavior == 1) {
            mVGLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackground(view);
        mVGLogo = view.findViewById(R.id.biz_container_logo);
        mVGMain = view.findViewById(R.id.biz_container_main);
        mIvAppLogo = view.findViewById(R.id.biz_iv_app_logo);
        // Shown only with a positive logo resource and behavior 0; for example, behavior 2 with a
        // valid logo still hides it.
        if (BizThemeManager.THEME.getLogoResId() > 0 && mUserBehavior == 0) {
            mVGLogo.setVisibility(View.VISIBLE);
            mIvAppLogo.setBackgroundResource(BizThemeManager.THEME.getLogoResId());
        } else {
            mVGLogo.setVisibility(View.GONE);
        }
        // A new adapter is made on each view creation, so values passed to the previous adapter
        // are not carried over except the ones set again below.
        mPageAdapter = new LoginPagerAdapter(getFragmentManagerType(), getContext());
        // A button text reaches the adapter only when it is non-empty; the behavior always does.
        if (!TextUtils.isEmpty(mcommitBtnTxt)) {
            mPageAdapter.setLoginBtnTxt(mcommitBtnTxt);
        }
        mPageAdapter.setUserBehavior(mUserBehavior);

        mViewPager = view.findViewById(R.id.biz_login_viewpager);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout = view.findViewById(R.id.biz_login_tab);
        EPassportTheme.LoginType type = BizThemeManager.THEME.getLoginType();

        // ACCOUNT and MOBILE have a single page, so the tab strip is hidden; the two-method types
        // get tabs tinted with the theme color.
        if (type == EPassportTheme.LoginType.ACCOUNT || type == EPassportTheme.LoginType.MOBILE) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.biz_login_tab_normal), ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private FragmentManager getFragmentManagerType() {
        // Nested in another fragment, the child manager makes this fragment own the pages;
        // otherwise the pages go to the host's manager.
        return isInFragment ? getChildFragmentManager() : getFragmentManager();
    }

    private void setBackground(View view) {
        int bgColor = BizThemeManager.THEME.getBackgroundColor();
        // -1 means the theme sets no background color; any other value is used as a color resource
        // id.
        if (bgColor != -1) {
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), bgColor));
        }
    }

    public void setLoginBtnTxt(String loginBtnTxt) {
        // Reaches only pages created after this call, since the text is read in getItem; the
        // adapter must already exist.
        mPageAdapter.setLoginBtnTxt(loginBtnTxt);
    }

    public void setInFragment(boolean inFragment) {
        isInFragment = inFragment;
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        // Called before onViewCreated, the adapter does not exist yet, so this throws with a
        // message telling the caller to wait until onStart.
        if (mPageAdapter == null) {
            throw new RuntimeException("动态new出来的的fragment,setLoginBtnClickListener调用位置需要放在onStart中!");
        }
        mPageAdapter.setLoginBtnClickListener(loginBtnClickListener);
    }
}
