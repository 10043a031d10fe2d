/*
 * Lists the merchant's products with their current settlement method and sends the user to change
 * it. onCreate binds the views, attaches the adapter and posts the list request. onRequestFinish
 * appends the response's "List" to dpSettlementList. getSettleModelList then turns the allowed
 * product types into SettlementModel rows, and the screen either shows the empty layout or
 * refreshes the table. A row tap goes straight to the change screen if the same account was
 * verified within a day, and otherwise to verification. VerificationActivity writes the
 * shared-preference entries that checkEdperDate reads. The extra-key constants are read back by
 * ChangeWithdrawMethodActivity.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.model.SettlementModel;
import com.dianping.merchant.t.settlement.widget.SettlementItem;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SettlementCycle extends MerchantActivity implements TableView.OnItemClickListener, View.OnClickListener {

    /**
     * Both screens are opened through implicit ACTION_VIEW intents on these URIs.
     */
    public final static String CHANG_DRAW_ACTIVITY = "dpmer://changewithdrawmethod";
    public final static String VERIFICATION_ACTIVITY = "dpmer://verificationprofile";

    /**
     * These keys must match those read in ChangeWithdrawMethodActivity.initData and forwarded by
     * VerificationActivity.
     */
    public final static String LIST_DATA = "list_data";
    public final static String CURRENT_SELECTED_TYPE = "current_selected_type";
    public final static String PRODUCT_ID = "product_id";
    public final static String CURRENT_SELECTED_RULE_NAME = "current_selected_rule_name";
    TableView settleTableView;
    RelativeLayout settlement_error;
    SettlementAdapter settlementAdapter;
    LoadingErrorView errorView;
    private MApiRequest settlementListReq;
    ArrayList<DPObject> dpSettlementList;
    ArrayList<SettlementModel> settlementModelList;
    int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setupView();
        getSettlementList();
    }

    private void initView() {
        settleTableView = (TableView) findViewById(R.id.settlement_list);
        settlement_error = (RelativeLayout) findViewById(R.id.settlement_error);
        errorView = (LoadingErrorView) findViewById(R.id.error);
        // Tapping the error view retries the whole list request.
        findViewById(R.id.error).setOnClickListener(this);
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.settlement_cycle_activity);
    }


    public void getSettlementList() {
        // Fresh lists on every call, so a reload starts from empty instead of appending to old
        // rows.
        dpSettlementList = new ArrayList<DPObject>();
        settlementModelList = new ArrayList<SettlementModel>();
        // edper is sent as a posted form field. This activity handles both the response and the
        // failure.
        settlementListReq = mapiPost("http://api.merchant.example/tuangou/app/findsettlementdeallist.mp", this, "edper", "" + accountService().edper());
        mapiService().exec(settlementListReq, this);
        // The dialog is dismissed in onRequestFinish or onRequestFailed.
        showProgressDialog();
    }

    @Override
    public void onClick(View v) {
        getSettlementList();
    }

    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == settlementListReq) {
            dismissProgressDialog();
            errorView.setVisibility(View.GONE);
            settlementListReq = null;
            DPObject dpDealListResult = (DPObject)response.result();
            // A missing "List" leaves the list empty, and that leads to the empty layout below.
            if (!(dpDealListResult.getArray("List") == null)) {
                dpSettlementList.addAll(Arrays.asList(dpDealListResult.getArray("List")));
            }
            getSettleModelList(dpSettlementList);
            if (settlementModelList.size() == 0) {
                settlement_error.setVisibility(View.VISIBLE);
            } else {
                settlementAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The dialog is dismissed for every failed request, before the check for which request
        // failed.
        dismissProgressDialog();
        if (mApiRequest == settlementListReq) {
            settlementListReq = null;
            showShortToast(mApiResponse.message().content());
            errorView.setVisibility(View.VISIBLE);
            // Clearing both lists and notifying empties the table behind the visible error view.
            dpSettlementList.clear();
            settlementModelList.clear();
            settlementAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only ProductType 1, 3, 7 and 8. Each model's current name and type come from the
     * IsChecked entry, and when several are checked the last one wins. For example, a type-3
     * product with methods [A unchecked, B checked] becomes a row showing B, while a type-2
     * product is skipped entirely.
     */
    public void getSettleModelList(ArrayList<DPObject> dpSettlementList) {
        ArrayList<DPObject> settlementTypeItemList;
        for (DPObject dpObject : dpSettlementList) {
            SettlementModel settlementModel = new SettlementModel();
            // only these product types are listed
            if(dpObject.getInt("ProductType") == 1
                    || dpObject.getInt("ProductType") == 3
                    || dpObject.getInt("ProductType") == 7
                    || dpObject.getInt("ProductType") == 8) {
                settlementModel.setProductName(dpObject.getString("ProductName"));
                settlementModel.setProductType(dpObject.getInt("ProductType"));
                settlementTypeItemList = new ArrayList<DPObject>();
                // Copies the full method list. It is later passed as LIST_DATA, so the change
                // screen can offer every method.
                settlementTypeItemList.addAll(Arrays.asList(dpObject.getArray("SettlementTypeList")));
                for (DPObject settlementTypeDpObject : settlementTypeItemList) {
                    if (settlementTypeDpObject.getBoolean("IsChecked")) {
                        settlementModel.setSettlementName(settlementTypeDpObject.getString("SettlementName"));
                        settlementModel.setSettlementType(settlementTypeDpObject.getInt("SettlementType"));
                    }
                }
                settlementModel.setTypeList(settlementTypeItemList);
                settlementModelList.add(settlementModel);
            }
        }
    }

    public void setupView() {
        settlementAdapter = new SettlementAdapter();
        settleTableView.setAdapter(settlementAdapter);
        settleTableView.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an intent is delivered to this existing instance, such as a SINGLE_TOP
        // relaunch. This reloads the list so a method changed elsewhere is shown.
        getSettlementList();
    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        currentPosition = position;
        SettlementModel settlementModel = settlementAdapter.getItem(position);
        ArrayList<DPObject> typeList = settlementModel.getTypeList();
        // A product with a single method opens nothing and only shows a toast.
        if(typeList.size() == 1){
            showShortToast("该业务只有一种结算方式，暂时不能修改结算方式");
        }else{
            // A recent verification for the same account skips the verification screen.
            if(checkEdperDate()) {
                ActivityJump(CHANG_DRAW_ACTIVITY, settlementModel);
            }else {
                // Verification needs a phone number in the profile. Without one, the user is told
                // to log in again and bind one.
                if(accountService().profile().getString("PhoneNo") == null){
                    showShortToast("您没有绑定手机号码，请重新登录并绑定手机号码");
                }else{
                    ActivityJump(VERIFICATION_ACTIVITY, settlementModel);
                }
            }
        }
    }

    /**
     * Packs the method list, the ProductType as PRODUCT_ID, and the current type and name into the
     * extras both target screens expect.
     */
    public void ActivityJump(String uri, SettlementModel settlementModel){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(LIST_DATA, settlementModel.getTypeList());
        bundle.putInt(PRODUCT_ID, settlementModel.getProductType());
        bundle.putInt(CURRENT_SELECTED_TYPE, settlementModel.getSettlementType());
        bundle.putString(CURRENT_SELECTED_RULE_NAME, settlementModel.getSettlementName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // true if the same account was verified within the last day
    private boolean checkEdperDate(){
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String edper = sp.getString("set_settlement_edper", "");
        // With no saved time the default 0 gives an elapsed time far above one day, so the check
        // fails.
        Long time = sp.getLong("set_settlement_time", 0);
        Long t = System.currentTimeMillis() - time;
        // 86,400,000 ms. For example, a verification saved at 10:00 is still valid at 09:59 the
        // next day but not at 10:01.
        Long day = 24 * 60 * 60 * 1000l;
        if(edper != null && edper.equals(accountService().edper()) && t < day){
            return true;
        }else{
            return false;
        }
    }



    public class SettlementAdapter extends BasicAdapter {

        @Override
        public int getCount() {
            return settlementModelList.size();
        }

        @Override
        public SettlementModel getItem(int i) {
            // Positions past the end return null instead of throwing.
            if (i < settlementModelList.size())
                return settlementModelList.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SettlementModel settlementModel = getItem(i);
            SettlementItem lItem;
            // Reuses the recycled view only when it is already a SettlementItem, and inflates a
            // new row otherwise.
            if (view instanceof SettlementItem)
                lItem = (SettlementItem)view;
            else
                lItem = (SettlementItem) LayoutInflater.from(SettlementCycle.this).inflate(R.layout.settlement_item, null);
            if (lItem != null) lItem.setSettlementInfo(settlementModel);
            return lItem;
        }
    }
}
