/*
 * Fragment tab activity that builds each tab from an inflated layout with an icon, a label and a
 * hidden badge. addTab records every tab view by tag so setTabTip can later show a count on that
 * tab's badge. The current tab is reported by its tag, and FPS metrics run between onResume and
 * onPause under the page name.
 */
package com.dianping.wedmer.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.NovaFragmentTabActivity;
import com.dianping.portal.feature.ServiceProviderInterface;
import com.meituan.metrics.Metrics;

import java.util.HashMap;
import java.util.Map;

public class WedmerTabActivity extends NovaFragmentTabActivity implements ServiceProviderInterface{

    /**
     * Filled only by addTab; setTabTip uses it to find a tab's badge by tag.
     */
    private Map<String, View> tabViewMaps = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    protected void addTab(String tag, int drawableId, int labelId, Class<?> clazz) {
        // Inflates with the tab widget as parent but without attaching, so the layout params fit
        // the widget and the TabSpec indicator can own the view.
        View tabView = LayoutInflater.from(this).inflate(R.layout.wedmer_home_tab_item, mTabHost.getTabWidget(), false);
        tabView.findViewById(R.id.wedmer_home_tab_imageview).setBackgroundResource(drawableId);
        ((TextView) tabView.findViewById(R.id.wedmer_home_tab_textview)).setText(labelId);
        // Badges start hidden and become visible only once setTabTip gets a count other than zero.
        tabView.findViewById(R.id.tip).setVisibility(View.GONE);

        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabView);
        // The view is registered before the tab is added, so a badge can be set on it right after
        // addTab returns.
        tabViewMaps.put(tag, tabView);

        mTabManager.addTab(tabSpec, clazz, null);
    }

    public String getCurrentHost() {
        // Returns the same tag that was passed to addTab for the tab now selected.
        return mTabHost.getCurrentTabTag();
    }


    /**
     * 设置Tab上的消息提示（数字）
     */
    public void setTabTip(String tag, int count) {
        // Uses a cap of 99, so 150 shows as "99+".
        setTabTip(tag, count, 99);
    }

    /**
     * 设置Tab上的消息提示（数字），超过maxCount时显示"maxCount+"
     */
    protected void setTabTip(String tag, int count, int maxCount) {
        View tabView = tabViewMaps.get(tag);
        if (tabView != null) {
            BadgeView tip = (BadgeView) tabView.findViewById(R.id.tip);
            // Zero hides the badge; any count up to maxCount is shown as its number, and anything
            // above it as maxCount followed by "+".
            if (count == 0) {
                tip.setVisibility(View.GONE);
            } else {
                tip.setVisibility(View.VISIBLE);
                if (count > maxCount) {
                    tip.setText(maxCount + "+");
                } else {
                    tip.setText("" + count);
                }
            }
        }
    }

    @Override
    public String appendUrlParms(String str) {
        // Returns null for every input.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Metrics.getInstance().startCustomFPS(this.getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Metrics.getInstance().stopCustomFPS(this.getPageName());
    }
}
