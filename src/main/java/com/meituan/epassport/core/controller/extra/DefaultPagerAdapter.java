/*
 * Supplies the pages of a login ViewPager: one or two pages, an account-and-password form and a
 * phone-and-SMS-code form. The login-type bits of a mode integer, read once from the listener,
 * choose which pages appear and in what order. instantiateItem inflates a page, records it in
 * containerMap under "account" or "mobile", then wires its fields and button; destroyItem drops
 * that entry again. A button click runs the overridable onBefore check, sends a stat event, builds
 * an info object from the current field text and hands it to the listener. getSign is the single
 * position-to-page mapping used by getPageTitle, instantiateItem and destroyItem.
 */
package com.meituan.epassport.core.controller.extra;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.track.StatUtil;
import com.meituan.epassport.utils.AccountUtils;
import com.meituan.epassport.utils.BizPersistUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultPagerAdapter extends PagerAdapter {
    /**
     * Callbacks to the host: fetchMode supplies the mode bits once in the constructor, the two
     * click methods receive the built login info, and onInitOwner gets the mobile layout before
     * its views are looked up.
     */
    public static interface PagerListener {

        int fetchMode();

        void onAccountLoginClick(AccountLoginInfo info);

        void onMobileLoginClick(MobileLoginInfo info);

        void onInitOwner(ViewGroup layout);
    }

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String TENANT = "tenant";
    /**
     * Keys into containerMap; index 0 is the account page and index 1 the mobile page, matching
     * sign values 1 and 2.
     */
    public static final String[] loginKey = new String[]{"account", "mobile",};

    /**
     * Page codes returned by getSign: 1 means the account page, 2 the mobile page.
     */
    private static final int[] sign = new int[]{1, 2};

    protected PagerListener onClick;
    protected Button accountButton, mobileButton;
    protected EditText tenant, username, password;
    protected EditText phoneNumber, verificationCode;
    protected TextView internCode;
    /**
     * Page titles indexed by sign minus one; each adapter has its own array, so subclasses may
     * overwrite entries.
     */
    protected String[] loginContext = new String[]{"账号密码登录", "手机验证登录"};
    /**
     * Holds only pages that are currently instantiated; getAccountLoginView and getMobileLoginView
     * return null for a page not yet created or already destroyed.
     */
    protected Map<String, ViewGroup> containerMap = new HashMap<>();
    protected int paramMode;

    public DefaultPagerAdapter(PagerListener onClick) {
        this.onClick = onClick;
        // Read once, so a later change in what fetchMode returns does not reach this adapter.
        this.paramMode = onClick.fetchMode();
    }

    @Override
    public int getCount() {
        // ACCOUNT and MOBILE show a single page; the two combined types show both.
        int count = 2;
        final EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(paramMode);
        switch (type) {
            case ACCOUNT:
            case MOBILE:
                count = 1;
                break;
            case MOBILE_ACCOUNT:
            case ACCOUNT_MOBILE:
                count = 2;
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the layout itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        final EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(paramMode);
        final int signed = getSign(type, position);

        LinearLayout layout;
        if (signed == sign[0]) {
            // Inflated without a parent so the root is not attached early; it is added to the
            // container below.
            layout = (LinearLayout) inflater.inflate(getAccountLayoutId(), null);
            containerMap.put(loginKey[0], layout);
            initAccountView(layout);
        } else {
            layout = (LinearLayout) inflater.inflate(getMobileLayoutId(), null);
            // The host receives the mobile layout before its fields are looked up and wired.
            onClick.onInitOwner(layout);
            initMobileView(layout);
            containerMap.put(loginKey[1], layout);
        }

        container.addView(layout);

        return layout;
    }

    public ViewGroup getAccountLoginView() {
        return containerMap.get(loginKey[0]);
    }

    public ViewGroup getMobileLoginView() {
        return containerMap.get(loginKey[1]);
    }

    @LayoutRes
    protected int getAccountLayoutId() {
        return R.layout.v2_account_login;
    }

    @LayoutRes
    protected int getMobileLayoutId() {
        return R.layout.v2_mobile_login;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: for MOBILE_ACCOUNT, position 0 maps to sign 2, so the title is loginContext[1].
        final int i = position % 2;

        final EPassportTheme.LoginType type = ParamMeasureSpec.getLoginType(paramMode);
        final int signed = getSign(type, i);

        return loginContext[signed - 1];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LinearLayout view = (LinearLayout) object;
        container.removeView(view);

        // Recomputes the sign from the position to know which map entry this page occupied.
        if (getSign(ParamMeasureSpec.getLoginType(paramMode), position) == sign[0]) {
            containerMap.remove(loginKey[0]);
        } else {
            containerMap.remove(loginKey[1]);
        }
    }

    // Maps a page position to 1 (account page) or 2 (mobile page) for the given login type.
    protected int getSign(EPassportTheme.LoginType type, int position) {
        // Example: ACCOUNT_MOBILE gives 1 then 2 for positions 0 and 1, MOBILE_ACCOUNT shifts the
        // index by one to give 2 then 1, and the single types ignore the position.
        final int i = position % 2;
        int sign = DefaultPagerAdapter.sign[i];
        switch (type) {
            case ACCOUNT:
                sign = DefaultPagerAdapter.sign[0];
                break;
            case MOBILE:
                sign = DefaultPagerAdapter.sign[1];
                break;
            case MOBILE_ACCOUNT:
                sign = DefaultPagerAdapter.sign[(i + 1) % 2];
                break;
            case ACCOUNT_MOBILE:
                sign = DefaultPagerAdapter.sign[i];
                break;
            default:
                break;
        }
        return sign;
    }

    protected void initAccountView(LinearLayout layout) {
        accountButton = layout.findViewById(R.id.account_controller_btn);
        tenant = layout.findViewById(R.id.tenant);
        username = layout.findViewById(R.id.username);
        password = layout.findViewById(R.id.password);
        // The same visibility is passed to hideAccountView so subclasses can show or hide views
        // that belong with the tenant field.
        final int visible = ParamMeasureSpec.isTenantVisible(paramMode) ? View.VISIBLE : View.GONE;
        tenant.setVisibility(visible);
        hideAccountView(layout, visible);
        // Prefills the tenant with the last one stored for the application.
        tenant.setText(BizPersistUtil.getLastTenantId(V2SdkDelegate.application));
        accountButton.setOnClickListener(v -> {
            // Subclasses can veto the click; the stat event and callback then do not happen.
            if (onBeforeAccountClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    /**
     * Hook with no effect here; PrettyPagerAdapter uses it for its extra tenant views.
     */
    protected void hideAccountView(ViewGroup parent, int visibility) {

    }

    protected void initMobileView(LinearLayout layout) {
        mobileButton = layout.findViewById(R.id.mobile_controller_btn);
        internCode = layout.findViewById(R.id.international_code);
        verificationCode = layout.findViewById(R.id.sms_code);
        phoneNumber = layout.findViewById(R.id.phone_number);
        // Only the international code view is toggled; the phone and SMS fields stay as the layout
        // defines them.
        int region = ParamMeasureSpec.isRegionVisible(paramMode) ? View.VISIBLE : View.GONE;
        internCode.setVisibility(region);
        mobileButton.setOnClickListener(v -> {
            if (onBeforeMobileClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");

                onClick.onMobileLoginClick(produceMobile());
            }
        });
    }

    protected AccountLoginInfo produceAccount() {
        final AccountLoginInfo info = new AccountLoginInfo();

        // A clear part-type bit in the mode forces part type 0; otherwise the value comes from the
        // global account parameters.
        int partType = ParamMeasureSpec.isLocalPartType(paramMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        // Part type 0 sends tenant "0", otherwise the bound tenant id; if the tenant field is on
        // screen its typed text wins instead. isShown is false when the field or any ancestor is
        // hidden.
        String charTenant = partType == 0 ? "0" : BizPersistUtil.getBoundTenantId(EPassportSDK.getInstance().getContext());
        if (tenant.isShown()) {
            charTenant = tenant.getText().toString();
        }

        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        info.setLogin(username.getText().toString());
        info.setPartKey(charTenant);
        info.setPassword(password.getText().toString());
        info.setPartType(partType);

        return info;
    }

    protected MobileLoginInfo produceMobile() {
        final MobileLoginInfo info = new MobileLoginInfo();
        int partType = ParamMeasureSpec.isLocalPartType(paramMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        // The international code is set only when the region bit is on; otherwise the info object
        // keeps whatever default it has.
        if (ParamMeasureSpec.isRegionVisible(paramMode)) {
            info.setInterCode(AccountUtils.getI18nCode(internCode.getText().toString()));
        }
        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        info.setSmsCode(verificationCode.getText().toString());
        info.setMobile(phoneNumber.getText().toString());
        info.setPartType(partType);

        return info;
    }

    /**
     * Default checks always allow the click; subclasses override them to validate input first.
     */
    protected boolean onBeforeAccountClick() {
        return true;
    }

    protected boolean onBeforeMobileClick() {
        return true;
    }
}
