package com.dianping.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.wedmer.utils.LogoutUtils;

/**
 * Base screen of the merchant pages: the signed-in account (edper), requests to the business
 * api with this page as their handler, account and location changes.
 */
public class MerchantActivity extends NovaActivity
        implements FullRequestHandle<MApiRequest, MApiResponse>, AccountListener, LocationListener {

    public enum ActionBarType {
        /**
         * The title bar of initCustomTitle(), with the action bar put in its title place.
         */
        DEFAULT,
        /**
         * No title bar.
         */
        NONE
    }

    /**
     * Set when onCreate finished the page at once (sign-in needed); subclasses then skip their
     * own set-up.
     */
    protected boolean activityFinished;

    private DSActionBar actionBar;
    private boolean locationListened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (actionBarType() == ActionBarType.NONE) {
            hideTitleBar();
        }
        accountService().addListener(this);
        if (locationCare()) {
            locationService().addListener(this);
            locationListened = true;
        }
        if (isNeedLogin() && needCheckLogin() && !isLogined()) {
            LogoutUtils.login(this);
            finish();
            activityFinished = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A page that fills the old action bar gets it once its own onCreate has run.
        if (actionBarType() == ActionBarType.DEFAULT && !activityFinished && fillsActionBar()) {
            actionBar();
        }
    }

    private boolean fillsActionBar() {
        try {
            return getClass().getMethod("onCreateActionBar", DSActionBar.class).getDeclaringClass() != MerchantActivity.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        accountService().removeListener(this);
        if (locationListened) {
            locationService().removeListener(this);
        }
        super.onDestroy();
    }

    public ActionBarType actionBarType() {
        return ActionBarType.DEFAULT;
    }

    /**
     * The action bar of the old pages, made on first use in the title bar's title place.
     */
    public DSActionBar actionBar() {
        if (actionBar == null) {
            actionBar = new DSActionBar(this);
            if (getTitleBar() != null) {
                getTitleBar().setCustomContentView(actionBar);
            }
            onCreateActionBar(actionBar);
        }
        return actionBar;
    }

    public void onCreateActionBar(DSActionBar actionBar) {
    }

    /**
     * Whether the page listens to location changes.
     */
    public boolean locationCare() {
        return false;
    }

    /**
     * Whether the page may only be shown when signed in.
     */
    protected boolean isNeedLogin() {
        return true;
    }

    /**
     * Whether the sign-in check runs for this page.
     */
    protected boolean needCheckLogin() {
        return true;
    }

    public boolean canBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (canBack()) {
            super.onBackPressed();
        }
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(accountService().edper());
    }

    public String edper() {
        return accountService().edper();
    }

    /**
     * Opens the sign-in when signed out; true when signed in already.
     */
    public boolean checkLogin() {
        if (isLogined()) {
            return true;
        }
        LogoutUtils.login(this);
        return false;
    }

    /**
     * After a sign-in that this page asked for; true when handled.
     */
    protected boolean onLogin(boolean success) {
        return false;
    }

    public void onLoginCancel() {
    }

    public ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    public void setPageName(String pageName) {
        gaExtra.title = pageName;
    }

    /** The page's progress dialog with the given message. */
    public void showProgressMyDialog(String message) {
        showProgressDialog(message);
    }

    public void dismissMyDialog() {
        dismissProgressDialog();
    }

    // Requests are only built here; the page runs them with mapiService().exec(request, handler).

    public MApiRequest mapiGet(String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType cacheType) {
        return BasicMApiRequest.mapiGet(url, cacheType);
    }

    public MApiRequest mapiGet(RequestHandler<MApiRequest, MApiResponse> handler, String url, CacheType cacheType) {
        return mapiGet(url, handler, cacheType);
    }

    /**
     * forms are alternating names and values.
     */
    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, String... forms) {
        return BasicMApiRequest.mapiPost(url, forms);
    }

    public MApiRequest mapiPost(RequestHandler<MApiRequest, MApiResponse> handler, String url, String... forms) {
        return mapiPost(url, handler, forms);
    }

    /**
     * A POST is never cached; cacheType is not used.
     */
    public MApiRequest mapiPost(String url, RequestHandler<MApiRequest, MApiResponse> handler, CacheType cacheType, String... forms) {
        return mapiPost(url, handler, forms);
    }

    @Override
    public void onRequestStart(MApiRequest request) {
    }

    @Override
    public void onRequestProgress(MApiRequest request, int count, int total) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
    }

    @Override
    public void onAccountChanged(AccountService sender) {
    }

    @Override
    public void onProfileChanged(AccountService sender) {
    }

    @Override
    public final void onLocationChanged(LocationService sender) {
        onLocationChanged(sender, location());
    }

    public void onLocationChanged(LocationService sender, Location location) {
    }

    /**
     * The URL this page was opened with, or its class as a class:// URL.
     */
    public String getMyUrl() {
        return getIntent().getDataString() != null ? getIntent().getDataString() : "class://" + this.getClass().getName();
    }
}
