/*
 * Shows the merchant's deals as a pull-to-refresh list with consumed and sold counts, one page at
 * a time. The adapter's loadNextData posts the consume-list request, and each response is appended
 * to the adapter and also sets the header's company title. When a deal item is tapped, user type 1
 * opens the daily list at once, while types 2 and 3 first fetch the shops for that deal and pick a
 * screen in onRequestFinish. Request fields mark calls in flight: callbacks match them by identity
 * and set them to null once handled. itemObject carries the tapped item from onItemClick into the
 * shop-list response.
 */
package com.dianping.merchant.t.consumedetail.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AllConsumeListFragment extends BasePtrListFragment implements AdapterView.OnItemClickListener {
    private ConsumenListAdapter consumenListAdapter;
    private ListView mListView;
    private MApiRequest getConsumeListReq;
    private View header;
    private TextView goToMtdpHome;
    private TextView companyName;
    /**
     * Read once from the account service in onActivityCreated. On tap, 1 goes straight to the
     * daily list, 2 or 3 go through the shop-list lookup, and any other value does nothing.
     */
    private int usertype;
    /**
     * The last tapped deal item, kept so the later shop-list response can attach it to whichever
     * screen it opens.
     */
    private DPObject itemObject;
    private MApiRequest getShopListReq;
    private int productType;
    private String dealID;
    /**
     * Set from TitleName on every consume-list page and passed as ShopName when a type-1 user
     * opens a deal.
     */
    private String shopName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        usertype = accountService().userType();
        // If the base class has no list view, no header, adapter or link is set up here.
        if (listView != null) {
            listView.getRefreshableView().setFastScrollEnabled(false);
            mListView = listView.getRefreshableView();
            header = LayoutInflater.from(getActivity()).inflate(R.layout.consumelist_header, null);
            goToMtdpHome = (TextView) header.findViewById(R.id.goto_mtdp_home_textview);
            companyName = (TextView) header.findViewById(R.id.company_name_textview);
            // The header goes in before setAdapter because older Android ListView versions reject
            // headers added after an adapter is set.
            mListView.addHeaderView(header);
            consumenListAdapter = new ConsumenListAdapter();
            // Only pull-down refresh is enabled; further pages come from the adapter's
            // loadNextData rather than a pull-up gesture.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(consumenListAdapter);
            wheatherOrNotShowGoToMtHome();
        }

    }

    /**
     * Makes the header link visible unconditionally; tapping it starts the splash URI through the
     * base class's startActivity(String).
     */
    private void wheatherOrNotShowGoToMtHome() {
        goToMtdpHome.setVisibility(View.VISIBLE);
        goToMtdpHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity("dpmt://e.meituan.com/splash");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);

        // Only DPObjects of type ConsumeDealListItem react, so the header row and any other object
        // are ignored.
        if (DSUtils.isDPObjectof(obj, "ConsumeDealListItem")) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), "ConsumptionStatistics_2", null, "tap");
            itemObject = (DPObject) obj;
            if (usertype == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                // Type-1 users open their own shop, so the shop id comes from the account and is
                // passed as a string.
                intent.putExtra("ShopID", accountService().shopId() + "");
                intent.putExtra("ShopName", shopName);
                startActivity(intent);
            } else if (usertype == 2 || usertype == 3) {
                // Kept in fields because getShopList reads them instead of taking parameters.
                dealID = itemObject.getInt("DealId") + "";
                productType = itemObject.getInt("ProductType");
                getShopList();
            }
        }
    }

    @Override
    protected void onPullToRefresh() {
        if (listView != null) {
            consumenListAdapter = new ConsumenListAdapter();
            listView.setAdapter(consumenListAdapter);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    public class ConsumenListAdapter extends BaseDPAdapter {
        public class ConsumeItemHolder {
            ImageView icon;
            ImageView offLine;// 下线图标
            TextView name;
            TextView price;// 价格
            TextView time;// 上线时间
            TextView consumed;
            TextView sold;
            ImageView appealButton;

        }

        @Override
        public View getDPItemView(final int position, View itemView, ViewGroup group) {
            ConsumeItemHolder consumeItemHolder = null;

            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.consumelist_item, null);

                consumeItemHolder = new ConsumeItemHolder();
                consumeItemHolder.icon = (ImageView) itemView.findViewById(R.id.icon_pic);
                consumeItemHolder.offLine = (ImageView) itemView.findViewById(R.id.off_line);
                consumeItemHolder.name = (TextView) itemView.findViewById(R.id.name);
                consumeItemHolder.price = (TextView) itemView.findViewById(R.id.price);
                consumeItemHolder.time = (TextView) itemView.findViewById(R.id.time);
                consumeItemHolder.consumed = (TextView) itemView.findViewById(R.id.consumed);
                consumeItemHolder.sold = (TextView) itemView.findViewById(R.id.sold);
                consumeItemHolder.appealButton = (ImageView) itemView.findViewById(R.id.appealButton);
                itemView.setTag(consumeItemHolder);
            } else {
                consumeItemHolder = (ConsumeItemHolder) itemView.getTag();
            }
            // If getItem returns null, nothing is bound, and a recycled view keeps the previous
            // row's content.
            final DPObject object = (DPObject) getItem(position);
            if (object != null) {
                ImageLoader.getInstance().displayImage(object.getString("ImageUrl"), consumeItemHolder.icon);
                // Every visibility is set in both branches because recycled rows still carry the
                // state of the row they showed before.
                if (object.getBoolean("OffLine")) {
                    consumeItemHolder.offLine.setVisibility(View.VISIBLE);
                } else {
                    consumeItemHolder.offLine.setVisibility(View.GONE);
                }
                // The appeal icon shows only when consumed exceeds sold and ClickFarming is true.
                // For example, consumed 12, sold 10 and ClickFarming true shows it, while consumed
                // 10, sold 10 hides it whatever the flag.
                if (object.getInt("ConsumedNum") > object.getInt("SoldNum")) {
                    if (object.getBoolean("ClickFarming")) {
                        consumeItemHolder.appealButton.setVisibility(View.VISIBLE);

                    } else {
                        consumeItemHolder.appealButton.setVisibility(View.GONE);
                    }
                } else {
                    consumeItemHolder.appealButton.setVisibility(View.GONE);
                }
                consumeItemHolder.name.setText(object.getString("DealName"));
                consumeItemHolder.price.setText("￥" + object.getString("Price"));
                consumeItemHolder.time.setText(object.getString("OnlineTime") + "上线");
                consumeItemHolder.consumed.setText(object.getInt("ConsumedNum") + "");
                consumeItemHolder.sold.setText(object.getInt("SoldNum") + "");
                // The listener is replaced on every bind so it captures this row's object and not
                // the one from the recycled view.
                consumeItemHolder.appealButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Shows ApplyDoc when the item has one, otherwise a fixed hint. The dialog
                        // has an empty title and only a confirm button; the second button has an
                        // empty label and no listener.
                        showSimpleAlertDialog("",
                                TextUtils.isEmpty(object.getString("ApplyDoc")) ? "如果您对销量数据有异议，可以在PC上登录http://trust.dianping.com/home，通过“被处罚申诉”->“团购被处罚”页面进行销量申述"
                                        : object.getString("ApplyDoc"), "确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                }, "", null);

                    }

                });
            }
            return itemView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getConsumeListReq(nextStartIndex);
        }

    }

    private void getShopList() {
        // Only start 0 is requested, so just the first page of shops is read. The deal id and
        // product type come from the fields set in onItemClick.
        String url = "https://apie.dianping.com/mtuangou/transaction/mconsumeshoplist.mp";
        // Parsing and rebuilding the URI without changes gives back the same string.
        String builder = Uri.parse(url).buildUpon().build().toString();
        getShopListReq = mapiPost(builder, this, "edper", accountService().edper(), "start", "0", "dealid", dealID,
                "producttype", productType + "");
        mapiService().exec(getShopListReq, this);
    }

    private void getConsumeListReq(int startIndex) {
        String url = "https://apie.dianping.com/mtuangou/transaction/mconsumedeallist.mp";
        getConsumeListReq = mapiPost(url, this, "edper", accountService().edper(), "start", startIndex + "",
                "usertype", usertype + "");
        mapiService().exec(getConsumeListReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getConsumeListReq) {
            DPObject dpShopAccountListResult = (DPObject) response.result();
            // Every page overwrites shopName and the header title with its TitleName.
            shopName = dpShopAccountListResult.getString("TitleName");
            companyName.setText(shopName);
            // A null second argument marks success, while the failure path passes the error text
            // in that slot instead.
            consumenListAdapter.appendList(dpShopAccountListResult, null);
            getConsumeListReq = null;
        }
        if (request == getShopListReq) {
            // The field is cleared first so a later request is not mistaken for this one.
            getShopListReq = null;
            DPObject dpDealListResult = (DPObject) response.result();
            List<DPObject> dpList = new ArrayList<DPObject>();
            dpList.addAll(Arrays.asList(dpDealListResult.getArray("List")));
            // More than one shop opens the shop picker with the deal. Exactly one opens the daily
            // list for that shop, named "Name(Branch)" when BranchName is non-empty (e.g. "A" and
            // "B" give "A(B)"). Zero shops opens the daily list without shop id or name.
            if (dpList.size() > 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedetailshoplist"));
                intent.putExtra("DealInfo", itemObject);
                startActivity(intent);
            } else if (dpList.size() == 1) {
                DPObject item = dpList.get(0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                intent.putExtra("ShopID", item.getInt("ShopId") + "");
                String strBranch = item.getString("BranchName");
                if (!TextUtils.isEmpty(strBranch)) {
                    intent.putExtra("ShopName", item.getString("ShopName") + "(" + item.getString("BranchName") + ")");
                } else {
                    intent.putExtra("ShopName", item.getString("ShopName"));
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://consumedailylist"));
                intent.putExtra("DailyInfo", itemObject);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getConsumeListReq) {
            getConsumeListReq = null;
            consumenListAdapter.appendList(null, response.message().content());

        }
        if (request == getShopListReq) {
            getShopListReq = null;
            showSimpleAlertDialog("", response.message().content(), "确定", null, "", null);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (getConsumeListReq != null) {
            mapiService().abort(getConsumeListReq, this, true);
            getConsumeListReq = null;
        }
    }

}
