/*
 * Shows the merchant's linked accounts in a table that ends with an "add" row, and lets the user
 * switch to another account, add a linked account through the EPassport SDK, edit account info,
 * manage child accounts or log out. The shared dpAccountList holds the current profile (when
 * logged in) followed by the accounts stored by MyAccountPortalHelper, and the adapter draws it
 * and writes changes back. A switch starts from a tapped row or from a newly added EPassport user
 * received over EventBus, and both paths end in switchSuccess. That method updates the account
 * service, merges the account into the stored list, logs out the previous token and restarts at
 * the home screen. The activity is registered on EventBus from onCreate until onDestroy, so added
 * users are only delivered while it is alive.
 */
package com.dianping.merchant.main.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.MyAccountPortalHelper;
import com.dianping.utils.PXUtils;
import com.dianping.widget.AccountItem;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.EpassportAccountAddHook;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyAccountPortalActivity extends MerchantActivity implements View.OnClickListener, TableView.OnItemClickListener {
    private TableView accountTableView;
    private AccountAdapter accountAdapter;
    /**
     * edper token of the account that was active before a switch, captured in onItemClick and
     * passed to logoutForSwitchAccount in switchSuccess.
     */
    private String preToken;
    /**
     * Filled by the background thread started in onCreate; it stays null until that finishes, and
     * onItemClick refuses to switch while it is null.
     */
    private List<User> users;

    /**
     * Request code for the modify-account-info screen; a RESULT_OK reply for it rebuilds the
     * account list.
     */
    public final int REQUEST_CODE_CHANGE = 65321;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // getAllUsers runs off the main thread and only assigns the users field; nothing waits for
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                users = EPassportSDK.getInstance().getAllUsers(MyAccountPortalActivity.this);
            }
        }).start();
        // initView must run first because setupView attaches the adapter to accountTableView,
        // which initView looks up.
        initView();
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.my_account_portal_activity);
    }

    private void initView() {
        accountTableView = (TableView) findViewById(R.id.account_list);
        findViewById(R.id.modify_account_info).setOnClickListener(this);
        View manageShopAccountLayout = findViewById(R.id.manage_child_account);
        View tbManageShopAccountLayout = findViewById(R.id.tb_manage_child_account);
        manageShopAccountLayout.setOnClickListener(this);
        // The child-account management row is shown only when the account service reports userType
        // 2.
        tbManageShopAccountLayout.setVisibility(accountService().userType() == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.manage_child_account).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    public void setupView() {
        if (isLogined()) {
            // The logged-in profile goes first, ahead of the stored accounts, so it is normally
            // the row drawn as selected.
            dpAccountList.add(accountService().profile());
        }
        dpAccountList.addAll(MyAccountPortalHelper.instance(this).accountList());
        accountAdapter = new AccountAdapter();
        accountTableView.setAdapter(accountAdapter);
        accountTableView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modify_account_info) {
            startActivityForResult("dpmer://modifyaccountinfo", REQUEST_CODE_CHANGE);
        } else if (v.getId() == R.id.manage_child_account) {
            startActivity("dpmer://manageshopaccount");
        } else if (v.getId() == R.id.logout) {
            showSimpleAlertDialog("您确定退出该账号吗？", "退出后下次需要重新输入账号和密码！",
                    "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doLogout();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(TableView parent, View view, int position, long id) {
        DPObject obj = accountAdapter.getItem(position);
        if (obj != null) {
            // Tapping the account that is already active does nothing; only a row with a different
            // ShopAccountId starts a switch.
            if (accountService().shopAccountId() != obj.getInt("ShopAccountId")) {
                // Taken before switchSuccess runs, because switchSuccess replaces the account in
                // the account service.
                preToken = accountService().edper();
                if (users != null) {
                    boolean isMTAccount = false;
                    for (User user : users) {
                        // A row counts as an EPassport account when a user's login equals its
                        // AccountName; the first match is made the SDK's current user.
                        if (user.getLogin().equals(obj.getString("AccountName"))) {
                            isMTAccount = true;
                            EPassportSDK.getInstance().changeUserName(MyAccountPortalActivity.this, user);
                            break;
                        }
                    }
                    if (isMTAccount) {
                        preferences().edit().putString("loginfrom", "unify").commit();
                    } else {
                        preferences().edit().putString("loginfrom", "dp").commit();
                    }
                    // switchSuccess runs whether or not an EPassport user matched; only the
                    // recorded login source differs.
                    switchSuccess(obj);
                } else {
                    showToast("暂时无法切换用户，请稍后再试");
                }
            }
        } else {
            // A null item means the trailing "add" row (position equals the list size), so the
            // SDK's add-account flow is started.
            EPassportSDK.getInstance().addAccount(MyAccountPortalActivity.this, new Hook());
        }
    }

    /**
     * Static, so it holds no reference to the activity; it reaches the screen only by posting the
     * added User on EventBus, which onEventMainThread receives. A failure is ignored.
     */
    private static class Hook extends EpassportAccountAddHook {

        @Override
        public void onSuccess(FragmentActivity fragmentActivity, User user) {
            Log.d("addAccount", "account added");
            EventBus.getDefault().post(user);
        }

        @Override
        public void onFailure(FragmentActivity fragmentActivity, Throwable throwable) {

        }
    }

    private void switchSuccess(DPObject dpMerchantAccount) {
        // A null account, for example an empty response result, leaves the current session
        // untouched.
        if (dpMerchantAccount != null) {
            accountService().update(dpMerchantAccount);
            accountAdapter.addAccount(dpMerchantAccount);
            IntentUtils.logoutForSwitchAccount(MyAccountPortalActivity.this, preToken);
            IntentUtils.goHomeClearTask(MyAccountPortalActivity.this);
        }
    }

    private void doLogout() {
        showProgressDialog("正在退出...");
        IntentUtils.logout(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHANGE) {
            accountAdapter.refreshAccountList();
        }
    }

    public class AccountAdapter extends BasicAdapter {
        /**
         * Replaces the entry with the same ShopAccountId at its old position, otherwise appends,
         * then stores the whole list through the helper. With ids [10, 20, 30], account 20 is
         * removed at index 1 and reinserted there; account 40 gets index 3 and is appended.
         */
        public void addAccount(DPObject account) {
            if (account != null) {
                int index = -1;
                for (int i = 0; i < dpAccountList.size(); i++) {
                    if (dpAccountList.get(i).getInt("ShopAccountId") == account.getInt("ShopAccountId")) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    dpAccountList.remove(index);
                } else {
                    index = dpAccountList.size();
                }
                dpAccountList.add(index, account);
                MyAccountPortalHelper.instance(MyAccountPortalActivity.this).updateAccount(dpAccountList);
            }
        }

        /**
         * Rebuilds the list the same way setupView does, but clears it first so entries are not
         * doubled, then redraws the table.
         */
        public void refreshAccountList() {
            dpAccountList.clear();
            if (isLogined()) {
                dpAccountList.add(accountService().profile());
            }
            dpAccountList.addAll(MyAccountPortalHelper.instance(MyAccountPortalActivity.this).accountList());
            notifyDataSetChanged();
        }

        public ArrayList<DPObject> accountList() {
            return dpAccountList;
        }

        public void removeAccount(DPObject account) {
            if (account != null) {
                dpAccountList.remove(account);
                notifyDataSetChanged();
            }
        }

        public AccountAdapter() {

        }

        @Override
        public int getCount() {
            // One extra row for "add linked account"; with two accounts the count is 3 and
            // getItem(2) returns null.
            return dpAccountList.size() + 1;
        }

        @Override
        public DPObject getItem(int position) {
            if (position < dpAccountList.size()) {
                return dpAccountList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (position < dpAccountList.size()) {
                DPObject obj = getItem(position);
                AccountItem item = (AccountItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(R.layout.account_item, parent, false);
                item.setAccountInfo(obj);
                // A row is marked selected when its ShopAccountId equals the active account's
                // shopAccountId.
                item.setSelected(!(accountService().shopAccountId() != obj.getInt("ShopAccountId")));
                return item;
            } else {
                // The last position, past every account, is drawn as the "add linked account"
                // entry.
                BasicSingleItem item = (BasicSingleItem) LayoutInflater.from(MyAccountPortalActivity.this).inflate(R.layout.common_basic_single_item, parent, false);
                item.setTitle("添加关联账号");
                item.setIndicator(0);
                item.setTitleColor(Color.parseColor("#FF640C"));
                item.setTitleSize((int) (getResources().getDimension(R.dimen.text_size_15)));
                item.setIconSize(PXUtils.dip2px(MyAccountPortalActivity.this, 10), PXUtils.dip2px(MyAccountPortalActivity.this, 10));
                item.setIcon(R.drawable.icon_add_yellow);
                item.setClickable(true);
                return item;
            }
        }
    }

    /**
     * Shared by the activity and its adapter; getItem, getView and the switch logic all index into
     * it directly.
     */
    private ArrayList<DPObject> dpAccountList = new ArrayList<DPObject>();

    private MApiRequest getUserInfoReq;

    /**
     * Exchanges an EPassport access token, sent as the "edper" parameter, for the merchant
     * account; the reply arrives in onRequestFinish or onRequestFailed.
     */
    private void getUserInfo(String token) {
        getUserInfoReq = mapiPost("https://apie.dianping.com/mapi/loginbyedper.mp", this, "edper", token);
        mapiService().exec(getUserInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getUserInfoReq) {
            getUserInfoReq = null;
            // The result is treated as the merchant account; the login source is set to "unify"
            // because this path always starts from an EPassport user.
            DPObject merAccount = (DPObject) response.result();
            preferences().edit().putString("loginfrom", "unify").commit();
            switchSuccess(merAccount);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getUserInfoReq) {
            dismissDialog();
            // Clearing the field means a later callback for this request is ignored.
            getUserInfoReq = null;
            showShortToast(response.message().content());
        }
    }

    /**
     * 添加账号成功后收到该用户，切换到该账号并用其token登录
     */
    public void onEventMainThread(User user) {
        // The SDK's current user is switched before the token exchange, so it already points at
        // the new account when switchSuccess runs.
        EPassportSDK.getInstance().changeUserName(MyAccountPortalActivity.this, user);
        getUserInfo(user.getAccessToken());
    }
}
