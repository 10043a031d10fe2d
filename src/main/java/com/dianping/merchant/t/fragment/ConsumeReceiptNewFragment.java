/*
 * Builds the coupon verify tab in code as one vertical column: the shop row, the code field and
 * keypad that ConsumeReceiptHelper creates, and a record bar. The helper owns both keypad views
 * and the verify logic, so this fragment only styles them and adds them in order. Tapping the shop
 * row opens the shop picker for a result, and onActivityResult then has the shop row show the shop
 * name again.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.base.fragment.MerchantFragment;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptHelper;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.merchant.t.widget.RecordView;
import com.dianping.tuan_dppos.R;

/**
 * The "验" tab of the coupon hub: the current shop (tap to change it), the typed coupon code, the
 * number pad with its verify button, and the verify / 闪惠 record buttons. Verification itself is
 * done by ConsumeReceiptHelper, as on the stand-alone verify page.
 */
public class ConsumeReceiptNewFragment extends MerchantFragment {
    /**
     * Request code of the shop picker, which onActivityResult compares against to tell its result
     * apart from others.
     */
    private static final int REQUEST_SELECT_SHOP = 1;

    private ConsumeReceiptHelper consumeReceiptHelper;
    private SelectShopLayout selectShopLayout;

    @Override
    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.white_bg);

        selectShopLayout = new SelectShopLayout(getActivity());
        selectShopLayout.getShopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so the return reaches onActivityResult, which refreshes the
                // shop row.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://selectshop")),
                        REQUEST_SELECT_SHOP);
            }
        });
        root.addView(selectShopLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The helper must exist before digitalContainer and digitalInput are read, since both are
        // its fields; each run of onSetView makes a new helper.
        consumeReceiptHelper = new ConsumeReceiptHelper(getActivity());
        consumeReceiptHelper.digitalContainer.setDeleteButtonBackgroundSrc(R.drawable.delete_num);
        consumeReceiptHelper.digitalContainer.setContainerViewBackgroundResource(R.drawable.white_bg);
        root.addView(consumeReceiptHelper.digitalContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        consumeReceiptHelper.digitalInput.setButtonBackgroundResource(R.drawable.digited_home_btn_num);
        consumeReceiptHelper.digitalInput.getVerifyButton().setBackgroundResource(R.drawable.digited_home_btn_verify);
        consumeReceiptHelper.digitalInput.setKeyViewBackgroundResource(R.drawable.white_bg);
        // A height of 0 with weight 1 lets the keypad take all the height left over by the
        // wrap-content rows above and below it.
        root.addView(consumeReceiptHelper.digitalInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        root.addView(new RecordView(getActivity()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check skips the refresh when the view has not been built yet.
        super.onActivityResult(requestCode, resultCode, data);
        // The shop may have changed in the picker.
        if (requestCode == REQUEST_SELECT_SHOP && selectShopLayout != null) {
            selectShopLayout.showShopName();
        }
    }
}
