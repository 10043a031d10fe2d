/*
 * Hosts a Picasso page inside a hybrid fragment. When a token or serverip parameter is present, it
 * loads a bundled bridge-check script for live debugging once the view is created. Otherwise it
 * shows a loading mask and fetches the page script named by the "url" parameter through
 * FetchJsHelper. The FetchCallBack methods move to the main thread and then either show an error
 * with retry or build a PicassoCNBVCHost sized to the container. Lifecycle calls are forwarded to
 * that host, and isFirstOnResumeRun ensures the host gets one onAppear even when it is created
 * after onResume.
 */
package com.dianping.base;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.base.util.SpeedMonitorServiceWrapper;
import com.dianping.base.widget.TitleBar;
import com.dianping.bridge.fragment.HybridFragment;
import com.dianping.bridge.module.VCMaskLayout;
import com.dianping.cache.DPCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.jsfilecache.FetchJsHelper;
import com.dianping.jsfilecache.callback.FetchCallBack;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso_jla.R;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.utils.PXUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class PicassoFragment extends HybridFragment implements FetchCallBack {
    public String TAG = "PicassoFragment";
    public FrameLayout mFrameRoot;
    /**
     * Overlay covering the container that holds the loading or error view. It stays null on the
     * live-load path, so the mask helpers do nothing there.
     */
    public FrameLayout mMaskFrame;
    public PicassoCNBVCHost vcHost;
    /**
     * Set once the host has had its first onAppear. onResume clears it while no host exists, so
     * initPicassoVC delivers the appear that was missed.
     */
    public Boolean isFirstOnResumeRun = false;
    /**
     * Script URL read from the "url" parameter by fetchJS; getIntentData also draws the host's
     * intent data from its query.
     */
    public String picassoUrl;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the timing event that fetchJS, fetch and initPicassoVC later mark with the values
        // 1, 2 and 3 in that order.
        SpeedMonitorServiceWrapper.getInstance().startEvent("picasso_performance");

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Status bar handling defaults to on when the argument is absent.
            boolean b = getArguments().getBoolean("statusBar",true);
            if(b) {
                TitleBar.compatStatusBar(getActivity(), (ViewGroup) view.findViewById(R.id.hybrid_page_container));
                TitleBar.setStatusBarIconColor(getActivity(), 0);
            }
        }
        // Without this container, neither the live-load script nor the fetched script is loaded.
        mFrameRoot = (FrameLayout) getConcreteJsContainer();
        if (mFrameRoot != null) {
            if (needLiveLoad()) {
                // Posting defers the work until after layout, so the measured width and height are
                // available before they are converted to dip.
                mFrameRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Point size = new Point(PXUtils.px2dip(getActivity(), mFrameRoot.getMeasuredWidth()),
                                    PXUtils.px2dip(getActivity(), mFrameRoot.getMeasuredHeight()));
                            String content = PicassoUtils.getFromAssets(getActivity(), new String[]{"picassoBridgeCheck-bundle.js"});
                            // No intent data is passed in live-load mode.
                            initPicassoVC(size, content, null);
                        }
                    }
                });
            } else {
                initMask();
                fetchJS();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the host exists, clearing the flag lets initPicassoVC send the first onAppear
        // itself.
        if (vcHost == null) {
            isFirstOnResumeRun = false;
        } else {
            vcHost.onAppear();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (vcHost != null) {
            vcHost.onDisappear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vcHost != null) {
            vcHost.onDestroy();
        }
        // Aborts any pending fetch for this callback; exceptions are ignored so teardown
        // continues.
        try {
            FetchJsHelper.getInstance().clientAbort(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected int getJsContainerLayoutId() {
        return R.layout.layout_picasso;
    }

    @Override
    protected int getConcreteJsContainerId() {
        return R.id.picasso_container;
    }

    @Override
    public void fetch(final String data) {
        // FetchJsHelper may call back off the main thread, so the view work is posted to the main
        // looper.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                SpeedMonitorServiceWrapper.getInstance().addEvent("picasso_performance", 2);
                // Null or empty content counts as a download failure and shows the retry screen.
                if (TextUtils.isEmpty(data)) {
                    Log.d(TAG, "Picasso Client get JS:$picassoUrl null");
                    NovaCodeLog.e(PicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + picassoUrl);
                    fetchJSError();
                } else {
                    try {
                        // Skips setup if the fragment is no longer attached to an activity by the
                        // time the post runs.
                        if (getActivity() != null) {
                            Point size = new Point(PXUtils.px2dip(getActivity(),mFrameRoot.getMeasuredWidth()),
                                    PXUtils.px2dip(getActivity(),mFrameRoot.getMeasuredHeight()));
                            initPicassoVC(size, data, getIntentData());
                        }
                    } catch (Exception e) {
                        // Failures while building the host are only printed.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void error(String msg) {
        //逻辑同 uri 无效
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                NovaCodeLog.e(PicassoFragment.class, "Picasso JS File DownLoad Error", "PageUrl:" + picassoUrl);
                fetchJSError();
            }
        });
    }

    public void fetchJS() {
        // Shows the loading view first. The fetch starts only when "url" is non-empty and the
        // fragment is attached.
        showLoading();
        picassoUrl = getParam("url");

        if (!TextUtils.isEmpty(picassoUrl)) {
            SpeedMonitorServiceWrapper.getInstance().addEvent("picasso_performance", 1);
            if (getActivity() != null) {
                // The helper is a shared instance, so its context is set again before each fetch.
                FetchJsHelper.getInstance().setContext(getActivity());
                FetchJsHelper.getInstance().fetchJsAsync(Uri.parse(picassoUrl), this);
            }
        }
    }

    // Mask
    public void initMask() {
        // Adds an opaque full-size overlay to the container; it later holds the loading or error
        // view.
        if (getActivity() != null) {
            mMaskFrame = new FrameLayout(getActivity());
            mMaskFrame.setBackgroundColor(0xfff0f0f0);

            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mFrameRoot.addView(mMaskFrame, param);
        }
    }

    public void resetMask() {
        // Makes the mask visible again and drops the previous child, so loading and error views
        // never stack.
        if (mMaskFrame != null) {
            mMaskFrame.setVisibility(View.VISIBLE);
            mMaskFrame.removeAllViews();
        }
    }

    public void showLoading() {
        if (getActivity() != null && mMaskFrame != null) {
            resetMask();
            mMaskFrame.addView(VCMaskLayout.loadingView(getActivity()));
        }
    }

    public void showError(View.OnClickListener retryListener) {
        if (getActivity() != null && mMaskFrame != null) {
            resetMask();
            // The error view is centered, unlike the loading view, which is added with default
            // parameters.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER;
            mMaskFrame.addView(VCMaskLayout.errorView(getActivity(), retryListener), param);
        }
    }

    public void hideMask() {
        if (mMaskFrame != null) {
            mMaskFrame.setVisibility(View.GONE);
        }
    }

    public void fetchJSError() {
        Log.e(TAG, "fetch JS id:$picassoId error");
        // Retrying calls fetchJS again, which re-reads the "url" parameter and shows loading.
        showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchJS();
            }
        });
    }

    // picasso
    public void initPicassoVC(Point size, String content, JSONObject intentData) {
        // Hides the mask before building the host; the mask stays in the hierarchy so later
        // loading or error views can reuse it.
        hideMask();
        if (getActivity() != null) {
            vcHost = new PicassoCNBVCHost(getActivity(), content, size, intentData,getCnbJsHost());
            // The alias comes from the "picassourl" parameter and is replaced by a fixed
            // playground alias when a debug server is set.
            vcHost.alias = getParam("picassourl");
            vcHost.onCreateView(mFrameRoot);
            vcHost.onLoad();
            SpeedMonitorServiceWrapper.getInstance().addEvent("picasso_performance", 3);

            // In live-load mode the debug address is passed to LiveLoadOldClient as its token and
            // the client is started.
            if (needLiveLoad()) {
                String debugServerIP = debugServer();
                if (!TextUtils.isEmpty(debugServerIP)) {
                    vcHost.alias = "__for_playground_only__";
                    LiveLoadOldClient.instance().setToken(debugServerIP);
                    LiveLoadOldClient.instance().start();
                }
            }

            // Sends the first onAppear when the fragment resumed before the host existed, as
            // happens after an async fetch; onResume handles every later appear.
            if (!isFirstOnResumeRun) {
                vcHost.onAppear();
                isFirstOnResumeRun = true;
            }

            // The host's view was added to the container after the mask, so the mask is raised
            // again to cover it the next time loading or error is shown.
            if (mMaskFrame != null) {
                mMaskFrame.bringToFront();
            }
        }

    }

    /**
     * Each call runs debugServer, which also writes to the cache.
     */
    protected Boolean needLiveLoad() {
        return !TextUtils.isEmpty(debugServer());
    }

    protected String debugServer() {
        String serverIP = getParam("token");
        String debugServerIP = getParam("serverip");
        if (TextUtils.isEmpty(serverIP)) {
            if (!TextUtils.isEmpty(debugServerIP)) {
                serverIP = "http://" + debugServerIP;
            } else {
                serverIP = "";
            }
        }
        // The raw serverip value is cached under "picasso_ip" on every call, even when token was
        // used.
        DPCache.getInstance().put("picasso_ip", "DPPOS_Picasso", debugServerIP, 31539600000L, false);
        return serverIP;
    }

    protected String getParam(String key) {
        // Fragment arguments take precedence; the activity intent URI's query is checked only when
        // the argument is null or empty.
        String str = getParamFromArgument(key);
        if (TextUtils.isEmpty(str)) {
            str = getParamFromIntent(key);
        }
        return str;
    }

    protected JSONObject getIntentData() {
        // Copies each query parameter of picassoUrl into a JSON object. A non-hierarchical URI
        // gives an empty object and a JSONException gives null; for a repeated name,
        // getQueryParameter keeps the first value.
        try {
            Uri uri = Uri.parse(picassoUrl);
            JSONObject result = new JSONObject();
            if (uri.isHierarchical()) {
                Set<String> paramNames = uri.getQueryParameterNames();
                for (String paramName : paramNames) {
                    result.put(paramName, uri.getQueryParameter(paramName));
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getParamFromIntent(String key) {
        // Returns "" when there is no activity, intent or hierarchical data URI, and null when the
        // URI lacks the key.
        String str = "";
        try {
            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null && uri.isHierarchical()) {
                        str = uri.getQueryParameter(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private String getParamFromArgument(String key) {
        // Returns "" without arguments and null for a missing key.
        return getArguments() != null ? getArguments().getString(key) : "";
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only once the host exists.
        if (vcHost != null) {
            vcHost.onActivityResult(requestCode, resultCode, data);
        }
    }

}
