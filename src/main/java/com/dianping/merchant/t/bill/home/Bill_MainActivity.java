/*
 * Lets the user pick a customer and then switch between a revenue tab and a cost tab for that
 * customer. onCreate asks the server for the customer list; a single entry is used at once, while
 * several go through showSelectCustomerPop, and the choice later comes back through
 * onSelectedCustomer. initTitle then builds a two-tab title whose tab changes call changeFragment,
 * which shows one of two fragments in root_view. The chosen customer id and the current tab are
 * saved with the instance state, so after recreation the list is fetched again only if no customer
 * was chosen. A separate request decides whether the title shows a wallet button.
 */
package com.dianping.merchant.t.bill.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.CustomTitleTab;

public class Bill_MainActivity extends MerchantActivity {

    CustomTitleTab customTitleTab;
    /**
     * Both stay null until changeFragment first creates them or onCreate finds them by tag after
     * recreation.
     */
    RevenueFragment revenueFragment;
    CostFragment costFragment;

    /**
     * Callbacks match responses to these fields by identity, and each field is set back to null
     * once its response arrives.
     */
    private MApiRequest getCustomerListReq;
    private MApiRequest rightButtonFlagReq;
    private static final String CUSTOMER_ID = "customer_id";
    private static final String CURRENT_INDEX = "current_index";
    private int current_index = 0;
    /**
     * Zero means no customer has been chosen yet; onCreate relies on that when it decides whether
     * to fetch the list again.
     */
    public int selected_customer_id;
    private SelectCustomerPop pop;
    /**
     * The tag lets the error view be found inside root_view, so it is added at most once and can
     * be removed.
     */
    private String NET_ERROR_VIEW_TAG = "net_error_view_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment manager has already re-attached the fragments, so they are
        // fetched by tag. Without this, changeFragment would see nulls and add duplicates. The
        // customer list is fetched again only when no customer id was chosen before recreation.
        if (savedInstanceState != null) {
            current_index = savedInstanceState.getInt(CURRENT_INDEX);
            selected_customer_id = savedInstanceState.getInt(CUSTOMER_ID);
            revenueFragment = (RevenueFragment) getSupportFragmentManager().findFragmentByTag("0");
            costFragment = (CostFragment) getSupportFragmentManager().findFragmentByTag("1");
            if (selected_customer_id != 0) {
                initTitle();
            } else {
                getcustomerList();
            }
        } else {
            getcustomerList();
        }
        // The wallet flag is requested on every creation, restored or not, apart from the customer
        // list.
        getRightButtonFlag();
    }

    private void getcustomerList() {
        // The progress dialog opened here is closed in onRequestFinish and in onRequestFailed.
        getCustomerListReq = mapiGet(this, "https://bill-api.example/billapp/customerlist.mp", CacheType.CRITICAL);
        mapiService().exec(getCustomerListReq, this);
        showProgressDialog("请稍候...");
    }

    private void getRightButtonFlag() {
        rightButtonFlagReq = mapiPost(this, "https://bill-api.example/billapp/querywalletentrance.mp");
        mapiService().exec(rightButtonFlagReq, this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_bill_main);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, final MApiResponse mApiResponse) {
        // The isFinishing check keeps a late response from touching the views of an activity that
        // is already closing.
        if (mApiRequest == getCustomerListReq && !isFinishing()) {
            dismissDialog();
            dismissNetErrorView();
            getCustomerListReq = null;
            DPObject result = (DPObject) mApiResponse.result();
            if (result != null) {
                // An empty list matches neither branch, so no tabs and no fragments are created.
                if (result.getArray("List").length > 1) {
                    showSelectCustomerPop(result);
                } else if (result.getArray("List").length == 1) {
                    selected_customer_id = result.getArray("List")[0].getInt("CustomerId");
                    initTitle();
                }
            }
        } else if (mApiRequest == rightButtonFlagReq && !isFinishing()) {
            final DPObject result = (DPObject) mApiResponse.result();
            if (result != null) {
                // The button appears only when the flag is true; the target URL is read from the
                // captured result when the button is clicked.
                if (result.getBoolean("isShowWalletEntrance")) {
                    setTitleButton("我的钱包", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(result.getString("walletEntranceUrl"));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Only a failed customer-list request is handled here; a failed wallet-flag request is not
        // acted on.
        if (mApiRequest == getCustomerListReq) {
            getCustomerListReq = null;
            dismissDialog();
            showShortToast(mApiResponse.message().content());
            // Action 0 makes a tap on the error view request the customer list again.
            showNetErrorView(0);
        }
    }

    private void showSelectCustomerPop(DPObject result) {
    }

    /**
     * The chosen customer's id must be set before initTitle, because changeFragment passes it into
     * new fragments.
     */
    public void onSelectedCustomer(DPObject customer) {
        selected_customer_id = customer.getInt("CustomerId");
        initTitle();
    }

    private void showNetErrorView(final int action) {
        ViewGroup root_view = (ViewGroup) findViewById(R.id.root_view);
        View netErrorView = root_view.findViewWithTag(NET_ERROR_VIEW_TAG);
        // Inflating only when no tagged view exists stops repeated failures from stacking error
        // views.
        if (netErrorView == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.net_error_view, null);
            view.setTag(NET_ERROR_VIEW_TAG);
            root_view.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action == 0) {
                        getcustomerList();
                    } else if (action == 1) {
                    }
                }
            });
        }
    }

    private void dismissNetErrorView() {
        ViewGroup root_view = (ViewGroup) findViewById(R.id.root_view);
        View netErrorView = root_view.findViewWithTag(NET_ERROR_VIEW_TAG);
        if (netErrorView != null) {
            root_view.removeView(netErrorView);
        }
    }

    /**
     * A new title view is inflated on each call, and the tab is set from current_index, so a
     * restored activity reopens on the same tab.
     */
    private void initTitle() {
        if (!isFinishing()) {
            customTitleTab = (CustomTitleTab) getLayoutInflater().inflate(R.layout.custom_title_tab, null);
            getTitleBar().setCustomContentView(customTitleTab);
            customTitleTab.setTextByIndex(0, "结款");
            customTitleTab.setTextByIndex(1, "费用");
            customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
                @Override
                public void onTitleTabChanged(View view, int index) {
                    if (index == 0) {
                        changeFragment(0);
                    } else if (index == 1) {
                        changeFragment(1);
                    }
                }
            });
            customTitleTab.setCurrentTabByIndex(current_index);
            changeFragment(current_index);
        }
    }

    /**
     * Fragments are created lazily with the current customer id and tagged "0" and "1", the tags
     * onCreate looks up after recreation. Any index other than 0 is treated as the cost tab. For
     * example, changeFragment(1) as the first call creates and shows the cost fragment and hides
     * nothing; a later changeFragment(0) creates the revenue fragment and hides the cost one.
     */
    public void changeFragment(int index) {
        current_index = index;
        FragmentTransaction trsc = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            if (revenueFragment == null) {
                revenueFragment = RevenueFragment.newInstance(selected_customer_id);
                trsc.add(R.id.root_view, revenueFragment, "0");
            }
            trsc.show(revenueFragment);
            if (costFragment != null) {
                trsc.hide(costFragment);
            }
        } else {
            if (costFragment == null) {
                costFragment = CostFragment.newInstance(selected_customer_id);
                trsc.add(R.id.root_view, costFragment, "1");
            }
            trsc.show(costFragment);
            if (revenueFragment != null) {
                trsc.hide(revenueFragment);
            }
        }
        // The commit still runs if state was already saved, and executePendingTransactions applies
        // it right away, so the fragment is attached before the method returns.
        trsc.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate to restore the customer and the tab.
        outState.putInt(CUSTOMER_ID, selected_customer_id);
        outState.putInt(CURRENT_INDEX, current_index);
    }
}
