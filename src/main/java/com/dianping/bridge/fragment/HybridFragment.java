/*
 * Provides a base fragment that embeds a hybrid bridge host in its page. Creation builds and
 * registers the host and sets up a UI manager and title-bar height. View creation inflates the
 * page, fills the stub with the subclass's layout, inserts a title bar at the top and hands the
 * bar, UI manager and page container to the host. Activity results, back presses and destroy are
 * forwarded to the host, and destroy also unregisters it.
 */
package com.dianping.bridge.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.dianping.bridge.jshost.HybridJsHost;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;
import com.sankuai.meituan.android.knb.R;

public abstract class HybridFragment extends Fragment {
    protected LinearLayout mPageContainer;
    protected BaseTitleBar mLayTitle;
    protected BaseTitleBar mDefaultTitleBar;
    protected ViewGroup.LayoutParams mTitleParams;
    protected View mRootView;
    protected ViewGroup mConcreteJsContainer;
    protected TitansUIManager mDefaultTitansUIManager;
    HybridJsHost hybridJsHost;

    public HybridJsHost getCnbJsHost() {
        return hybridJsHost;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host uses the activity as its context and registers itself with the handler factory
        // here; onDestroy balances this with removeJsHost.
        hybridJsHost = new HybridJsHost(this.getActivity());
        hybridJsHost.addJsHost();
        mDefaultTitansUIManager = new TitansUIManager();
        // The height comes from the titlebar_height dimension, and the same params are used when
        // the bar is inserted at index 0 of the page container.
        mTitleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.dianping.android_jla_cnb_container.R.layout.layout_fragment_hybrid, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs first so that the white background is already on the UI manager that
        // initTitleBar later reads through the host.
        initUIManager();

        mPageContainer = (LinearLayout) view.findViewById(com.dianping.android_jla_cnb_container.R.id.hybrid_page_container);
        ViewStub hybridJsContainerStub = (ViewStub) view.findViewById(com.dianping.android_jla_cnb_container.R.id.hybrid_js_container_stub);

        // The stub must receive the subclass layout before inflate; the subclass container id is
        // then looked up in the whole view.
        hybridJsContainerStub.setLayoutResource(getJsContainerLayoutId());
        hybridJsContainerStub.inflate();

        mConcreteJsContainer = (ViewGroup) view.findViewById(getConcreteJsContainerId());
        mLayTitle = createDefaultTitleBar();
        mDefaultTitleBar = mLayTitle;
        mPageContainer.addView(mDefaultTitleBar, 0, mTitleParams);

        hybridJsHost.setTitleBarHost(mLayTitle);
        hybridJsHost.setUIManager(mDefaultTitansUIManager);
        hybridJsHost.setLayWeb(mPageContainer);
        // Sets the bar's back and close buttons, height, padding and background from the UI
        // manager handed over just above, so these setters must run first.
        hybridJsHost.initTitleBar(false);
    }

    protected abstract int getJsContainerLayoutId();

    protected abstract int getConcreteJsContainerId();

    protected BaseTitleBar createDefaultTitleBar() {
        return new DefaultTitleBar(getContext());
    }

    protected void initUIManager() {
        mDefaultTitansUIManager.setBackgoundDrawable(new ColorDrawable(Color.WHITE));
    }

    public ViewGroup getConcreteJsContainer() {
        return mConcreteJsContainer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hybridJsHost != null) {
            hybridJsHost.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPageContainer != null) {
            mPageContainer.removeAllViews();
        }
        if (hybridJsHost != null) {
            // Handlers receive onDestroy before the host is removed from the factory.
            hybridJsHost.onDestroy();
            hybridJsHost.removeJsHost();
        }
    }

    /**
     * Back is handled by the host as a click on the title bar's left-left button.
     */
    public void goBack() {
        if (hybridJsHost != null) {
            hybridJsHost.onBackPressed();
        }
    }
}
