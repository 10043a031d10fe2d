/*
 * Adds a deposit-collection entry to the chat function panel. The default listener runs when the
 * entry is tapped. It first clears the per-device, per-account "new" flag in the "Parrot"
 * preferences. It then asks the chat presenter whether the shop may collect deposits and shows a
 * progress dialog while waiting. Without permission it opens a redirect page or shows a tip. With
 * permission it opens IMPicassoActivity with the chat's base info. Type 17 pairs this entry with
 * SubscriptionViewHolder, which is registered under viewType "17".
 */
package com.dianping.communication.plugins.subscription;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.app.NovaActivity;
import com.dianping.communication.R;
import com.dianping.communication.ui.IMPicassoActivity;
import com.dianping.communication.utils.SendBaseInfoToWeb;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.utils.MoonUtils;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.utils.JlaShowToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@ExtraFunctionItem(linkName = "Subscription")
public class SubscriptionFunctionItem extends AFunction {

    /**
     * Default tap handler; setListener can replace it, and the permission flow below then no
     * longer runs.
     */
    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity) {
            // The activity is only weakly held, so a host that has already been collected ends the
            // tap here.
            if (activity == null || activity.get() == null) {
                return;
            }


            Activity act = activity.get();
            // The "new" badge is cleared on every tap, before and independent of the permission
            // result.
            hideNewTag();


            // Only hosts implementing IView expose a presenter; for any other activity the tap
            // does nothing beyond clearing the badge.
            if (act != null && act instanceof IView) {
                IChatPresenter presenter = ((IView)act).getPresenter();
                if (presenter != null) {
                    // The dialog is shown only for NovaActivity hosts, and both callbacks dismiss
                    // it under the same check so it is never left open.
                    if (act instanceof NovaActivity) {
                        ((NovaActivity)act).showProgressDialog("权限获取中");
                    }
                    presenter.getDespositPermission(new ReceiveCallBack<ImOrderPermissionDO>() {
                        @Override
                        public void onReceive(ImOrderPermissionDO imOrderPermissionDO) {
                            if (act instanceof NovaActivity) {
                                ((NovaActivity)act).dismissDialog();
                            }

                            // redirectUrl takes precedence over tips; a status other than 0 or 1
                            // only dismisses the dialog.
                            if (imOrderPermissionDO.status == 0) { //没权限
                                if (!TextUtils.isEmpty(imOrderPermissionDO.redirectUrl)) {
                                    MoonUtils.TitansIntentUtils.startActivity(act, imOrderPermissionDO.redirectUrl);
                                } else if (!TextUtils.isEmpty(imOrderPermissionDO.tips)) {
                                    JlaShowToastUtil.showShortToast(act, imOrderPermissionDO.tips);
                                }
                            } else if (imOrderPermissionDO.status == 1){//有权限
                                // The chat's base info is serialized to a string because a Bundle
                                // cannot carry a JSONObject.
                                JSONObject imBaseInfo = SendBaseInfoToWeb.getBaseInfo((IView) act);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", "MTAParrotPicassoJS/src/extension/OrderReceipt-bundle.js");
                                bundle.putString("imBaseInfo", imBaseInfo.toString());

                                Intent intent = new Intent(act, IMPicassoActivity.class);
                                intent.putExtras(bundle);
                                act.startActivity(intent);
                            }
                        }

                        @Override
                        public void onReceiveError(String errorMsg) {
                            if (act instanceof NovaActivity) {
                                ((NovaActivity)act).dismissDialog();
                            }

                            // Any request failure shows one fixed toast; errorMsg is not
                            // displayed.
                            JlaShowToastUtil.showShortToast(act, "获取权限失败");
                        }
                    });
                }
            }
        }
    };

    public SubscriptionFunctionItem() {
        super("订金收款");
    }

    /**
     * The key joins the IMEI and the shop account id with no separator, so for account 42 it is
     * "isShowNew_" + IMEI + "42". It must stay identical to the key read in isShowNew.
     */
    private void hideNewTag() {
        String key = Environment.imei();
        String accountId = "" + DPApplication.instance().accountService().shopAccountId();
        SharedPreferences sp = DPApplication.instance().getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        sp.edit().putBoolean("isShowNew_" + key + accountId, false).apply();
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return R.drawable.chatplug_button_subscription;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getType() {
        // Must equal the viewType of SubscriptionViewHolder ("17") so that both are bound to the
        // same kind of message.
        return 17;
    }

    @Override
    public boolean isShowPop() {
        String key = Environment.imei();
        String accountId = "" + DPApplication.instance().accountService().shopAccountId();
        SharedPreferences sp = DPApplication.instance().getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so the pop shows until the key is written as
        // false; this class reads it but never writes it.
        return sp.getBoolean("isShowPop_" + key + accountId, true);
    }

    @Override
    public boolean isShowNew() {
        String key = Environment.imei();
        String accountId = "" + DPApplication.instance().accountService().shopAccountId();
        SharedPreferences sp = DPApplication.instance().getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        return sp.getBoolean("isShowNew_" + key + accountId, true);
    }
}
