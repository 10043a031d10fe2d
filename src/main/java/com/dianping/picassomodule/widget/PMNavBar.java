/*
 * Maps Picasso navigator calls onto the host page's title bar through a FeatureBridgeInterface. It
 * handles hiding and showing, a custom title view, right-side items and the background color.
 * Title and item calls build new NavigationItemView instances bound to NavItemArgument models and
 * hand them to the bridge. No title-bar state is stored here.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.R;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.widget.INavBar;
import com.dianping.picassocontroller.widget.NavigationItemView;

/**
 * 导航栏
 */
public class PMNavBar implements INavBar {
    /**
     * Used to construct item views and to convert dp to pixels.
     */
    Context mContext;
    FeatureBridgeInterface mFeatureBridge;

    public PMNavBar(Context context, FeatureBridgeInterface caInterface) {
        this.mContext = context;
        this.mFeatureBridge = caInterface;
    }

    @Override
    public boolean isHidden() {
        // Returns false regardless of earlier setHidden calls.
        return false;
    }

    @Override
    public void setHidden(boolean hidden) {
        if (hidden) {
            mFeatureBridge.hideTitlebar();
        } else {
            mFeatureBridge.showTitlebar();
        }
    }

    @Override
    public void setTitle(NavigatorModule.NavItemArgument model, View.OnClickListener clickListener) {
        // A fresh view is built on each call and installed as the title view.
        NavigationItemView navItemView = new NavigationItemView(mContext);
        navItemView.bindModel(model);
        navItemView.setOnClickListener(clickListener);
        mFeatureBridge.setTitleCustomView(navItemView);
    }

    @Override
    public void setLeftItems(NavigatorModule.NavItemArgument[] models, View.OnClickListener clickListener) {

    }

    @Override
    public void setRightItems(NavigatorModule.NavItemArgument[] models, View.OnClickListener clickListener) {
        // A null or empty array returns early and leaves the existing right items in place.
        // Otherwise all current right items are removed first, so repeated calls do not pile up.
        if (models == null || models.length == 0) {
            return;
        }
        mFeatureBridge.removeAllRightViewItem();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = PicassoUtils.dip2px(mContext, 8.0f);
        // Items are added from the last index down to 0. With three models they are added in the
        // order 2, 1, 0.
        for (int i = models.length - 1; i >= 0; i--) {
            NavigationItemView item = new NavigationItemView(mContext);
            item.setOnClickListener(clickListener);
            // Each view carries its original model index under R.id.id_picasso_index, so the
            // shared click listener can read that index from the clicked view.
            item.setTag(R.id.id_picasso_index, i);
            item.bindModel(models[i]);
            // Every item is registered with the same "share" string and the same listener.
            mFeatureBridge.addRightViewItem(item,"share",clickListener);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Wraps the color int in a ColorDrawable for the bridge.
        mFeatureBridge.setTitlebarBackground(new ColorDrawable(color));
    }
}
