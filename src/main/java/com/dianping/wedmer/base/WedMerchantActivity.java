/*
 * Base activity for wedding merchant screens that checks login on creation and builds a title bar
 * with type 100. setTitle does all the title bar work: back button, background, white title, text
 * size, and making the bar visible. Request callbacks are overridden, with onRequestFinish left
 * empty.
 */
package com.dianping.wedmer.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.wedmer.activity.BaseMerchantActivity;
import com.dianping.wedmer.utils.LogoutUtils;

public class WedMerchantActivity extends BaseMerchantActivity {
    /**
     * Base URL prefix for the wedding merchant API, public so other code can build request URLs
     * from it.
     */
    public static final String MAPI_SUB = "https://mapi.example/mapi/wedmer/";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the screen and starts login when the subclass needs login and the user is not
        // logged in.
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
     * Only this method adds the back button, sets the background and calls show(), so the title
     * bar stays unconfigured until a subclass calls it.
     */
    public TitleBar setTitle(String title) {
        getTitleBar().setLeftView(R.drawable.wedmer_icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTitleBar().setBackground(getResources().getDrawable(R.drawable.wed_titlebar_background));
        getTitleBar().setTitle(Html.fromHtml(
                "<font color=\"0xFFFFFF\">"
                    + title
                    + "</font>"));

        TextView titleView = (TextView) getTitleBar().findViewById(R.id.title_bar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_18));
        getTitleBar().show();
        return getTitleBar();
    }


    /**
     * Empty body, so finished responses are ignored unless a subclass overrides this method.
     */
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        super.onRequestFailed(mApiRequest, mApiResponse);
    }
}
