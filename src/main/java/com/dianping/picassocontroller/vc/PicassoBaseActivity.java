/*
 * Base activity that hosts a Picasso view controller and serves as its own LifecycleOwner. A
 * subclass calls initPicassoVC with a script and data once onCreate has run; that builds a
 * PicassoVCHost sized to the display, mounts it in a full-screen FrameLayout and loads it. Later
 * activity callbacks forward to the host (appear, disappear, destroy, activity results) and to a
 * LifecycleRegistry. Because onResume dereferences mHost, initPicassoVC has to run before the
 * activity resumes.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.monitor.AnchorHook;

import java.util.Locale;

import org.json.JSONObject;

public abstract class PicassoBaseActivity extends Activity implements LifecycleOwner {

    protected PicassoVCHost mHost;
    /**
     * Created in onCreate, so getLifecycle returns null before the superclass call chain reaches
     * it.
     */
    private LifecycleRegistry mLifecycleRegistry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleRegistry = new LifecycleRegistry(this);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // The state is set explicitly right after each dispatched event so observers see the
        // matching state.
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    protected void initPicassoVC(String js, JSONObject data) {
        Point viewportSize = new Point();
        // The viewport is the full default display size, not the content area.
        getWindowManager().getDefaultDisplay().getSize(viewportSize);
        mHost = new PicassoVCHost(PicassoBaseActivity.this, js, viewportSize, data);
        mHost.alias = "__for_playground_only__";
        mHost.getTimingAnchor().setHook(new AnchorHook() {
            @Override
            public void onAnchor(String anchorName, int costTime, long prepareTime) {
                // Logs one debug line per timing anchor, with its cost and preparation times in
                // milliseconds.
                Log.d("AnchorHook", String.format(Locale.getDefault(), "%s,cost %d ms,prepared %d ms", anchorName, costTime, prepareTime));
            }
        });
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);
        // The host needs its container view before onLoad runs.
        mHost.onCreateView(frameLayout);
        mHost.onLoad();

        // Live loading stays off unless a subclass overrides debugServer to return a non-empty
        // value.
        if (needLiveLoad()) {
            String server = debugServer();
            if (server != null) {
                LiveLoadOldClient.instance().setToken(server);
            }
        }
    }

    protected boolean needLiveLoad() {
        return !TextUtils.isEmpty(debugServer());
    }

    protected String debugServer() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHost.onAppear();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mLifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The host is told it is disappearing before lifecycle observers receive ON_PAUSE.
        mHost.onDisappear();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHost.onDestroy();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mLifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * Checks the intent extra first and falls back to the data URI's query string when the extra
     * is missing or empty. For example, with no extra and a URI query of js=a, getParam("js")
     * returns "a". If neither source has the key, it returns null.
     */
    protected String getParam(String key) {
        String value = getIntent().getStringExtra(key);
        if (TextUtils.isEmpty(value)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                value = uri.getQueryParameter(key);
            }
        }
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result straight to the host.
        mHost.onActivityResult(requestCode, resultCode, data);
    }
}
