/*
 * Restyles DefaultPagerAdapter's login pages with the pretty layouts and different titles, while
 * keeping its page mapping, map bookkeeping and click flow. It replaces mobile view setup and info
 * building, so the region bit neither hides the international code field nor skips the code. It
 * also uses the tenant visibility hook to show or hide the extra tenant views in its account
 * layout.
 */
package com.meituan.epassport.core.controller.extra;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.track.StatUtil;

public class PrettyPagerAdapter extends DefaultPagerAdapter {
    public PrettyPagerAdapter(PagerListener onClick) {
        super(onClick);
        // loginContext belongs to this instance, so overwriting entries here changes only this
        // adapter's titles.
        loginContext[0] = "密码登录    ";
        loginContext[1] = "验证码登录";
    }

    @Override
    @LayoutRes
    protected int getAccountLayoutId() {
        return R.layout.pretty_account_login;
    }

    @Override
    @LayoutRes
    protected int getMobileLayoutId() {
        return R.layout.pretty_mobile_login;
    }

    @Override
    protected MobileLoginInfo produceMobile() {
        final MobileLoginInfo info = new MobileLoginInfo();

        final int partType = ParamMeasureSpec.isLocalPartType(paramMode) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();

        info.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(paramMode));
        // Always set, whatever the region bit says. The text after the first character must parse
        // as an int, e.g. "+1" gives 1; an empty or non-numeric field makes this throw.
        info.setInterCode(Integer.parseInt(internCode.getText().toString().substring(1)));
        info.setSmsCode(verificationCode.getText().toString());
        info.setMobile(phoneNumber.getText().toString());
        info.setPartType(partType);

        return info;
    }


    @Override
    protected void initAccountView(LinearLayout layout) {
        super.initAccountView(layout);
        // Replaces the listener installed by super with one performing the same veto check, stat
        // event and callback.
        accountButton.setOnClickListener(v -> {
            if (onBeforeAccountClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
                onClick.onAccountLoginClick(produceAccount());
            }
        });
    }

    @Override
    protected void initMobileView(LinearLayout layout) {
        // Does not call super, so the international code view keeps the layout's own visibility
        // regardless of the region bit.
        mobileButton = layout.findViewById(R.id.mobile_controller_btn);
        internCode = layout.findViewById(R.id.international_code);
        verificationCode = layout.findViewById(R.id.sms_code);
        phoneNumber = layout.findViewById(R.id.phone_number);
        mobileButton.setOnClickListener(v -> {
            if (onBeforeMobileClick()) {
                StatUtil.onClick("40629608", "c_zh5uep1k", "b_ne4kyo73");

                onClick.onMobileLoginClick(produceMobile());
            }
        });
    }

    @Override
    protected void hideAccountView(ViewGroup parent, int visible) {
        // Receives the tenant field's visibility from initAccountView and keeps the tenant
        // container and divider in step with it.
        parent.findViewById(R.id.tenant_container).setVisibility(visible);
        parent.findViewById(R.id.tenant_line).setVisibility(visible);
    }
}
