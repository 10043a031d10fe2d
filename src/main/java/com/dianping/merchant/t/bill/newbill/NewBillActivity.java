/*
 * Runs a bill screen that first picks a customer and then shows revenue and cost fragments inside
 * a pull-to-refresh list. onCreate adds a clickable header and starts two requests in parallel:
 * the customer list and a wallet-entrance flag. One customer is used directly; more than one opens
 * a selection popup, and onSelectedCustomer continues from there. Either path requests the month's
 * saved commission, which fills or hides the header, and then builds the tab indicator and a
 * one-row adapter that holds the fragment container. Tab changes and pull to refresh act on
 * whichever fragment matches current_index.
 */
package com.dianping.merchant.t.bill.newbill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.home.CostFragment;
import com.dianping.merchant.t.bill.home.RevenueFragment;
import com.dianping.merchant.t.bill.home.SelectCustomerPop;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class NewBillActivity extends MerchantActivity implements TabClickCallBack, AbsListView.OnScrollListener, View.OnClickListener {
    PullToRefreshListView ptrListView;
    public FrameLayout fragmentContainer;
    TabIndicator tabIndicator;
    CostFragment costFragment;
    RevenueFragment revenueFragment;
    View header;

    private SelectCustomerPop pop;
    /**
     * Stays 0 until a customer is chosen. Each fragment receives the value when it is first
     * created, so a later change does not reach a fragment that already exists.
     */
    private int selected_customer_id;

    /**
     * Each request field also serves as the token that onRequestFinish and onRequestFailed compare
     * by reference, and it is set back to null once its response arrives.
     */
    private MApiRequest getCustomerListReq;
    private MApiRequest rightButtonFlagReq;
    private MApiRequest savedcommissioncurrentmonthReq;

    /**
     * Triggered 50 ms after intiView. It shows the revenue tab only if fragmentContainer exists,
     * which happens once the adapter has inflated its row. If the row is not ready by then, no
     * fragment is shown and the message is not repeated.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (fragmentContainer != null) {
                changeFragment(0);
            }
        }
    };

    /**
     * 0 means the revenue fragment and any other value means cost; the refresh listener reads it
     * to decide which fragment to refresh.
     */
    private int current_index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bill);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptr_list_view);
        // The header is inflated without a parent. Its commission area starts out controlled by
        // the commission response, and it is added before the tab indicator, so it stays above the
        // tabs.
        header = LayoutInflater.from(this).inflate(R.layout.ptr_list_header, null);
        header.setOnClickListener(this);
        ptrListView.getRefreshableView().addHeaderView(header);
        // Only the customer-list request shows the progress dialog; the wallet flag loads in the
        // background.
        getcustomerList();
        getRightButtonFlag();
    }


    private void getcustomerList() {
        getCustomerListReq = mapiGet(this, "https://bill-api.example/billapp/customerlist.mp", CacheType.CRITICAL);
        mapiService().exec(getCustomerListReq, this);
        showProgressDialog("请稍候...");
    }


    private void getRightButtonFlag() {
        rightButtonFlagReq = mapiPost(this, "https://bill-api.example/billapp/querywalletentrance.mp");
        mapiService().exec(rightButtonFlagReq, this);
    }

    private void getCurrentMonthCommission() {
        // While one commission request is in flight, further calls such as repeated pulls do
        // nothing. The field is cleared on both success and failure, which allows the next call to
        // run.
        if (savedcommissioncurrentmonthReq == null) {
            savedcommissioncurrentmonthReq = mapiPost(this, "https://bill-api.example/billapp/savedcommissioncurrentmonth.mp", "customerid", selected_customer_id + "");
            mapiService().exec(savedcommissioncurrentmonthReq, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, final MApiResponse mApiResponse) {
        if (mApiRequest == getCustomerListReq) {
            dismissDialog();
            getCustomerListReq = null;
            DPObject result = (DPObject) mApiResponse.result();
            if (result != null) {

                // With two or more entries the user must pick one, for example two shops open the
                // popup. Exactly one entry is used at once. An empty list leaves the screen
                // without tabs or fragments.
                if (result.getArray("List").length > 1) {
                    showSelectCustomerPop(result);
                } else if (result.getArray("List").length == 1) {
                    selected_customer_id = result.getArray("List")[0].getInt("CustomerId");
                    getCurrentMonthCommission();
                    intiView();
                }
            }
        } else if (mApiRequest == rightButtonFlagReq) {
            final DPObject result = (DPObject) mApiResponse.result();
            // A failure of this request matches no branch in onRequestFailed, so the title then
            // simply has no wallet button.
            if (result != null && result.getBoolean("isShowWalletEntrance")) {
                setTitleButton("我的钱包", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(result.getString("walletEntranceUrl"));
                    }
                });
            }

        } else if (mApiRequest == savedcommissioncurrentmonthReq) {
            dismissDialog();
            savedcommissioncurrentmonthReq = null;
            final DPObject dpObject = (DPObject) mApiResponse.result();
            // The header area is shown only when commissionDetail is non-null and non-empty;
            // otherwise it is hidden and its click listener removed.
            if (dpObject != null && dpObject.getString("commissionDetail") != null && dpObject.getString("commissionDetail").length() > 0) {
                ((TextView) header.findViewById(R.id.save_money)).setText(dpObject.getString("commissionDetail"));
                header.findViewById(R.id.header_content_container).setVisibility(View.VISIBLE);
                header.findViewById(R.id.header_content_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These extras use the same names that SaveCommissionDetailActivity reads
                        // with getIntParam, and the three shop ids come from this same response.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://savecommission"));
                        intent.putExtra("customerid", selected_customer_id);
                        intent.putExtra("ktvshopId", dpObject.getInt("ktvshopId"));
                        intent.putExtra("bkshopId", dpObject.getInt("bkshopId"));
                        intent.putExtra("tgshopId", dpObject.getInt("tgshopId"));
                        startActivity(intent);
                    }
                });
            } else {
                header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
                header.findViewById(R.id.header_content_container).setOnClickListener(null);
            }

        }
    }


    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // On failure the server message is shown as a toast and nothing retries, so the tabs are
        // never built.
        if (mApiRequest == getCustomerListReq) {
            getCustomerListReq = null;
            dismissDialog();
            showShortToast(mApiResponse.message().content());
        } else if (mApiRequest == savedcommissioncurrentmonthReq) {
            savedcommissioncurrentmonthReq = null;

            header.findViewById(R.id.header_content_container).setVisibility(View.GONE);
            header.findViewById(R.id.header_content_container).setOnClickListener(null);
            dismissDialog();
        }
    }


    /**
     * The popup is built only once, with the first result, and later calls reuse it. Showing is
     * posted to the decor view so it runs after the window is set up, and it is skipped if the
     * activity is finishing.
     */
    private void showSelectCustomerPop(DPObject result) {
        if (pop == null) {
            pop = new SelectCustomerPop(this, result);
        }
        this.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    pop.show();
                }
            }
        });
    }

    /**
     * Continues the same way as the single-customer path, using the chosen entry's CustomerId.
     */
    public void onSelectedCustomer(DPObject result) {
        selected_customer_id = result.getInt("CustomerId");
        getCurrentMonthCommission();
        intiView();
    }

    /**
     * The tab indicator is added as a list header below the commission header. The single adapter
     * row then holds the fragments, so the whole screen scrolls and pulls as one list.
     */
    private void intiView() {
        tabIndicator = new TabIndicator(this);
        tabIndicator.setCallBack(this);
        ptrListView.getRefreshableView().addHeaderView(tabIndicator);
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptrListView.setAdapter(new MyAdapter());
        ptrListView.setOnScrollListener(this);
        // A pull re-requests the commission and forwards the refresh to the visible fragment. The
        // spinner is closed after 200 ms whether or not that fragment has finished loading.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getCurrentMonthCommission();
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The fragments are looked up by the tags that changeFragment gives them when it
                // adds them.
                if (current_index == 0) {
                    Fragment fragment = fragmentManager.findFragmentByTag("revenue");
                    if (fragment != null && fragment instanceof RevenueFragment) {
                        ((RevenueFragment) fragment).resonsePullToRefresh();
                    }
                } else {
                    Fragment fragment = fragmentManager.findFragmentByTag("cost");
                    if (fragment != null && fragment instanceof CostFragment) {
                        ((CostFragment) fragment).resonsePullToRefresh();
                    }
                }
                ptrListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ptrListView.isRefreshing())
                            ptrListView.onRefreshComplete();
                    }
                }, 200);

            }
        });
        handler.sendEmptyMessageDelayed(0, 50);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * TabIndicator calls this with the newly selected position, 0 or 1.
     */
    @Override
    public void tabChooseChanged(View v, int prePosition, int currentPositon) {
        changeFragment(currentPositon);
    }

    /**
     * Each fragment is created and added with its tag on its first use. After that, switching only
     * shows one fragment and hides the other, so both keep their state. executePendingTransactions
     * applies the change at once, so findFragmentByTag sees a fragment added moments earlier.
     * commitAllowingStateLoss lets the switch go through even after state has been saved.
     */
    public void changeFragment(int index) {
        current_index = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            if (revenueFragment == null) {
                revenueFragment = RevenueFragment.newInstance(selected_customer_id);
                transaction.add(R.id.bill_manage_fragment_container, revenueFragment, "revenue");
            }
            transaction.show(revenueFragment);

            if (costFragment != null)
                transaction.hide(costFragment);
        } else {
            if (costFragment == null) {
                costFragment = CostFragment.newInstance(selected_customer_id);
                transaction.add(R.id.bill_manage_fragment_container, costFragment, "cost");
            }
            transaction.show(costFragment);
            if (revenueFragment != null)
                transaction.hide(revenueFragment);
        }

        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onClick(View v) {
        if (v == header) {

        }
    }


    /**
     * Supplies exactly one row, and that row holds the fragment container below the list headers.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caching the row keeps one FrameLayout instance, so fragments added to
         * bill_manage_fragment_container are not lost when the list asks for the view again.
         */
        private View row;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row once, points fragmentContainer at it and reuses it afterwards.
            if (row == null) {
                row = LayoutInflater.from(NewBillActivity.this).inflate(R.layout.bill_manage_content, null);
                fragmentContainer = (FrameLayout) row.findViewById(R.id.bill_manage_fragment_container);
            }
            return row;
        }
    }

}
