/*
 * Shows a web page in a fragment, hides the host activity's title bar, reloads the page on demand
 * and tells the page's script when it appears or disappears. A pending-refresh flag is consumed by
 * whichever of onHiddenChanged or onResume runs first. Both launch overrides pass intents through
 * TitansIntentUtils first and fall back to a scheme check when no activity matches.
 */
package com.dianping.base.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.entity.MerFragmentLifeCycle;
import com.dianping.base.web.ui.JlaNovaTitansFragment;
import com.dianping.utils.DSLog;
import com.dianping.utils.MeituanHelper;
import com.dianping.utils.TitansIntentUtils;

public abstract class NovaTitansBaseFragment extends JlaNovaTitansFragment implements MerFragmentLifeCycle {

    private boolean tabRefresh;
    /**
     * Set when a refresh is asked for while hidden; it is cleared before the deferred refresh so
     * the reload runs once.
     */
    private boolean isNeedRefresh;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; the title bar stays only when the caller passes
        // true.
        boolean isTitleBarShow = getArguments().getBoolean("showActivityTitleBar", false);
        if (!isTitleBarShow) {
            // Failures, such as a host that is not a NovaActivity, are swallowed so creation
            // continues.
            try {
                ((NovaActivity) getActivity()).getTitleBar().hide();
            } catch (Exception e) {
            }
        }
    }

    public boolean tabRefreshed() {
        return tabRefresh;
    }

    protected void refresh() {
        if (null != webView) {
            // false clears only the in-memory cache and keeps the disk files.
            webView.clearCache(false); // 清除当前网页的缓存
            webView.reload(); // 重新请求当前网页
        }
    }

    /**
     * 可见时立即刷新，否则在下次显示时刷新
     */
    private void reloadConfig() {
        if (isVisible()) {
            refresh();
        } else {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While tabRefreshed() returns true, every show reloads the page.
        if (!hidden && (isNeedRefresh || tabRefreshed())) {
            isNeedRefresh = false;
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    public void webViewAppear() {
        // Each step is guarded, so pages without a DPApp.onAppear hook run nothing and raise no
        // script error.
        String backForward = "javascript:window.DPApp && window.DPApp.onAppear && window.DPApp.onAppear()";
        loadJs(backForward);
    }

    public void webViewDisappear() {
        String backForward = "javascript:window.DPApp && window.DPApp.onDisappear && window.DPApp.onDisappear()";
        loadJs(backForward);
    }

    @Override
    public void fragmentResume() {
        webViewAppear();
        ((NovaActivity) getActivity()).getTitleBar().hide();
    }

    @Override
    public void fragmentPause() {
        webViewDisappear();
    }

    @Override
    public void startActivity(Intent intent) {
        if (!isAdded() || intent == null)
            return;
        TitansIntentUtils.dealWithIntent(intent);
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity matches the intent, so its scheme is handed to checkoutScheme instead;
            // other failures are only logged.
            MeituanHelper helper = new MeituanHelper();
            helper.checkoutScheme(intent.getScheme(), getActivity());
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!isAdded() || intent == null)
            return;
        TitansIntentUtils.dealWithIntent(intent);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MeituanHelper helper = new MeituanHelper();
            helper.checkoutScheme(intent.getScheme(), getActivity());
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }

}
