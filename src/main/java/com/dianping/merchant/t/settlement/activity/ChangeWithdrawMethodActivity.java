/*
 * Lets the user choose one settlement method for a product and submits that choice. initData reads
 * the method list, the current rule id and name, and the product id from the same intent extra
 * keys that SettlementCycle writes. initView binds a TableView whose adapter marks the selected
 * method. It also fills a tip section with each method's name and description. Confirm posts the
 * product code and rule id. On success the screen shows the returned Content, reopens the
 * settlement cycle screen with the new selection and finishes. On failure it shows the error
 * message and stays open.
 */
package com.dianping.merchant.t.settlement.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.TableView;

import java.util.List;

public class ChangeWithdrawMethodActivity extends MerchantActivity{
    /**
     * Entries carry SettlementType, SettlementName and SettlementDescription. This is null if the
     * "list_data" extra is absent, and the tip section is skipped in that case.
     */
    List<DPObject> list;
    private int product_id;
    /**
     * Holds a SettlementType value, not a row position. It is -1 when the extra is missing.
     */
    private int selected_rule_id;
    private String selected_rule_name;
    MyAdapter adapter;

    MApiRequest changeWithdrawMethodReq;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData(){
        Intent i = getIntent();
        list = i.getParcelableArrayListExtra("list_data");
        selected_rule_id = i.getIntExtra("current_selected_type", -1);
        selected_rule_name = i.getStringExtra("current_selected_rule_name");
        // In practice this is the ProductType that SettlementCycle stored under "product_id". It
        // is -1 if absent.
        product_id = i.getIntExtra("product_id", -1);
    }

    private void initView(){
        TableView tableView = (TableView) findViewById(R.id.table_view);
        adapter = new MyAdapter();
        tableView.setAdapter(adapter);
        tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(TableView parent, View view, int position, long id) {
                // Named index, but this is the row's SettlementType. A click on the row that is
                // already selected changes nothing and does not redraw.
                int index = list.get(position).getInt("SettlementType");
                if(selected_rule_id != index){
                    selected_rule_id = index;
                    selected_rule_name = list.get(position).getString("SettlementName");
                    // Redraw so getView can move the check icon. It compares each row's
                    // SettlementType with the new selected_rule_id.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeWithdrawMethod();
            }
        });
        ViewGroup vg_tip_content = (ViewGroup) findViewById(R.id.vg_tip_content);
        // Adds one tip view per method, appended in list order.
        if(list != null && list.size() > 0){
            for(int i = 0; i < list.size(); i++){
                View view_item = LayoutInflater.from(this).inflate(R.layout.item_withdraw_tip, null);
                // The item is inflated without a root, so it gets layout params only once the
                // parent generates them in addView. The margin check therefore has to come after
                // this call.
                vg_tip_content.addView(view_item);
                if(view_item.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view_item.getLayoutParams();
                    // Converts 8dp to pixels for the screen density. For example, at density 2.0
                    // this gives a 16 px gap below each tip.
                    params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    view_item.setLayoutParams(params);
                }
                TextView tv_name = (TextView) view_item.findViewById(R.id.tv_name);
                tv_name.setText(list.get(i).getString("SettlementName"));
                TextView tv_des = (TextView) view_item.findViewById(R.id.tv_des);
                tv_des.setText(list.get(i).getString("SettlementDescription"));
            }

        }
    }



    private void changeWithdrawMethod(){
        // The progress dialog shown here is dismissed in both request callbacks.
        this.showProgressDialog();
        Uri.Builder builder = Uri.parse("http://api.merchant.example/tuangou/app/changewithdrawmethod.mp")
                .buildUpon();
        builder.appendQueryParameter("edper", accountService().edper());
        builder.appendQueryParameter("productcode", "" + product_id);
        // Both values are sent as decimal strings. For example, product 3 with rule 2 gives
        // productcode=3&ruleid=2.
        builder.appendQueryParameter("ruleid", "" + selected_rule_id);
        // Posted with caching disabled. The request is kept in a field so the callbacks can
        // recognise it.
        changeWithdrawMethodReq = mapiPost(builder.build().toString(),
                this, CacheType.DISABLED);
        mapiService().exec(changeWithdrawMethodReq, this);
    }


    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Identity comparison, so responses to any other request through this activity are
        // ignored.
        if (mApiRequest == changeWithdrawMethodReq) {
            dismissProgressDialog();
            // Clearing the field means a late duplicate callback for this request no longer
            // matches.
            changeWithdrawMethodReq = null;
            DPObject rsp = (DPObject)mApiResponse.result();
            showShortToast(rsp.getString("Content"));

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://settlementcycle"));
            intent.putExtra("current_selected_type", selected_rule_id);
            intent.putExtra("product_id", product_id);
            intent.putExtra("current_selected_rule_name", selected_rule_name);
            // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target screen in the back
            // stack is brought forward. Activities above it are removed, and it receives the
            // intent through onNewIntent instead of being created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing removes this screen whether or not CLEAR_TOP already cleared it.
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == changeWithdrawMethodReq) {
            dismissProgressDialog();
            changeWithdrawMethodReq = null;
            // The selection is kept, so the user can press confirm again.
            showShortToast(mApiResponse.message().content());
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_change_withdraw_method);
    }

    /**
     * Adapter over list that shows one name and one selection icon per row.
     */
    class MyAdapter extends BaseAdapter {

        class ViewHolder{
            TextView tv;
            ImageView iv;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the row's views only when no recycled view is supplied.
            // Otherwise it reuses the holder stored in the tag.
            if(convertView == null){
                holder =  new ViewHolder();
                convertView = LayoutInflater.from(ChangeWithdrawMethodActivity.this).inflate(R.layout.activity_change_withdraw_method_list_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            }else{
                holder = ((ViewHolder)convertView.getTag());
            }
            DPObject item = (DPObject) getItem(position);
            holder.tv.setText(item.getString("SettlementName"));
            // Only rows whose SettlementType equals the selected id get the selected icon. If
            // several rows share that type, all of them show it.
            if(selected_rule_id == item.getInt("SettlementType")){
                holder.iv.setImageResource(R.drawable.iv_withdraw_method_selected);
            }else{
                holder.iv.setImageResource(R.drawable.iv_withdraw_method_normal);
            }
            return convertView;
        }
    }

}
