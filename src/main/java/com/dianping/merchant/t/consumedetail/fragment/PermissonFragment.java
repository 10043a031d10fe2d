/*
 * Displays the company name and the administrator's name, phone and account, each after a fixed
 * Chinese label. The data comes from the permission-info object stored under "permissonDPObjcet"
 * in the arguments, which DealGroupListFragment sets when permission is denied.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.tuan_dppos.R;

public class PermissonFragment extends MerchantFragment {
    private TextView companyName;
    private TextView adminName;
    private TextView adminPhone;
    private TextView adminAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.consume_notice_activity, container, false);
        // The arguments must be set before the view is created. Missing arguments or a missing
        // object would fail here or at the first setText.
        final DPObject permissonDPObjcet = (DPObject) getArguments().getParcelable("permissonDPObjcet");
        companyName = (TextView) root.findViewById(R.id.companyname);
        adminName = (TextView) root.findViewById(R.id.adminname);
        adminPhone = (TextView) root.findViewById(R.id.adminphone);
        adminAccount = (TextView) root.findViewById(R.id.adminaccount);
        companyName.setText("公司名称："+permissonDPObjcet.getString("CustomerName"));
        adminName.setText("管理员姓名："+permissonDPObjcet.getString("AdminName"));
        adminPhone.setText("管理员手机："+permissonDPObjcet.getString("AdminPhone"));
        adminAccount.setText("管理员账号："+permissonDPObjcet.getString("AdminAccount"));
        return root;
    }

}
