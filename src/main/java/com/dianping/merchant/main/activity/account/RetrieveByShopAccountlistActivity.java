/*
 * Lists the accounts tied to one shop id and lets the user pick one to receive a verification
 * code. onCreate reads shopid from the intent and closes the screen when it is 0. The adapter's
 * loadNextData is the only path to the list request, which posts the shop id with a start offset
 * and appends the result or error to the adapter. Tapping an account row checks the row's phone,
 * then posts a send-code request and remembers the row in accountChoosed. When that succeeds, the
 * row's phone, country code and account id go to the next screen with type "3", and a RESULT_OK
 * from it closes this one.
 */
package com.dianping.merchant.main.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class RetrieveByShopAccountlistActivity extends BasePtrListActivity implements
        AdapterView.OnItemClickListener {
    int shopid;
    MApiRequest getAccountlistReq;
    MApiRequest sendCodeReq;
    BaseDPAdapter adapter;
    TextView point;
    DPObject accountChoosed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Pull-to-refresh is turned off, so rows arrive only through the adapter's paging.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new AccountListAdapter();
        listView.setAdapter(adapter);
        // 0 is both the default for a missing extra and a rejected value, so an explicit shop id
        // of 0 also closes the screen.
        shopid = getIntent().getIntExtra("shopid", 0);
        if (shopid == 0) {
            showShortToast("缺少必要参数");
            finish();
        } else {
            point.setText("请选择需要找回的账号\n如果手机号错误，请联系责任销售修改");
        }
    }

    private void initView() {
        point = (TextView) findViewById(R.id.point);
        PullToRefreshListView shopListView = (PullToRefreshListView) findViewById(R.id.list);
        shopListView.setOnItemClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.retrieve_accountlist_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only items that DSUtils reports as ShopAccountShopInfo objects start the send flow; any
        // other item is ignored.
        Object obj = parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(obj, "ShopAccountShopInfo")) {
            DPObject account = (DPObject) obj;
            chooseFinish(account);
        }
    }

    /**
     * start is the paging offset handed in by the adapter and is sent as a string. Each call
     * overwrites getAccountlistReq and shows a progress dialog.
     */
    private void getAccountlistReqList(int start) {
        getAccountlistReq = mapiPost(
                "https://api.e.dianping.com/mapi/queryaccountshopinfo.mp", this, "shopid", "" + shopid,
                "start", "" + start);
        this.mapiService().exec(getAccountlistReq, this);
        showProgressDialog("正在获取商户列表...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == getAccountlistReq) {
            // The whole result object goes to appendList with a null message. A failure instead
            // passes null data together with the server message.
            DPObject dpFeedbackTypeListResult = (DPObject) response.result();
            adapter.appendList(dpFeedbackTypeListResult, null);
            getAccountlistReq = null;
        } else if (request == sendCodeReq) {
            sendCodeReq = null;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://retrievesendcode"));
            // These values come from the row saved in chooseFinish, not from the response, whose
            // result is not read for this request.
            intent.putExtra("phone", accountChoosed.getString("PhoneNo"));
            intent.putExtra("countrycode", accountChoosed.getString("InterCode"));
            intent.putExtra("shopaccountid", accountChoosed.getString("ShopAccountId"));
            // Type "3" is the same value as the channel sent in sendCode().
            intent.putExtra("type", "3");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == getAccountlistReq) {
            getAccountlistReq = null;
            adapter.appendList(null, response.message().content());
        } else if (request == sendCodeReq) {
            sendCodeReq = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Each cancel aborts at most one request, the list request first, and clears its field.
        if (getAccountlistReq != null) {
            mapiService().abort(getAccountlistReq, this, true);
            getAccountlistReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }

    }

    class AccountListAdapter extends BaseDPAdapter {

        /**
         * Caches the row's views in the row tag, so findViewById runs only when a row is first
         * inflated.
         */
        public class BasicViewHolder {
            public TextView shopName;
            public TextView accountName;
            private LinearLayout accountTypeImageLayout;
            public TextView phoneNo;
            public TextView accountType;
        }

        @Override
        public View getDPItemView(int position, View convertView, final ViewGroup parent) {
            BasicViewHolder viewHolder;
            // A new row inflates its layout and stores a holder; a recycled row reuses the holder,
            // so every view below must be reset for the current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.byshop_account_list_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.shopName = (TextView) convertView.findViewById(R.id.shopname_textview);
                viewHolder.accountName = (TextView) convertView
                        .findViewById(R.id.accountname_textview);
                viewHolder.phoneNo = (TextView) convertView.findViewById(R.id.phoneno_textview);
                viewHolder.accountType = (TextView) convertView
                        .findViewById(R.id.accounttype_textview);
                viewHolder.accountTypeImageLayout = (LinearLayout) convertView
                        .findViewById(R.id.accounttype_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BasicViewHolder) convertView.getTag();
            }
            DPObject obj = (DPObject) getItem(position);
            String shopName = obj.getString("ShopName");
            String accountName = obj.getString("AccountName");
            // The phone passes through OtherUtils.encryptPhoneNumber before it is displayed.
            viewHolder.phoneNo.setText(OtherUtils.encryptPhoneNumber(obj.getString("PhoneNo")));
            String accountType = obj.getString("UserTypeStr");

            int[] accountModule = obj.getIntArray("Modules");
            // The icon strip is cleared first because a recycled row still holds the previous
            // item's icons.
            viewHolder.accountTypeImageLayout.removeAllViews();
            // Each module code creates a 40 by 40 pixel icon with 5-pixel margins, but only codes
            // 2 and 4 add it, each with its own drawable. For example, Modules {2, 7, 4} yields
            // two icons.
            for (int i = 0; i < accountModule.length; i++) {
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        40, 40);
                params.setMargins(5, 5, 5, 5);
                ImageView image = new ImageView(RetrieveByShopAccountlistActivity.this);
                image.setLayoutParams(params);
                switch (accountModule[i]) {
                case 2:
                    image.setBackgroundResource(R.drawable.ding);
                    viewHolder.accountTypeImageLayout.addView(image);
                    break;
                case 4:
                    image.setBackgroundResource(R.drawable.tuan);
                    viewHolder.accountTypeImageLayout.addView(image);
                    break;
                default:
                    break;
                }
            }

            viewHolder.shopName.setText(shopName);
            viewHolder.accountName.setText(accountName);
            viewHolder.accountType.setText(accountType);

            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            // The offset chosen by the adapter goes straight into the list request.
            getAccountlistReqList(start);
        }

    }

    private void chooseFinish(DPObject account) {
        String phone = account.getString("PhoneNo");
        // A row whose phone fails checkPhoneNo gets an alert and no request. accountChoosed is set
        // only for a valid phone, before sending, so onRequestFinish can read it.
        if (!OtherUtils.checkPhoneNo(phone)) {
            DialogUtils.showAlert(RetrieveByShopAccountlistActivity.this,
                    "该账号没有绑定手机号，无法找回密码，请联系责任销售绑定手机号", "", "确定", false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            accountChoosed = account;
            sendCode(account);
        }
    }

    private void sendCode(DPObject account) {
        // Identifies the account by ShopAccountId and AccountName, with the channel sent as the
        // literal "3".
        sendCodeReq = mapiPost(
                "https://api.e.dianping.com/mapi/sendverifycodebyaccount.mp", this,
                "shopaccountid", account.getString("ShopAccountId"), "accountname", account.getString("AccountName"),
                "channel", "3");
        this.mapiService().exec(sendCodeReq, this);
        showProgressDialog("正在发送验证码...");
    }
}
