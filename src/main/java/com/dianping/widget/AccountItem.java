/*
 * Binds one merchant account record to a row view inflated from XML. onFinishInflate looks up the
 * child views once; setAccountInfo then copies the shop name, account name, a user-type label and
 * the avatar from a DPObject into them, and setSelected shows or hides the check icon. The child
 * fields stay null until inflation finishes, so both setters need an inflated view.
 */
package com.dianping.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;

public class AccountItem extends LinearLayout {

    TextView nameView;
    TextView accountView;
    TextView typeView;
    ImageView iconView;
    CircleImageView userIcon;

    public AccountItem(Context context) {
        super(context);
    }

    public AccountItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        nameView = (TextView) findViewById(R.id.name);
        accountView = (TextView) findViewById(R.id.account);
        typeView = (TextView) findViewById(R.id.type);
        iconView = (ImageView) findViewById(R.id.icon);
        userIcon = (CircleImageView) findViewById(R.id.iv_user_image);
    }

    public void setAccountInfo(DPObject dpMerchantAccount) {
        nameView.setText(dpMerchantAccount.getString("ShopName"));
        accountView.setText(dpMerchantAccount.getString("AccountName"));
        String typeName;
        // A UserType of 2 gets the first label; every other value gets the second one.
        if (dpMerchantAccount.getInt("UserType") == 2)
            typeName = "管理员账号:";
        else
            typeName = "门店账号:";

        typeView.setText(typeName);
        setUserImage(dpMerchantAccount.getString("UserFace"));
    }

    private void setUserImage(String url) {
        // A null or empty URL skips loading, so userIcon keeps whatever image it showed before.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(userIcon);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not shift
        // when selection changes.
        iconView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
