/*
 * Full-screen popup that lists the customers carried in a DPObject and reports the tapped one to
 * its NewBillActivity. The constructor inflates the layout and fills a single-page adapter once;
 * show plays slide and fade-in animations and centers the popup over the activity's window.
 * Closing always goes through dismiss, and the hasSelected flag picks the exit: with a selection
 * the popup animates out after the activity has received the customer, without one the host
 * activity is finished.
 */
package com.dianping.merchant.t.bill.home;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TableView;
import com.dianping.merchant.t.bill.newbill.NewBillActivity;
import com.dianping.widget.view.BaseDPAdapter;

/**
 * 选择商户poppwindow
 */
public class SelectCustomerPop extends PopupWindow implements View.OnClickListener, TableView.OnItemClickListener, PopupWindow.OnDismissListener {
    private NewBillActivity context;
    private TableView table_view;
    /**
     * Set only in onItemClick; false means the popup is closing without a choice.
     */
    private boolean hasSelected;

    private View view_bg, vg_content;

    public SelectCustomerPop(NewBillActivity context, DPObject dpObject) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_bill_selecte_customer, null);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        setWidth(width);
        setHeight(height);
        setContentView(contentView);
        // Outside touches do not close it; being focusable lets it take key input, including back.
        setOutsideTouchable(false);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(this);

        initView(contentView, dpObject);
    }

    private void initView(View view, DPObject dpObject) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view_bg = view.findViewById(R.id.view_bg);
        vg_content = view.findViewById(R.id.vg_content);
        table_view = (TableView) view.findViewById(R.id.table_view);

        MyAdapter adapter = new MyAdapter(true);
        // All customers are appended at once; loadNextData below is empty, so nothing more is
        // fetched.
        adapter.appendList(dpObject, null);
        table_view.setAdapter(adapter);
        table_view.setOnItemClickListener(this);
    }

    public void show() {
        view_bg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_fade_in));
        vg_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_bottom_in));

        // Animations are started before the popup is shown; x and y offsets of 0 keep it centered
        // on the decor view.
        super.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        // Cancel, back and selection all end up here. Without a selection the popup closes at
        // once and the host activity is finished.
        if (!hasSelected) {
            super.dismiss();
            context.finish();
        } else {
            Animation fade_out_anim = AnimationUtils.loadAnimation(context, R.anim.pop_fade_out);
            fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Calls PopupWindow's dismiss directly; calling dismiss() here would re-enter
                    // this override and start another fade-out.
                    SelectCustomerPop.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view_bg.startAnimation(fade_out_anim);
            // The slide-out has no listener; the window closes when the fade-out on the background
            // ends.
            vg_content.startAnimation(AnimationUtils.loadAnimation(context, R.anim.translate_bottom_out));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        // The flag must be set before dismiss so the animated branch runs and the activity is not
        // finished after its customer was chosen.
        hasSelected = true;
        // Items are expected to be DPObjects carrying a CustomerName.
        DPObject dpItem = (DPObject) parent.getAdapter().getItem(position);
        context.onSelectedCustomer(dpItem);
        dismiss();
    }

    @Override
    public void onDismiss() {
    }


    class MyAdapter extends BaseDPAdapter {
        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dpItem = (DPObject) getItem(position);
            // A new TextView is built on every call; convertView is never reused.
            TextView tv = new TextView(DPApplication.instance());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.WHITE);
            tv.setClickable(true);
            tv.setBackgroundResource(R.drawable.table_view_item);
            // 5dp side padding and 15dp top and bottom padding, converted with the display
            // density; at density 2.0 that is 10px and 30px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, DPApplication.instance().getResources().getDisplayMetrics());
            int padding_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, DPApplication.instance().getResources().getDisplayMetrics());

            tv.setPadding(padding, padding_top, padding, padding_top);
            tv.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            tv.setText(dpItem.getString("CustomerName"));
            return tv;
        }

        @Override
        public void loadNextData(int nextStartIndex) {

        }
    }
}
