/*
 * Specialises the login panel so that the pager gets its adapter from a subclass instead of the
 * default one. Once the SMS owner exists, it sets fixed page, cid and bid values on the SMS
 * controller. Callers can also hide or show the whole inflated panel.
 */
package com.meituan.epassport.core.controller;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.AbsSMSController;
import com.meituan.epassport.core.business.sms.SendSMSLoginOwner;
import com.meituan.epassport.core.controller.business.LoginViewController;
import com.meituan.epassport.core.controller.extra.WaimaiPagerAdapter;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;

public abstract class AbsWaimaiVerifyController extends LoginViewController {

    protected AbsWaimaiVerifyController(ViewControllerOwner<BizApiResponse<User>> owner, ViewGroup root, int mode) {
        super(owner, root, mode);
    }

    @Override
    public void onAttach(ViewGroup root) {
        super.onAttach(root);
    }

    /**
     * This override runs from the base constructor, before any subclass fields are assigned, so
     * adapter() must not depend on them.
     */
    @Override
    protected void initViewPagerAction() {
        /**
         * 外卖业务线使用子类提供的 adapter
         */
        mLoginViewPager.setAdapter(adapter());
    }

    protected abstract WaimaiPagerAdapter adapter();

    /**
     * GONE rather than INVISIBLE, so the panel also gives up its layout space; the null check
     * covers a panel that was never inflated.
     */
    public void setControllerViewInvisible() {
        if (controllerView != null) {
            controllerView.setVisibility(View.GONE);
        }
    }

    public void setControllerViewVisible() {
        if (controllerView != null) {
            controllerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInitOwner(ViewGroup root) {
        super.onInitOwner(root);
        // Only a SendSMSLoginOwner exposes getController(); a null owner or any other owner type
        // is left untouched.
        if (sendSMSLoginOwner != null && sendSMSLoginOwner instanceof SendSMSLoginOwner) {
            AbsSMSController absSMSController = ((SendSMSLoginOwner) sendSMSLoginOwner).getController();
            if (absSMSController != null) {
                absSMSController.setPageInfo("40629449");
                absSMSController.setCid("c_iydqno8j");
                absSMSController.setBid("b_o48097xs");
            }
        }
    }

}
