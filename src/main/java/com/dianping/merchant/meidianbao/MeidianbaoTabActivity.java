/*
 * Builds a bottom tab bar whose tabs come from the server rather than a fixed list:
 * getTabFragmentPages starts with no pages, and onCreate requests the tab configuration. On
 * success each returned tab becomes a web page fragment with its own icons and URL, and the first
 * tab is selected. On failure a dialog offers a retry or closes the screen. The single request
 * field marks a fetch in flight and is aborted on destroy.
 */
package com.dianping.merchant.meidianbao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

import java.util.ArrayList;

public class MeidianbaoTabActivity extends MerchantTabActivity {
    private static final String URL = "https://mapi.dianping.com/beauty/beautyqrcodebar.api";
    /**
     * Non-null while the tab request runs; getTabInfo checks it to avoid sending a second request.
     */
    private MApiRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTabInfo();
    }

    @Override
    protected ArrayList<FragmentPage> getTabFragmentPages() {
        // Empty because parseTabInfo adds the tabs later, once the server answers.
        return new ArrayList<FragmentPage>();
    }

    private void getTabInfo() {
        if (request == null) {
            // Caching is disabled, so each fetch goes to the network.
            request = mapiGet(URL, this, CacheType.DISABLED);
            mapiService().exec(request, this);
            showProgressDialog("正在加载中...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == request) {
            dismissDialog();
            DPObject result = (DPObject) mApiResponse.result();
            parseTabInfo(result);
            request = null;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == request) {
            showShortToast(mApiResponse.message().content());
            dismissDialog();
            request = null;
            // The retry button calls getTabInfo again, which sends a new request only because
            // request was cleared just above.
            showDialog();
        }
    }

    private void parseTabInfo(DPObject object) {
        DPObject[] tabs = object.getArray("TabList");
        // A null or empty TabList adds nothing and selects no tab.
        if (tabs != null && tabs.length != 0) {
            for (int i = 0; i < tabs.length; i++) {
                DPObject tab = tabs[i];
                TabItem item;
                Bundle bundle;
                // The selected and unselected icon names from the server are mapped to local
                // drawables.
                item = new TabItem(tab.getString("TabName"), false, parseDrawableRes(tab.getString("ClickIconName")), parseDrawableRes(tab.getString("UnClickIconName")));
                item.elementId = tab.getString("ElementId");
                bundle = new Bundle();
                // Tabs with IsShowHead false also get showTitleBar false; both branches pass
                // ClickUrl as the page url.
                if (!tab.getBoolean("IsShowHead")) {
                    bundle.putBoolean("showTitleBar", false);
                    bundle.putString("url", tab.getString("ClickUrl"));
                } else {
                    bundle.putString("url", tab.getString("ClickUrl"));
                }
                addTab(new FragmentPage(NovaTitansFragment.class.getName(), item, bundle, tab.getString("ElementId")));
            }
            // Selection happens only after every tab is added, and it starts on the first tab.
            setSelectedTab(0);
        }
    }

    private void showDialog() {
        AlertDialog.Builder dialog;
        AlertDialog alertDialog;
        dialog = new AlertDialog.Builder(this);

        alertDialog = dialog.setTitle("提示")
                .setMessage("网络请求失败,请重试")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        getTabInfo();
                        dialog.dismiss();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();

        alertDialog.show();
    }

    private int parseDrawableRes(String res) {
        // Names outside the listed cases keep the no_pic drawable, so an unknown icon name still
        // shows a placeholder.
        int id = R.drawable.no_pic;
        switch (res) {
            case "bar_icon_beauty_mdb_album_selected":
                id = R.drawable.bar_icon_beauty_mdb_album_selected;
                break;
            case "bar_icon_beauty_mdb_album":
                id = R.drawable.bar_icon_beauty_mdb_album;
                break;
            case "bar_icon_beauty_mdb_bill_selected":
                id = R.drawable.bar_icon_beauty_mdb_bill_selected;
                break;
            case "bar_icon_beauty_mdb_bill":
                id = R.drawable.bar_icon_beauty_mdb_bill;
                break;
            case "bar_icon_beauty_mdb_me_selected":
                id = R.drawable.bar_icon_beauty_mdb_me_selected;
                break;
            case "bar_icon_beauty_mdb_me":
                id = R.drawable.bar_icon_beauty_mdb_me;
                break;
            case "bar_icon_beauty_mdb_memberrecord_selected":
                id = R.drawable.bar_icon_beauty_mdb_memberrecord_selected;
                break;
            case "bar_icon_beauty_mdb_memberrecord":
                id = R.drawable.bar_icon_beauty_mdb_memberrecord;
                break;
            case "bar_icon_beauty_mdb_nailgoods_selected":
                id = R.drawable.bar_icon_beauty_mdb_nailgoods_selected;
                break;
            case "bar_icon_beauty_mdb_nailgoods":
                id = R.drawable.bar_icon_beauty_mdb_nailgoods;
                break;
        }
        return id;
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending fetch and removes its progress dialog before the activity is torn
        // down.
        if (request != null) {
            dismissDialog();
            mapiService().abort(request, this, true);
            request = null;
        }
        super.onDestroy();
    }
}
