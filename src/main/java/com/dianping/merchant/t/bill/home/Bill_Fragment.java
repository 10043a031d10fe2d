/*
 * Shows a merchant's bill account as a pull-to-refresh list: a header with balances, settlement
 * and bank details, followed by paged payment-plan records fetched from a bill API. A refresh
 * clears the header and resets the adapter. The adapter's loadNextData calls getBillInfo with a
 * start index, and each response is appended to the list. When the response names a current shop,
 * updateUI also writes it into the header. updateUI caches the shop id, account id, query end time
 * and the withdraw and bank details that later requests and the click handlers send on. Shop
 * selection and withdrawal open activities for result, and an OK result from either triggers a
 * refresh.
 */
package com.dianping.merchant.t.bill.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.fragment.BasePtrListFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.util.PopUtil;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.view.GAHelper;

import java.text.DecimalFormat;

public class Bill_Fragment extends BasePtrListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument keys; newInstance stores both as ints, and onClick, selectedShop, onItemClick and
     * getBillInfo read them back without null checks.
     */
    public static final String CUSTOMER_ID = "costomer_id";
    public static final String PRODUCT_CODE = "product_code";
    public static final String PRODUCT_NAME = "product_name";

    /**
     * Request codes that let onActivityResult tell the shop picker's result from the withdrawal
     * screen's result.
     */
    private final static int REQUEST_CODE_SELECTE_SHOP = 0;
    private final static int REQUEST_CODE_WITHDRAW = 1;

    private MyAdapter adapter;

    /**
     * Stays -1 until updateUI or a shop selection sets it; sent as selectedshopid and handed to
     * the shop picker.
     */
    private int current_shop_id = -1;

    /**
     * Filled by updateUI and forwarded as extras when the withdraw button is tapped; null before
     * the first header update.
     */
    private String amount;
    private String accountId;
    private String phoneNumber;
    /**
     * Both are sent back on every page request: null on the first one, then taken from the last
     * response that updated the header.
     */
    private String queryendtimestr;
    private String selectedaccountid;

    /**
     * Extras for the bank card screen, assigned only when BankCardStatus is 2; otherwise they keep
     * earlier values.
     */
    private String bank_card_name;
    private String bank_card_num;
    private String bank_name;

    /**
     * Use this factory, because the other methods read PRODUCT_CODE and CUSTOMER_ID from
     * getArguments() and would fail if no arguments were set.
     */
    public static Bill_Fragment newInstance(int product_code, int customer_id) {
        Bill_Fragment bill_fragment = new Bill_Fragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_CODE, product_code);
        bundle.putInt(CUSTOMER_ID, customer_id);
        bill_fragment.setArguments(bundle);

        return bill_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ListView inside the pull-to-refresh wrapper; the header and adapter attach to it,
        // not to the wrapper.
        final ListView lv = listView.getRefreshableView();

        // Pulling from the top only, which leads to onPullToRefresh; further pages are requested
        // through the adapter.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The parent's background shows through the list.
        listView.setBackgroundColor(Color.TRANSPARENT);
        lv.setBackgroundColor(Color.TRANSPARENT);

        listView.setOnItemClickListener(this);
        final View header_view = LayoutInflater.from(DPApplication.instance()).inflate(R.layout.fragment_bill_header, null);
        // The header occupies position 0 of the list, which is why onItemClick checks the item's
        // type before opening a record.
        lv.addHeaderView(header_view);
        header_view.findViewById(R.id.header_rl_account).setOnClickListener(this);
        header_view.findViewById(R.id.header_withdraw).setOnClickListener(this);

        adapter = new MyAdapter();

        lv.setAdapter(adapter);

        // Loads the bundled font once and applies it to the four amount fields only.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "DINPro-Medium.ttf");
        ((TextView) header_view.findViewById(R.id.header_account_balance)).setTypeface(font);
        ((TextView) header_view.findViewById(R.id.header_confirmed_money)).setTypeface(font);
        ((TextView) header_view.findViewById(R.id.header_not_confirmed_money)).setTypeface(font);
        ((TextView) header_view.findViewById(R.id.header_paying_money)).setTypeface(font);

        // Each question icon opens a fixed tip text in a popup anchored to the tapped icon.
        header_view.findViewById(R.id.header_question_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtil.showTipPopupWindow(v, "截止目前，待结款给商家款项");
            }
        });
        header_view.findViewById(R.id.header_question_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtil.showTipPopupWindow(v, "从上一次结算日至昨天23:59:59期间，未结款的金额，已扣除商家应承担的退款");
            }
        });
        header_view.findViewById(R.id.header_question_three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtil.showTipPopupWindow(v, "今日用户已消费待系统确认结算款项，已扣除商家应承担费用");
            }
        });
        header_view.findViewById(R.id.header_question_four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtil.showTipPopupWindow(v, "已提交打款申请款项，待支付机构确认");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECTE_SHOP) {
            // The picker's shop_id (-1 if absent) is compared with the current one, so picking the
            // same shop again causes no reload. The new name shows at once, before the response
            // arrives.
            if (current_shop_id != data.getIntExtra("shop_id", -1)) {
                current_shop_id = data.getIntExtra("shop_id", -1);
                ((TextView) listView.findViewById(R.id.header_account)).setText(data.getStringExtra("shop_name"));
                onPullToRefresh();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WITHDRAW) {
            // A completed withdrawal changes the balances, so everything is reloaded from the
            // first page.
            onPullToRefresh();
        }
    }

    /**
     * Blanks the header, hides both the withdraw button and the next-payment row, and disables the
     * bank row, so values from a previous shop are not shown while the reload runs.
     */
    private void resetUI() {
        if (listView != null) {
            ((TextView) listView.findViewById(R.id.header_account_balance)).setText(null);
            ((TextView) listView.findViewById(R.id.header_confirmed_money)).setText(null);
            ((TextView) listView.findViewById(R.id.header_not_confirmed_money)).setText(null);
            ((TextView) listView.findViewById(R.id.header_paying_money)).setText(null);

            ((TextView) listView.findViewById(R.id.header_settlement_method)).setText(null);
            ((TextView) listView.findViewById(R.id.header_closing_cycle)).setText(null);
            ((TextView) listView.findViewById(R.id.header_bank_info)).setText(null);
            ((TextView) listView.findViewById(R.id.header_next_payment)).setText(null);

            listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
            listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
            listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
            listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
        }
    }

    /**
     * Does nothing when the list view is gone or the result is null; otherwise copies the response
     * fields into the header.
     */
    private void updateUI(DPObject result) {
        if (listView != null && result != null) {
            ((TextView) listView.findViewById(R.id.header_account)).setText(result.getString("CurrentShopName"));
            ((TextView) listView.findViewById(R.id.header_account_balance)).setText(this.moneyFormat(result.getString("RealBanlanceStr")));
            ((TextView) listView.findViewById(R.id.header_confirmed_money)).setText(this.moneyFormat(result.getString("SettledStr")));
            ((TextView) listView.findViewById(R.id.header_not_confirmed_money)).setText(this.moneyFormat(result.getString("UnsettledStr")));
            ((TextView) listView.findViewById(R.id.header_paying_money)).setText(this.moneyFormat(result.getString("PayingStr")));

            ((TextView) listView.findViewById(R.id.header_settlement_method)).setText(result.getString("SettleType"));

            // These cached values feed the next page request and the click handlers; accountId and
            // selectedaccountid both take CurrentAccountId.
            current_shop_id = result.getInt("CurrentShopId");
            amount = result.getString("BalanceStr");
            accountId = result.getString("CurrentAccountId");
            queryendtimestr = result.getString("QueryEndTimeStr");
            phoneNumber = result.getString("PhoneNumber");
            selectedaccountid = result.getString("CurrentAccountId");

            if (result.getInt("BankCardStatus") == 2) {// 状态为2时银行卡信息可点击查看
                listView.findViewById(R.id.header_rl_bank).setBackgroundResource(R.drawable.table_view_item);
                listView.findViewById(R.id.header_rl_bank).setOnClickListener(this);
                listView.findViewById(R.id.iv_arrow2).setVisibility(View.VISIBLE);
                bank_card_name = result.getString("BankName");
                bank_card_num = result.getString("BankNumber");
                bank_name = result.getString("BankAccountName");

                TextView tv_name = ((TextView) listView.findViewById(R.id.header_bank_info));
                tv_name.setText("收款人 " + result.getString("BankAccountName"));
                tv_name.setTextColor(getResources().getColor(R.color.black));

                // Alignment follows the line count the TextView reports: text that wraps is
                // left-aligned, and a single line is right-aligned.
                if (tv_name.getLineCount() > 1) {
                    tv_name.setGravity(Gravity.LEFT);
                } else {
                    tv_name.setGravity(Gravity.RIGHT);
                }
            } else {
                // With any other status, the row loses its background and click handling, the
                // arrow is hidden, and the text is shown in orange without a prefix.
                listView.findViewById(R.id.header_rl_bank).setBackgroundResource(0);
                listView.findViewById(R.id.header_rl_bank).setOnClickListener(null);
                listView.findViewById(R.id.iv_arrow2).setVisibility(View.GONE);

                TextView tv_name = ((TextView) listView.findViewById(R.id.header_bank_info));
                tv_name.setText(result.getString("BankAccountName"));
                tv_name.setTextColor(getResources().getColor(R.color.orange));

                if (tv_name.getLineCount() > 1) {
                    tv_name.setGravity(Gravity.LEFT);
                } else {
                    tv_name.setGravity(Gravity.RIGHT);
                }
            }

            ((TextView) listView.findViewById(R.id.header_closing_cycle)).setText(result.getString("SettleCycleAndWithDrawTypeStr"));

            // Exactly one of the withdraw button and the next-payment row is visible: the button
            // when withdrawal is allowed now, otherwise the next pay date.
            if (result.getBoolean("CanWithDrawNow")) {
                listView.findViewById(R.id.header_withdraw).setVisibility(View.VISIBLE);
                listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.GONE);
            } else {
                listView.findViewById(R.id.header_withdraw).setVisibility(View.GONE);
                listView.findViewById(R.id.heaader_ll_next_payment).setVisibility(View.VISIBLE);
                ((TextView) listView.findViewById(R.id.header_next_payment)).setText(result.getString("NextPayDateStr"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches among the three header views registered with this listener: account row,
        // withdraw button and bank row.
        if (v.getId() == R.id.header_rl_account) {
            selectedShop(getArguments().getInt(PRODUCT_CODE));
        } else if (v.getId() == R.id.header_withdraw) {
            GAHelper.instance().contextStatisticsEvent(getActivity(), "shenqingtixian", null, "tap");

            // The withdrawal screen gets the cached balance and contact data, with the product
            // code sent as a string (for example 3 becomes "3"). An OK result refreshes the list.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://withdrawmain"));
            intent.putExtra("amount", amount);
            intent.putExtra("productCode", "" + getArguments().getInt(PRODUCT_CODE));
            intent.putExtra("accountId", accountId);
            intent.putExtra("phoneNum", phoneNumber);

            startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
        } else if (v.getId() == R.id.header_rl_bank) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billbankcardinfo"));
            intent.putExtra("bank_card_name", bank_card_name);
            intent.putExtra("bank_card_num", bank_card_num);
            intent.putExtra("bank_name", bank_name);

            startActivity(intent);
        }
    }

    /**
     * Passes the current shop so the picker knows which one is selected; -1 if none has been set
     * yet.
     */
    public void selectedShop(int product_code) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://billshopselect"));
        intent.putExtra("shop_id", current_shop_id);
        intent.putExtra("selected_customer_id", getArguments().getInt(CUSTOMER_ID));
        intent.putExtra("product_code", product_code);
        startActivityForResult(intent, REQUEST_CODE_SELECTE_SHOP);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header at position 0 yields no DPObject, so taps on it are ignored. Record rows open
        // the detail screen with the whole record attached.
        Object object = parent.getItemAtPosition(position);

        if (object instanceof DPObject) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuicurrentbilldetail"));
            intent.putExtra("PayPlanDo", (DPObject) (object));
            intent.putExtra("type", getArguments().getInt(PRODUCT_CODE));
            startActivity(intent);
        }
    }

    /**
     * The in-flight page request. Both callbacks compare against it by identity and then clear it,
     * so responses to any other request are ignored.
     */
    private MApiRequest getBillInfoReq;

    private void getBillInfo(int nextStartIndex) {
        // All parameters are sent as strings. The start index comes from the adapter, and the
        // account id and query end time are null until the first header update.
        getBillInfoReq = mapiPost(this, "https://api.merchant.example/billapp/payplanrecord.mp",
                "startindex", nextStartIndex + "",
                "selectedaccountid", selectedaccountid,
                "selectedshopid", current_shop_id + "",
                "selectedcustomerid", getArguments().getInt(CUSTOMER_ID) + "",
                "selectedproductcode", getArguments().getInt(PRODUCT_CODE) + "",
                "queryendtimestr", queryendtimestr
        );
        mapiService().exec(getBillInfoReq, this);
    }

    @Override
    protected void onPullToRefresh() {
        // The header is cleared before the adapter is reset, so no stale totals show beside the
        // new pages.
        resetUI();
        adapter.reset();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getBillInfoReq) {
            getBillInfoReq = null;

            showToast(mApiResponse.message().content());
            if (listView != null) {
                listView.onRefreshComplete();
                // Null data plus the server message lets the adapter show the failure in place of
                // the next page.
                adapter.appendList(null, mApiResponse.message().content());
            }
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getBillInfoReq) {
            getBillInfoReq = null;

            if (listView != null) {
                listView.onRefreshComplete();
                DPObject result = (DPObject) mApiResponse.result();

                // Rows are appended before the shop-name check, so a page without a shop name
                // still adds its records.
                adapter.appendList(result, null);

                // The header is updated only when CurrentShopName is non-blank after trimming.
                // Otherwise the header and the cached request fields keep their previous values.
                if (result != null && result.getString("CurrentShopName") != null && !TextUtils.isEmpty(result.getString("CurrentShopName").trim())) {
                    updateUI(result);
                }
            }
        }
    }

    /**
     * Formats a numeric string with thousands separators and two decimals, for example "1234.5"
     * becomes "1,234.50".
     */
    private String moneyFormat(String moneyString) {
        String re = "";
        double money;
        try {
            money = Double.valueOf(moneyString);
            DecimalFormat df = new DecimalFormat("#,###.00");
            re = df.format(money);
            // The pattern requires no integer digit, so 0.5 formats as ".50"; the prefix turns it
            // into "0.50".
            if (re.startsWith(".")) re = "0" + re;
        } catch (Exception e) {
            re = "0.00";
        }
        return re;
    }

    /**
     * Row items are DPObject payment-plan records; BaseDPAdapter asks for more pages through
     * loadNextData.
     */
    class MyAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dpItem = (DPObject) getItem(position);
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; the holder saves repeated
            // findViewById calls on reused rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(DPApplication.instance()).inflate(R.layout.lv_bill_item, null);
                holder = new ViewHolder();
                holder.tv_date = ((TextView) convertView.findViewById(R.id.tv_date));
                holder.tv_status = ((TextView) convertView.findViewById(R.id.tv_status));
                holder.tv_money = ((TextView) convertView.findViewById(R.id.tv_money));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Date range, status and amount are shown as the server sent them, without
            // moneyFormat.
            holder.tv_date.setText(dpItem.getString("SettleTimeRangeStr"));
            holder.tv_status.setText(dpItem.getString("PayStatusStr"));
            holder.tv_money.setText(dpItem.getString("AmountStr"));

            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getBillInfo(nextStartIndex);
        }

        class ViewHolder {
            TextView tv_date;
            TextView tv_money;
            TextView tv_status;
        }
    }
}
