package com.dianping.merchant.wed.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.dppos.R;
import com.dianping.merchant.main.fragment.UserMainFragment;
import com.dianping.merchant.t.widget.DailPop;

public class WedUserMainFragment extends UserMainFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_user_wed,
                null);
        initView(rootView);
        requestGuide();
        requestMyModule();
        accountService().addListener(mAccountListener);
        return rootView;
    }

    //禁用引导
    @Override
    public void requestGuide() {
    }

    @Override
    public void addNavigatorList(DPObject[] navigatorList) {
    }

    @Override
    public void addItemList(DPObject[] itemList) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (mUserLayoutView == null || itemList == null || itemList.length < 1)
            return;
        super.addItemList(itemList);
    }

    @Override
    public void call(String phonenum) {
        DailPop pop = new DailPop(getActivity(),phonenum);
        pop.show();
    }
}
