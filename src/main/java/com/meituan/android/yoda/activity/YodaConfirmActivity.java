/*
 * Hosts one verification flow, keyed by a request code that the launching Intent carries along
 * with the first step's type. onCreate looks up the flow's CallerPackage in Global, gives the
 * layout container to a ViewController and forwards its result or error to the package's listener;
 * each ending path goes through finishFlow, which marks the flow finished and closes the page.
 * When the page is destroyed for good, the package is removed from Global, so the listener must be
 * looked up while the flow is still stored.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.tool.ViewController;

/**
 * The page that hosts the verification steps of one request code: it shows the first step and
 * the ones the server switches to, and ends with the response code, an error or a cancel, which
 * go to the caller's listener.
 */
public class YodaConfirmActivity extends BaseActivity {

    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_TYPE = "type";

    private String mRequestCode;
    private ViewController mViewController;
    private boolean mFinished;

    /**
     * A null activity is ignored and nothing starts. requestCode is not checked: with a null code,
     * Global.query returns null in onCreate and no listener is told of the outcome.
     */
    public static void launch(FragmentActivity activity, String requestCode, int type) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, YodaConfirmActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.yoda_activity_confirm;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getIntent().getStringExtra(EXTRA_REQUEST_CODE);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        // Captured once here for the response and error paths; cancelFlow looks the package up
        // again instead.
        final CallerPackage caller = Global.query(mRequestCode);
        mViewController = ViewController.newInstance(mRequestCode, this, R.id.yoda_activity_container)
                .setResponseListener(new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String responseCode) {
                        // The flow is marked finished and the page closed before the caller's
                        // listener runs, so a later back press or cancel does not also report a
                        // cancel.
                        finishFlow();
                        if (caller != null && caller.yodaListener != null) {
                            caller.yodaListener.onYodaResponse(requestCode, responseCode);
                        }
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        finishFlow();
                        if (caller != null && caller.yodaListener != null) {
                            caller.yodaListener.onError(requestCode, error);
                        }
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        // Cancels go through cancelFlow so that each flow reports at most one
                        // cancel.
                        cancelFlow();
                    }
                });
        // After a recreation the fragment manager restores the step that was shown, so the first
        // step is pushed only on a fresh start; pushing it again would stack a second copy on top.
        if (savedInstanceState == null) {
            mViewController.pushFragment(mRequestCode, type, null);
        }
    }

    @Override
    public void onBackPressed() {
        // The ViewController gets the back press first, for example to go back a step; only when
        // it does not consume it does the whole flow cancel.
        if (mViewController != null && mViewController.handleBackPress()) {
            return;
        }
        cancelFlow();
    }

    private void cancelFlow() {
        // A cancel after a success, an error or an earlier cancel is dropped here and never
        // reaches the listener.
        if (mFinished) {
            return;
        }
        finishFlow();
        CallerPackage caller = Global.query(mRequestCode);
        if (caller != null && caller.yodaListener != null) {
            caller.yodaListener.onCancel(mRequestCode);
        }
    }

    private void finishFlow() {
        mFinished = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewController != null) {
            mViewController.recycle();
        }
        // Only a real finish drops the request from Global; a destroy for a configuration change
        // keeps it, so the recreated page can query it again.
        if (isFinishing()) {
            Global.remove(mRequestCode);
        }
    }
}
