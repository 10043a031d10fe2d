/*
 * A ListView adapter showing bound accounts, one TextView row per account holding its login.
 * setData replaces the rows and notifies the list, and getView reuses recycled rows.
 */
package com.meituan.epassport.modules.password.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.epassport.modules.password.model.AccInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts bound to a mobile number, one login name a row.
 */
public class AccountAdapter extends BaseAdapter {

    private final List<AccInfo.Account> data = new ArrayList<>();

    public void setData(List<AccInfo.Account> accounts) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list leave the rows unchanged. A null argument leaves the list empty.
        data.clear();
        if (accounts != null) {
            data.addAll(accounts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AccInfo.Account getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row comes from this adapter, which inflates only simple_list_item_1, a
        // layout whose root is a TextView, so the cast holds.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        view.setText(getItem(position).login);
        return view;
    }
}
