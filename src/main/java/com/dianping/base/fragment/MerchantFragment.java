/*
 * Base fragment for merchant screens that ties a fragment to its hosting NovaActivity, the account
 * service and location updates, and sends network calls through the inherited mapi helpers.
 * onCreate gives each instance a call id and a page name that survive recreation through
 * onSaveInstanceState. It also registers the fragment as an account listener until onDestroy.
 * Account and location callbacks are final and forward to overridable hooks, while view creation,
 * title bar access and back navigation are extension points for subclasses.
 */
package com.dianping.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.accountservice.AccountListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.widget.NovaFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.utils.TitansIntentUtils;

import java.util.UUID;

public class MerchantFragment extends NovaFragment implements AccountListener, FullRequestHandle<MApiRequest, MApiResponse>, MerFragmentLifeCycle {
    private final String TAG = MerchantFragment.class.getName();
    private String activityTitle;
    /**
     * Random UUID per fragment instance, kept across recreation so a restored fragment reuses the
     * same value.
     */
    protected String callId;
    public static final String DOMAIN_MP = "https://merchant-api.example/mapi/";
    public static final String DOMAIN_TUAN = "https://merchant-api.example/tuangou/app/";
    /**
     * Starts empty, so a fresh onCreate always falls back to the "pageName" parameter.
     */
    private String pageName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means recreation, so the stored call id and page name are reused instead
        // of minting new ones; the keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            callId = savedInstanceState.getString("callid");
            pageName = savedInstanceState.getString("pageName");
        } else {
            callId = UUID.randomUUID().toString();
            if (TextUtils.isEmpty(pageName)) {
                pageName = getStringParam("pageName");
            }
        }
        // Registered here and removed in onDestroy, so account callbacks reach the fragment only
        // between these two calls.
        accountService().addListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("callid", callId);
        outState.putString("pageName", pageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view comes from onSetView, which subclasses override; the default inflates a
        // one-line list item layout.
        return onSetView(inflater, container);
    }

    @Override
    public void onDestroy() {
        accountService().removeListener(this);
        super.onDestroy();
    }

    public View onSetView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_list_item_1, container, false);
    }

    public TitleBar getTitleBar() {
        // Precondition: the host activity must be a NovaActivity, otherwise the cast throws
        // ClassCastException.
        return ((NovaActivity) this.getActivity()).getTitleBar();
    }

    public void setTitleButton(String text, View.OnClickListener listener) {
        ((NovaActivity) this.getActivity()).setTitleButton(text, listener);
    }

    public void finish() {
        if (canBack()) {
            // Pops the back stack synchronously; when there is nothing to pop, the whole activity
            // is closed. Nothing happens at all when canBack returns false.
            if (!this.getFragmentManager().popBackStackImmediate()) {
                this.getActivity().finish();
            }
        }
    }

    @Override
    protected void dealWithIntent(Intent intent) {
        // TitansIntentUtils sees the intent first, then the inherited handling runs.
        TitansIntentUtils.dealWithIntent(intent);
        super.dealWithIntent(intent);
    }

    public boolean canBack() {
        return true;
    }

    public final MApiRequest mapiGet(String url, FullRequestHandle<MApiRequest, MApiResponse> requestHandler, CacheType cacheType) {
        // Overload that takes the url first; it only reorders arguments for the inherited mapiGet,
        // and mapiPost below does the same.
        return mapiGet(requestHandler, url, cacheType);
    }

    public final MApiRequest mapiPost(String url, FullRequestHandle<MApiRequest, MApiResponse> requestHandler, String... params) {
        return mapiPost(requestHandler, url, params);
    }

    @Override
    public Object getService(String serviceName) {
        // Uses the host activity's services when it is a DPActivity; when detached, getActivity()
        // is null, instanceof fails, and the application-wide lookup is used.
        return (getActivity() instanceof DPActivity ? ((NovaActivity)getActivity()).getService(serviceName) :
                MerBaseApplication.instance().getService(serviceName));
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public int cityId() {
        return city().id();
    }

    public boolean isLogined() {
        // Logged in means the account service reports a non-empty edper value.
        return !TextUtils.isEmpty(accountService().edper());
    }

    public String edper() {
        return accountService().edper();
    }

    public ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
    }

    @Override
    @Deprecated
    public final void onAccountChanged(AccountService accountService) {
        if (isLogined()) {
        } else {
        }
        // Login and logout both end in onAccountSwitched, the hook subclasses override;
        // onProfileChanged also routes here, so profile updates look like account switches.
        onAccountSwitched(accountService);
    }

    public void onAccountSwitched(AccountService accountService) {

    }

    @Override
    @Deprecated
    public void onProfileChanged(AccountService accountService) {
        onAccountChanged(accountService);
    }

    @Override
    public final void onLocationChanged(LocationService locationService) {
        // Keeps the city config in step with the new location when one exists; the hook below is
        // still called when the location is null.
        if (location() != null) {
            cityConfig().updateCurrentCity(location().city());
        }
        onLocationChanged(locationService, location());
    }

    public void onLocationChanged(LocationService locationService, Location location) {
    }

    /**
     * Empty default request callbacks, so subclasses override only the stages they need.
     */
    @Override
    public void onRequestStart(MApiRequest request) {
    }

    @Override
    public void onRequestProgress(MApiRequest request, int total, int progress) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
    }

    /**
     * No-op lifecycle hooks required by MerFragmentLifeCycle, left for subclasses to override.
     */
    @Override
    public void fragmentResume() {

    }

    @Override
    public void fragmentPause() {

    }
}
