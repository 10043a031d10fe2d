/*
 * Tab screen built on a SimpleFragmentTabHost. initContentView inflates the tab layout, adds one
 * fragment tab per ITabHostContent with a title, icon and badge indicator, then applies the tab
 * background from UIParams. A tab change updates the selected state and clears the new tab's
 * badge, and a touch down on the current tab tells its fragment it was reselected. The badge and
 * colour setters do nothing until initContentView has set up the tab host.
 */
package com.meituan.epassport.base;

import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.meituan.epassport.R;

public abstract class BaseTabActivity extends BaseToolbarActivity implements TabHost.OnTabChangeListener, View.OnTouchListener {

    //主体TabHost
    private SimpleFragmentTabHost mTabHost;

    protected void initContentView(ITabHostContent[] tabHostContents, boolean hasToolbar) {
        initContentView(R.layout.zygotekit_activity_base_tab, hasToolbar);
        mTabHost = (SimpleFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to come before any addTab; tab fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        initTabHosts(tabHostContents);
        // Runs after the tabs exist so the background colour is applied to the finished tab host.
        initTabHostParams();
    }

    protected void initContentView(ITabHostContent[] tabHostContents) {
        initContentView(tabHostContents, false);
    }

    private void initTabHosts(ITabHostContent[] contents) {
        // A null array adds no tabs and leaves no tab selected and no change listener set.
        if (contents != null) {

            int length = contents.length;
            for (int index = 0; index < length; index++) {
                ITabHostContent item = contents[index];

                //构建Tab指示器
                View indicatorView = View.inflate(this, R.layout.zygotekit_tab_indicator, null);
                TextView title = (TextView) indicatorView.findViewById(R.id.tab_title);
                title.setText(getString(item.getResName()));
                title.setTextColor(getResources().getColor(R.color.tab_title_color));

                ImageView imageView = (ImageView) indicatorView.findViewById(R.id.tab_icon);
                imageView.setImageDrawable(getResources().getDrawable(item.getResIcon()));

                BadgeView mNotice = (BadgeView) indicatorView.findViewById(R.id.tab_badge);
                mNotice.setTodoBadgeSize(8.0F);
                // The badge is stored as the indicator's tag, which onTabChanged and
                // setTabViewBadge read back by casting it.
                indicatorView.setTag(mNotice);

                // Appending this activity's toString makes the tag unique per activity instance;
                // getCurrentFragment looks the fragment up by this same tag.
                TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(item.getResName()) + this.toString());
                tabSpec.setIndicator(indicatorView);
                mTabHost.addTab(tabSpec, item.getClz(), null);
                // The child at index is the tab just added, so every tab view sends its touches to
                // onTouch.
                mTabHost.getTabWidget().getChildAt(index).setOnTouchListener(this);
            }
            mTabHost.setCurrentTab(0);
            // The listener is attached after tab 0 is selected, so the initial selection does not
            // run onTabChanged or onTabClicked.
            mTabHost.setOnTabChangedListener(this);

            //去掉默认的分割竖线
            mTabHost.getTabWidget().setDividerDrawable(null);
        }
    }

    protected void initTabHostParams() {
        UIParams uiParams = getUIParams();
        if (uiParams != null) {
            setTabBackgroundColor(uiParams.tabColor);
        }
    }

    @Override
    public void onTabChanged(String tabId) {

        // Only the current tab is marked selected and its badge emptied by setting null text; for
        // example, switching to index 1 of three tabs selects child 1, clears its badge and
        // unselects children 0 and 2.
        int leng = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < leng; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                v.setSelected(true);
                BadgeView mNotice = (BadgeView) mTabHost.getTabWidget().getChildAt(i).getTag();
                mNotice.setText(null);
            } else {
                v.setSelected(false);
            }
        }
        onTabClicked(mTabHost.getCurrentTab(), mTabHost.getCurrentTabView());
    }

    protected void onTabClicked(int index, View view) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only for a down touch on the tab that is already current and whose fragment
        // implements OnTabReselectListener, so the tab widget does not also handle that touch; all
        // other touches return false and go on as usual.
        super.onTouchEvent(event);
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.equals(mTabHost.getCurrentTabView())) {
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof OnTabReselectListener) {
                OnTabReselectListener reselectListener = (OnTabReselectListener) fragment;
                reselectListener.onTabReselect();
                consumed = true;
            }
        }
        return consumed;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    protected void setTabBackgroundColor(@ColorRes int colorId) {
        if (mTabHost != null) {
            mTabHost.setBackgroundColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * 设置提醒数量
     */
    protected void setTabViewBadge(int position, int count) {
        if (mTabHost != null) {
            // position must be a valid tab index, since getChildAt gives null for anything else.
            BadgeView mNotice = (BadgeView) mTabHost.getTabWidget().getChildAt(position).getTag();
            mNotice.setBadgeCount(count);
        }
    }
}
