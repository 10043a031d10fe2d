/*
 * Extends the page-less host with what a hybrid page needs: a stored URL, a title bar, the page
 * container and a UI manager, all supplied by the owning fragment. initTitleBar sets up the bar's
 * four buttons, height, padding and background from the UI manager. replaceTitleBar swaps a new
 * bar into the top of the container, sets it up the same way and lets title-button handlers
 * reapply their buttons.
 */
package com.dianping.bridge.jshost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.SetTitleButtonJsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;
import com.sankuai.meituan.android.knb.R;

public class HybridJsHost extends CNBJsHost{
    protected LinearLayout mPageContainer;
    protected BaseTitleBar mLayTitle;
    protected TitansUIManager mDefaultTitansUIManager;
    /**
     * The left-left button calls goBack, which in the base host finishes the activity; the
     * left-right button finishes it directly.
     */
    protected View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };
    private View.OnClickListener mOnFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    public String hybridUrl = "";

    public HybridJsHost(Context context) {
        super(context);
    }

    @Override
    public void setUrl(String url) {
        hybridUrl = url;
    }

    @Override
    public String getUrl() {
        return hybridUrl;
    }

    @Override
    public TextView getTvUrl() {
        // Returns a fresh, unattached TextView on each call.
        return new TextView(context);
    }

    public void setTitleBarHost(BaseTitleBar layTitle) {
        mLayTitle = layTitle;
    }

    @Override
    public void setUIManager(TitansUIManager titansUiManager) {
       mDefaultTitansUIManager = titansUiManager;
    }

    @Override
    public TitansUIManager getUIManager() {
        // Created lazily when none was set, so initTitleBar and replaceTitleBar always get a
        // manager.
        if (mDefaultTitansUIManager == null) {
            mDefaultTitansUIManager = new TitansUIManager();
        }
        return mDefaultTitansUIManager;
    }

    public void setLayWeb(LinearLayout pageContainer) {
        mPageContainer = pageContainer;
    }
    @Override
    public LinearLayout getLayWeb() {
        return mPageContainer;
    }

    @Override
    public void setTitle(String title) {
        if (getTitleBarHost() != null) {
            getTitleBarHost().setWebTitle(title);
        }
    }

    @Override
    public ITitleBar getTitleBarHost() {
        // Falls back to a new DefaultTitleBar on first use; a bar created here is not added to the
        // page container.
        if (mLayTitle == null) {
            mLayTitle = new DefaultTitleBar(context);
        }
        return mLayTitle;
    }

    public void onBackPressed() {
        // Back is handled as a click on the bar's left-left button, which initTitleBar wires to
        // the back listener.
        BaseTitleBar baseTitleBar = (BaseTitleBar)getTitleBarHost();
        if (baseTitleBar != null) {
            baseTitleBar.performLLClick();
        }
    }

    public void initTitleBar(Boolean fallbackTitleBar) {
        // Does nothing until a title bar is set. The left buttons get the manager's back icon and
        // the back and finish listeners, while the right two get -1 and no listener.
        if (mLayTitle != null && getUIManager() != null) {
            mLayTitle.showProgressBar(false);
            int iconId = getUIManager().getBackIconId();
            mLayTitle.mButtonLL.setFallbackUi(null, iconId, mOnBackListener, true);
            mLayTitle.mButtonLR.setFallbackUi(null, -1, mOnFinishListener, true);
            mLayTitle.mButtonRL.setFallbackUi(null, -1, null, true);
            mLayTitle.mButtonRR.setFallbackUi(null, -1, null, true);
            mLayTitle.setHeight(getUIManager().getTitleHeight());
            mLayTitle.setTitlePadding(getUIManager().getTitlePaddingLeft(), getUIManager().getTitlePaddingTop(), getUIManager().getTitlePaddingRight(), getUIManager().getTitlePaddingBottom());
            Drawable background = getUIManager().getBackgroundDrawable();
            // setBackground exists only from Jelly Bean onward, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mLayTitle.setBackgroundDrawable(background);
            } else {
                mLayTitle.setBackground(background);
            }
        }
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {
        // Runs only when the bar actually changes and the page has a live activity; otherwise the
        // call does nothing.
        if (titleBar != mLayTitle && mPageContainer != null && getActivity() != null && !getActivity().isFinishing()) {
            ViewGroup.LayoutParams mTitleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getActivity().getResources().getDimensionPixelSize(R.dimen.titlebar_height));
            mPageContainer.removeView(mLayTitle);
            mLayTitle = titleBar;
            mPageContainer.addView(mLayTitle, 0, mTitleParams);
            initTitleBar(false);
            // Stored SetTitleButtonJsHandler instances reapply their buttons after the new bar is
            // set up.
            for (JsHandler handler : mJsHandlerMap.values()) {
                if (handler instanceof SetTitleButtonJsHandler) {
                    ((SetTitleButtonJsHandler) handler).setTitleButton();
                }
            }
        }
    }
}
