/*
 * Shows a paged list of per-shop bill entries for one product and one category. onCreate reads the
 * shop object, the category `type` and `product_code`, and builds a ShanhuiDetailAdapter that gets
 * this activity as its TuanCommonDataLoader. loadNextData forwards a start index to getDetailList,
 * which picks an endpoint by product code and posts a query built from the shop object. Results
 * and error messages go to the adapter's appendList. Pull-to-refresh resets the adapter and
 * fetches from 0, and getDetailListReq tracks the pending request so onDestroy can abort it.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.shanhui.adapter.ShanhuiDetailAdapter;
import com.dianping.merchant.t.iterface.TuanCommonDataLoader;
import com.dianping.widget.PullToRefreshBase;

public class DetailList extends BasePtrListActivity implements AdapterView.OnItemClickListener, TuanCommonDataLoader {
    private ShanhuiDetailAdapter shanhuiDetailAdapter;
    private DPObject shopDPObject;
    /**
     * type is the category (1, 2 or 3 get titles in setTitle and 1 enables item clicks);
     * product_code picks the endpoint and title, -1 when absent.
     */
    private int type, product_code;
    private MApiRequest getDetailListReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shopDPObject = getIntent().getParcelableExtra("shopDPObject");
        type = getIntent().getIntExtra("type", 0);
        product_code = getIntent().getIntExtra("product_code", -1);

        // -1 marks a missing product_code extra; getDetailList also sends nothing for unknown
        // codes.
        if (product_code == -1) {
            finish();
        }

        setTitle();

        // listView comes from the base class and may be null, so the adapter is created and
        // attached only when it exists.
        if (listView != null) {
            shanhuiDetailAdapter = new ShanhuiDetailAdapter(this, R.layout.shanhui_detail_item, this, type, product_code);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setAdapter(shanhuiDetailAdapter);
        }
    }

    /**
     * A type outside 1–3, or a product code other than 3, 7, 8 or 11, leaves the title unset.
     */
    private void setTitle() {
        switch (type) {
            case 1:
                if (product_code == 3) {
                    setTitle("闪惠收入");
                } else if (product_code == 7) {
                    setTitle("KTV 收入");
                } else if (product_code == 11) {
                    setTitle("预定收入");
                } else if (product_code == 8) {
                    setTitle("收入");
                }
                break;

            case 2:
                if (product_code == 3) {
                    setTitle("闪惠退款");
                } else if (product_code == 7) {
                    setTitle("KTV 退款");
                } else if (product_code == 11) {
                    setTitle("预定退款");
                } else if (product_code == 8) {
                    setTitle("退款");
                }
                break;

            case 3:
                if (product_code == 3) {
                    setTitle("闪惠保底");
                } else if (product_code == 7) {
                    setTitle("KTV 保底");
                } else if (product_code == 11) {
                    setTitle("预定保底");
                } else if (product_code == 8) {
                    setTitle("保底");
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are DPObjects; only category 1 opens the entry detail, passing the product code
        // and the tapped item.
        DPObject detailDPObject = (DPObject) parent.getItemAtPosition(position);
        if (type == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuibilldetail"));
            intent.putExtra("product_code", product_code);
            intent.putExtra("detailDPObject", detailDPObject);
            startActivity(intent);
        }
    }

    @Override
    public void loadNextData(int nextStartIndex) {
        getDetailList(nextStartIndex);
    }

    /**
     * Codes 3, 7, 11 and 8 each have an endpoint, and any other code returns without a request.
     * For example, product_code 7 with startIndex 20 posts to ktvorderlist with start=20,
     * auditgrouptype set to type, and audit, shop, account and plan fields read from shopDPObject.
     */
    public void getDetailList(int startIndex) {
        Uri.Builder builder;
        if (product_code == 3) {
            builder = Uri.parse("https://api.merchant.example/billapp/mopayorderlist.mp").buildUpon();
        } else if (product_code == 7) {
            builder = Uri.parse("https://api.merchant.example/billapp/ktvorderlist.mp").buildUpon();
        } else if (product_code == 11) {
            builder = Uri.parse("https://api.merchant.example/billapp/booksettlelist.mp").buildUpon();
        } else if (product_code == 8) {
            builder = Uri.parse("https://api.merchant.example/billapp/hobbitsettlelist.mp").buildUpon();
        } else {
            return;
        }

        builder.appendQueryParameter("start", "" + startIndex);
        builder.appendQueryParameter("audittype", "" + shopDPObject.getInt("AuditType"));
        builder.appendQueryParameter("accounttimestr", shopDPObject.getString("AccountTimeStr"));
        builder.appendQueryParameter("auditgrouptype", "" + type);
        builder.appendQueryParameter("shopid", "" + shopDPObject.getInt("ShopId"));
        builder.appendQueryParameter("isold", "" + shopDPObject.getInt("IsOld"));
        builder.appendQueryParameter("accountid", shopDPObject.getString("AccountId"));
        builder.appendQueryParameter("payplanid", "" + shopDPObject.getInt("PayPlanId"));

        getDetailListReq = mapiPost(this, builder.build().toString());
        mapiService().exec(getDetailListReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter first, then asks for the page at start 0.
        shanhuiDetailAdapter.reset(true);
        getDetailList(0);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getDetailListReq) {
            DPObject dpObject = (DPObject) response.result();
            // Success passes the result with a null message; failure passes a null result with the
            // server message.
            shanhuiDetailAdapter.appendList(dpObject, null);
            getDetailListReq = null;

            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getDetailListReq) {
            shanhuiDetailAdapter.appendList(null, response.message().content());
            getDetailListReq = null;
        }
        // Unlike onRequestFinish, this stops the refresh indicator even when the failed request is
        // not the tracked one.
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int current, int total) {
    }

    @Override
    protected void onDestroy() {
        // The pending request is aborted before the base class is torn down.
        if (getDetailListReq != null) {
            mapiService().abort(getDetailListReq, this, true);
            getDetailListReq = null;
        }
        super.onDestroy();
    }
}
