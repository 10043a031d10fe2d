/*
 * Base fragment for merchant pages. It reaches the app's services through DPApplication and
 * listens to the location service from onCreate to onDestroy. It wraps activity features (intents,
 * title, toasts, dialogs) with checks for a missing or finishing activity. Parameters are read
 * from the arguments, then the url query, then the extras. Every started intent passes
 * dealWithIntent first. Requests are only built here; running them is left to the caller.
 */
package com.dianping.base.widget;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.app.DPFragment;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.CityConfig;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;

/**
 * Base fragment of the merchant pages: services, page parameters (arguments first, then the
 * activity's url query and extras), requests, toasts and a progress dialog.
 */
public class NovaFragment extends DPFragment implements LocationListener {

    /**
     * Created on the first showProgressDialog and reused afterwards; it is dismissed in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Built lazily by cityConfig() and kept for the fragment's life.
     */
    private CityConfig cityConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy. onLocationChanged is empty here, so a subclass
        // that overrides it gets every update while the fragment lives.
        locationService().addListener(this);
    }

    @Override
    public void onDestroy() {
        locationService().removeListener(this);
        // Dismissed here so a showing dialog does not stay on screen after the fragment is
        // destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    public Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    public MApiService mapiService() {
        return (MApiService) getService("mapi");
    }

    public DefaultAccountService accountService() {
        return DPApplication.instance().accountService();
    }

    public LocationService locationService() {
        return DPApplication.instance().locationService();
    }

    public Location location() {
        // The location comes as an archived DPObject. The result is null both when none is known
        // and when decoding throws, so callers cannot tell the two apart.
        DPObject location = locationService().location();
        if (location == null) {
            return null;
        }
        try {
            return location.decodeToObject(Location.DECODER);
        } catch (Exception e) {
            return null;
        }
    }

    public City city() {
        return DPApplication.instance().city();
    }

    public int cityId() {
        return DPApplication.instance().cityId();
    }

    public CityConfig cityConfig() {
        // Created on the first call from the application instance; later calls return the same
        // object.
        if (cityConfig == null) {
            cityConfig = new CityConfig(DPApplication.instance());
        }
        return cityConfig;
    }

    @Override
    public void onLocationChanged(LocationService sender) {
    }

    /**
     * A string parameter: the fragment arguments first, then the activity's url query and extras.
     */
    public String getStringParam(String name) {
        // Any argument type is turned into text by String.valueOf, so an int argument 5 gives "5".
        // A present argument wins over a url query value of the same name.
        if (getArguments() != null && getArguments().get(name) != null) {
            return String.valueOf(getArguments().get(name));
        }
        if (getActivity() == null || getActivity().getIntent() == null) {
            return null;
        }
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter(name) != null) {
            return uri.getQueryParameter(name);
        }
        // Only String extras are found; an int extra under the name gives null.
        return intent.getStringExtra(name);
    }

    /**
     * Opens the url (a scheme url of the app or a web page).
     */
    public void startActivity(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start paths run dealWithIntent first, so the subclass hook sees each intent,
        // including those from startActivity(String).
        dealWithIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        dealWithIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets a subclass adjust an intent before it is started.
     */
    protected void dealWithIntent(Intent intent) {
    }

    public boolean isActivityFinish() {
        // Also true when the fragment is detached, so every helper that checks it does nothing
        // then.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Whether the fragment puts its title into the activity's action bar.
     */
    public void setHasActionBar(boolean hasActionBar) {
        // With true and a MerchantActivity, this only calls its actionBar(). With false or another
        // activity, nothing happens.
        if (hasActionBar && getActivity() instanceof MerchantActivity) {
            ((MerchantActivity) getActivity()).actionBar();
        }
    }

    public DSActionBar actionBar() {
        // Null when detached or inside another activity, so callers must check before use.
        return getActivity() instanceof MerchantActivity ? ((MerchantActivity) getActivity()).actionBar() : null;
    }

    /**
     * Builds the request only; the fragment runs it with mapiService().exec(request, handler).
     */
    public MApiRequest mapiGet(RequestHandler<MApiRequest, MApiResponse> handler, String url, CacheType cacheType) {
        return BasicMApiRequest.mapiGet(url, cacheType);
    }

    public MApiRequest mapiPost(RequestHandler<MApiRequest, MApiResponse> handler, String url, String... forms) {
        return BasicMApiRequest.mapiPost(url, forms);
    }

    public void showToast(String message) {
        // Without an activity the message is dropped silently.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(String message) {
        if (isActivityFinish()) {
            return;
        }
        // The dialog is bound to the activity that was current when it was first shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            // Touching outside does not close the dialog, but the back key still cancels it and
            // reaches onProgressDialogCancel.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onProgressDialogCancel();
                }
            });
        }
        progressDialog.setMessage(message);
        // Calling again while the dialog shows only replaces the message, so repeated calls leave
        // a single dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same as dismissProgressDialog().
     */
    public void dismissDialog() {
        dismissProgressDialog();
    }

    /**
     * A hook for subclasses, called only when the user cancels the dialog; dismissProgressDialog
     * does not trigger it.
     */
    public void onProgressDialogCancel() {
    }

    /** Shows the title in the activity's title bar. */
    public void setTitle(String title) {
        // This sets the activity's own title, not the text of a DSActionBar.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void showAlertDialog(String message) {
        // Without a live NovaActivity the alert is dropped; when shown, it has no title.
        if (!isActivityFinish() && getActivity() instanceof NovaActivity) {
            ((NovaActivity) getActivity()).showAlertDialog(null, message);
        }
    }

    /** Buttons with an empty title are left out. */
    public void showSimpleAlertDialog(String title, String message, String positiveTitle,
            DialogInterface.OnClickListener positiveListener, String negativeTitle,
            DialogInterface.OnClickListener negativeListener) {
        // Like showAlertDialog, this does nothing while the activity is missing, finishing or not
        // a NovaActivity.
        if (!isActivityFinish() && getActivity() instanceof NovaActivity) {
            ((NovaActivity) getActivity()).showSimpleAlertDialog(title, message, positiveTitle,
                    positiveListener, negativeTitle, negativeListener);
        }
    }
}
