/*
 * Pull-to-refresh shop list screen with a search box in the title bar that filters the shops held
 * in dpShopList. dpShopList and adapter come in through the public fields or setters, and until
 * both are set, searchShop does nothing. Every text change and every press of the search button
 * runs searchShop, which clears the adapter and appends back only the shops whose full name
 * contains the query. The keyboard is hidden when the search button is pressed and when the
 * activity pauses.
 */
package com.dianping.merchant.t.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.widget.view.GAHelper;

import java.util.ArrayList;

public class BaseShopListActivity extends BasePtrListActivity {

    public DPObject[] dpShopList;

    public ShopListAdapter adapter;

    EditText searchEditView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
    }

    /**
     * searchEditView stays null until initTitleBar runs, hence the check.
     */
    private void hideKeyboard(){
        if(searchEditView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
        }

    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    private void initTitleBar(){
        View searchBar = LayoutInflater.from(this).inflate(R.layout.search_bar_layout, null, true);

        getTitleBar().setCustomContentView(searchBar);
        searchEditView = (EditText) searchBar.findViewById(R.id.search_text);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchShop(editable.toString());
            }
        });

        setTitleButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.instance().statisticsEvent(view, "tap");
                searchShop(searchEditView.getText().toString());
                hideKeyboard();
            }
        });
    }

    public DPObject[] getDpShopList() {
        return dpShopList;
    }

    public void setDpShopList(DPObject[] dpShopList) {
        this.dpShopList = dpShopList;
    }

    public ShopListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ShopListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onPullToRefresh() {
        // A refresh only resets the adapter, so adapter must already be set when a pull happens.
        adapter.reset(true);
    }

    public void searchShop(String s){
        if(s == null || dpShopList == null || dpShopList.length <= 0 || adapter == null){
            return;
        }
        ArrayList<DPObject> dpShopListResult = new ArrayList<>();
        // Empties the adapter, whatever it currently holds, before the matches are added back.
        adapter.clearData();
        for(int i = 0; i < dpShopList.length; i++){
            // The full name is the shop name followed by the branch in ASCII parentheses, e.g.
            // "Store(East)"; a missing name or branch adds nothing.
            String shopFullName = (dpShopList[i].getString("ShopName") == null? "":dpShopList[i].getString("ShopName"))
                    + (dpShopList[i].getString("BranchName") == null? "":"(" + dpShopList[i].getString("BranchName") + ")");
            // Normalises the query on every pass: spaces go, a full-width open parenthesis becomes
            // "(", and both closing parentheses are removed, so "Store (East)" becomes
            // "Store(East", which is still found inside "Store(East)".
            s = s.replace(" ","").replace("（","(").replace("）","").replace(")", "");
            // A case-sensitive substring match; an empty query matches every shop, which restores
            // the full list.
            if(shopFullName.indexOf(s) != -1){
                dpShopListResult.add(dpShopList[i]);
            }
        }
        adapter.appendDPObject(dpShopListResult);
    }
}
