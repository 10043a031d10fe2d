/*
 * Loads the privilege modules for a managed shop account and shows one PrivilegeGroupView per
 * module, then returns the chosen modules and function ids as the result when the user goes back.
 * Inputs come from intent params: the managed account object, a default function-id string, and a
 * flag that decides whether the groups are pre-filled from that string. onCreate sends the
 * request, onRequestFinish builds the views, and canBack reads the selections from them.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.PrivilegeGroupView;

import java.util.ArrayList;

public class PrivilegeListActivity extends MerchantActivity {
    private DPObject dpManagedShopAccountDo;

    private LinearLayout contentLayout;
    /**
     * Holds the same views as contentLayout, in module order; canBack reads the selections from
     * this list.
     */
    private ArrayList<PrivilegeGroupView> privlegeViews = new ArrayList<PrivilegeGroupView>();
    private MApiRequest findbindprivilegesReq;

    private String defaultFunctionIds;
    /**
     * When true, each group is pre-filled from defaultFunctionIds instead of from the server data
     * alone.
     */
    private boolean ifFuntionModified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dpManagedShopAccountDo = getDPObjectParam("managedshopaccountdo");
        defaultFunctionIds = getStringParam("functionids");
        ifFuntionModified = getBooleanParam("iffuntionmodified");
        initView();
        findBindPrivilege();
    }

    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.privilege_list_activity);
    }

    private void findBindPrivilege() {
        // Without a managed account object, both the shop id and the current account id are sent
        // as "0".
        findbindprivilegesReq = mapiPost("https://apie.dianping.com/mapi/findbindprivileges.mp", this, "edper", accountService().edper(),
                "shopid", dpManagedShopAccountDo == null ? "0" : dpManagedShopAccountDo.getInt("ShopId") + "",
                "currentaccountid", dpManagedShopAccountDo == null ? "0" : dpManagedShopAccountDo.getInt("AccountId") + "");
        mapiService().exec(findbindprivilegesReq, this);
        // The dialog is dismissed in both the success and the failure callback.
        showProgressDialog("请稍候...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == findbindprivilegesReq) {
            dismissDialog();
            DPObject dpAccountPrivilegeList = (DPObject) response.result();
            setPrivilege(dpAccountPrivilegeList.getArray("List"));
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == findbindprivilegesReq) {
            dismissDialog();
            showShortToast(response.message().content());
        }
    }

    private void setPrivilege(DPObject[] privilegeInfoDo) {
        if (privilegeInfoDo != null) {
            // Both the layout and the view list are cleared, so a repeated load replaces the
            // groups rather than adding to them.
            contentLayout.removeAllViews();
            privlegeViews.clear();
            for (DPObject dpo : privilegeInfoDo) {
                PrivilegeGroupView view = new PrivilegeGroupView(this);
                view.setGroupName(dpo.getString("ModuleName"));
                DPObject functionDo = dpo.getObject("FunctionInfoDoList");
                // A module without FunctionInfoDoList still gets a view that shows only its name.
                if (functionDo != null) {
                    if (ifFuntionModified) {
                    	view.setData(functionDo.getArray("FunctionInfoDoList"), defaultFunctionIds);
                    } else {
                    	view.setData(functionDo.getArray("FunctionInfoDoList"));
                    }
                }
                contentLayout.addView(view);
                privlegeViews.add(view);
            }
        }
    }

    @Override
    public boolean canBack() {
        // Only groups with a non-empty selection count, and names and ids are joined with commas
        // in the same group order. If group A returns "1,2", B returns "" and C returns "5", the
        // result is modulename "A,C" and functionids "1,2,5". Back is always allowed, and
        // RESULT_OK is set even when both strings are empty.
        StringBuffer names = new StringBuffer();
        StringBuffer functionids = new StringBuffer();
        for (PrivilegeGroupView view : privlegeViews) {
            String funs = view.getPrivileges();
            if (!TextUtils.isEmpty(funs)) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(view.groupName());
                if (functionids.length() > 0) {
                    functionids.append(",");
                }
                functionids.append(view.getPrivileges());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("modulename", names.toString());
        intent.putExtra("functionids", functionids.toString());
        setResult(RESULT_OK, intent);
        return true;
    }
}
