/*
 * A row view for one settlement entry, filled from a SettlementModel. After inflation it finds its
 * icon and two text views, and setSettlementInfo picks the icon drawable, size and margins from
 * the model's product type. Types 1, 7 and 8 share one 20dp layout and differ only in the
 * drawable, while type 3 uses a larger icon with different margins.
 */
package com.dianping.merchant.t.settlement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.t.settlement.model.SettlementModel;

public class SettlementItem extends LinearLayout {
    ImageView settleImage;
    TextView settlementName;
    TextView settleType;
    public SettlementItem(Context context) {
        super(context);
    }

    public SettlementItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * This runs once the XML children exist, so the lookups in initView succeed. An item built in
     * code with the one-argument constructor never looks them up, and its fields stay null.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        settleImage = (ImageView) findViewById(R.id.settlement_image);
        settlementName = (TextView) findViewById(R.id.settlement_name);
        settleType = (TextView) findViewById(R.id.settlement_type);

    }

    /**
     * Texts are set only inside the handled cases, so a product type other than 1, 3, 7 or 8 keeps
     * the names, icon and layout from any earlier call.
     */
    public void setSettlementInfo(SettlementModel settlementModel){

        int productType = settlementModel.getProductType();
        // One params object is created per call and shared by cases 1, 7 and 8; its zero width and
        // height are always overwritten before use. It is LinearLayout's params type, which
        // carries the gravity field.
        LayoutParams settleImageParams = new LayoutParams(0,0);
        switch(productType){
            case 1:
                settlementName.setText(settlementModel.getProductName());
                settleType.setText(settlementModel.getSettlementName());
                // applyDimension turns dp into pixels for the current density and the cast
                // truncates. For example, at density 1.5, 20dp becomes 30px and 23dp becomes 34.5,
                // stored as 34.
                settleImageParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
                settleImageParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                // Centres the icon vertically in the row; case 3 sets no gravity.
                settleImageParams.gravity = Gravity.CENTER_VERTICAL;
               settleImage.setLayoutParams(settleImageParams);
                settleImage.setImageResource(R.drawable.tuan);
                break;
            case 3:
                settlementName.setText(settlementModel.getProductName());
                settleType.setText(settlementModel.getSettlementName());
                // Case 3 builds its own params, with a bottom margin instead of a right margin.
                LayoutParams params = new LayoutParams(0,0);
                // 80/3f is float division, about 26.67dp; at density 2 that is 53.33px, cast down
                // to 53.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80/3f, getResources().getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80/3f, getResources().getDisplayMetrics());
                params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                settleImage.setLayoutParams(params);

                settleImage.setImageResource(R.drawable.hui);
                break;
            case 7:
                settlementName.setText(settlementModel.getProductName());
                settleType.setText(settlementModel.getSettlementName());
                settleImageParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
                settleImageParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                settleImageParams.gravity = Gravity.CENTER_VERTICAL;
                settleImage.setLayoutParams(settleImageParams);
                settleImage.setImageResource(R.drawable.ding);
                break;
            case 8:
                settlementName.setText(settlementModel.getProductName());
                settleType.setText(settlementModel.getSettlementName());
                settleImageParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                settleImageParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
                settleImageParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                settleImageParams.gravity = Gravity.CENTER_VERTICAL;
                settleImage.setLayoutParams(settleImageParams);
                settleImage.setImageResource(R.drawable.dian);
                break;
        }

    }
}
