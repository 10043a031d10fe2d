/*
 * Base pull-to-refresh list screen for the wedding merchant pages that sets up a
 * white-on-background title bar with a back button. On creation it first runs the login check,
 * then styles and shows the title bar. Subclasses call setTitle and setSubTitle to fill it in, and
 * FPS metrics run between onResume and onPause under the page name.
 */
package com.dianping.wedmer.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.wedmer.utils.LogoutUtils;
import com.meituan.metrics.Metrics;

/**
 * 诶登喵的baseListActivity
 * 如要用到titlebar 请继承本类
 */
public class WedBasePtrListActivity extends BasePtrListActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base login state is ready; finish() here does not stop
        // the title bar setup below.
        wedCheckLogin();
        getTitleBar().setLeftView(R.drawable.wedmer_icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTitleBar().setBackground(getResources().getDrawable(R.drawable.wed_titlebar_background));
        getTitleBar().show();
    }

    /**
     * Starts the login flow and closes this screen only when the subclass requires login and the
     * user is not logged in.
     */
    protected void wedCheckLogin() {
        if (needCheckLogin() && !isLogined()) {
            LogoutUtils.login(this);
            finish();
        }
    }

    @Override
    protected TitleBar initCustomTitle() {
        // Builds the title bar with type 1, while the other wedding base activities pass 100.
        return TitleBar.build(this, 1);
    }

    public TitleBar setTitle(String title) {
        // The title is put into the HTML string as-is, so any markup it contains is parsed rather
        // than shown literally.
        getTitleBar().setTitle(Html.fromHtml(
                "<font color=\"0xFFFFFF\">"
                        + title
                        + "</font>"));
        TextView titleView = (TextView) getTitleBar().findViewById(R.id.title_bar_title);
        // The size comes from a dimension resource in pixels, so it is applied with the PX unit to
        // avoid scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18));
        return getTitleBar();
    }

    public TitleBar setSubTitle(String subTitle) {
        getTitleBar().setSubTitle(Html.fromHtml(
                "<font color=\"red\">"
                        + subTitle
                        + "</font>"));
        return getTitleBar();
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        super.onRequestFailed(mApiRequest, mApiResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopCustomFPS in onPause, so measuring covers only the time the page is in
        // the foreground.
        Metrics.getInstance().startCustomFPS(this.getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Metrics.getInstance().stopCustomFPS(this.getPageName());
    }
}
