// Stand-in for the merchant Zeus web module's fragment (not in the tree): the app's titans web
// fragment (loads the "url" argument) with the title bar hooks its subclasses override.
package com.dianping.web.zeus.component;

import android.os.Bundle;
import android.view.View;

import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.titans.widget.BaseTitleBar;

public class MerchantZeusFragment extends NovaTitansFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
    }

    /** Sets up the web title bar once the view exists; subclasses add their buttons. */
    protected void initTitleBar() {
    }

    /** The web page's title bar. */
    public BaseTitleBar getTitleBarHost() {
        return knbWebCompat.getTitleBarHost();
    }
}
