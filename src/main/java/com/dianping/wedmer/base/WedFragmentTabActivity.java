/*
 * Abstract tab-host base for wedding merchant screens that adds a login check, a title bar with
 * optional back button, and number badges on tabs. Badges are found through tabViewMaps by tab
 * tag. setTabTip writes a capped count into a tab's BadgeView and getTabTipNum reads it back as
 * text. FPS metrics are started in onResume and stopped in onPause under the page name.
 */
package com.dianping.wedmer.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.widget.BadgeView;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.wedmer.utils.LogoutUtils;
import com.meituan.metrics.Metrics;

import java.util.HashMap;
import java.util.Map;

public abstract class WedFragmentTabActivity extends MerchantTabActivity {

    /**
     * Maps a tab tag to its tab view; badge methods do nothing, or return "", when a tag has no
     * entry.
     */
    private Map<String, View> tabViewMaps = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check runs after super.onCreate; if it calls finish(), the screen closes once
        // creation returns.
        wedCheckLogin();
    }

    protected void wedCheckLogin() {
        if (needCheckLogin() && !isLogined()) {
            LogoutUtils.login(this);
            finish();
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 100);
    }

    /**
     * 设置标题栏文字
     */
    public void setTitle(String title) {
        getTitleBar().setTitle(Html.fromHtml(
                "<font color=\"0xFFFFFF\">"
                        + title
                        + "</font>"));
        TextView titleView = (TextView) getTitleBar().findViewById(R.id.title_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18));
    }


    /**
     * When isEmpty is false the left view is the white back icon that calls onBackPressed; when
     * true it shows the title bar background drawable with a listener that does nothing, so there
     * is no working back button.
     */
    public TitleBar setBackPressButton(boolean isEmpty){

        if (!isEmpty){
            getTitleBar().setLeftView(R.drawable.wedmer_icon_back_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }else{
            getTitleBar().setLeftView(R.drawable.wed_titlebar_background, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return getTitleBar();
    }

    /**
     * 设置标题栏子文字，显示在主文字下边，比主文字小
     */
    public void setSubTitle(String subTitle) {
        getTitleBar().setSubTitle(Html.fromHtml(
                "<font color=\"red\">"
                        + subTitle
                        + "</font>"));
    }

    /**
     * 设置Tab上的消息提示（数字）
     */
    public void setTabTip(String tag, int count) {
        // Uses a cap of 99, so a count of 120 shows as "99+" and 42 shows as "42".
        setTabTip(tag, count, 99);
    }

    /**
     * Returns "" when the tag is unknown, the tab has no tip view, or the badge text is empty;
     * otherwise returns the badge text, for example "99+".
     */
    public String getTabTipNum(String tag){
        View tabView = tabViewMaps.get(tag);
        if (tabView == null) {
            return "";
        } else {
            BadgeView tip = (BadgeView) tabView.findViewById(R.id.tip);
            if (tip == null) {
                return "";
            } else {
                String num = tip.getText().toString();
                if (TextUtils.isEmpty(num)){
                    return "";
                }else {
                    return num;
                }
            }
        }
    }

    /**
     * 设置Tab上的消息提示（数字），超过maxCount时显示"maxCount+"
     */
    protected void setTabTip(String tag, int count, int maxCount) {
        View tabView = tabViewMaps.get(tag);
        if (tabView != null) {
            BadgeView tip = (BadgeView) tabView.findViewById(R.id.tip);
            // Zero hides the badge; any other value, including a negative one such as -3, is shown
            // because it is not above maxCount.
            if (count == 0) {
                tip.setVisibility(View.GONE);
            } else {
                tip.setVisibility(View.VISIBLE);
                // With maxCount 99, a count of 100 becomes "99+", while 99 stays "99".
                if (count > maxCount) {
                    tip.setText(maxCount + "+");
                } else {
                    tip.setText("" + count);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        super.onRequestFailed(mApiRequest, mApiResponse);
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
