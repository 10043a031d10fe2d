/*
 * Lists one row per group of verification types held by the call package's type checker, each row
 * labelled by Types.getDescription, and passes a tapped row's position to the flow's switch
 * listener along with the request code. The ListView is created bare in onCreateView and filled in
 * onViewCreated, after the base class has applied the container background.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.android.yoda.data.Types;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways of verification the request offers, one group a row; a tap starts that group.
 */
public class ConfirmListFragment extends BaseFragment {

    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        return mListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<String> names = new ArrayList<>();
        // Size is 0 when the call package or its type checker is missing, so the loop below never
        // reads through a null checker and the list stays empty.
        final int size = mCallPackage == null || mCallPackage.typeChecker == null ? 0 : mCallPackage.typeChecker.originSize();
        for (int i = 0; i < size; i++) {
            names.add(Types.getDescription(mCallPackage.typeChecker.originList(i)));
        }
        mListView.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            if (mFragmentSwitchListener != null) {
                // The row position is passed as the group index; it matches the order in which
                // originList(i) filled the rows.
                mFragmentSwitchListener.onListSwitch(mRequestCode, position, null);
            }
        });
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    int getType() {
        return Types.CONFIRM_LIST;
    }

    @Override
    String getCid() {
        return "c_yoda_confirm_list";
    }

    @Override
    void recycle() {
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
        }
    }
}
