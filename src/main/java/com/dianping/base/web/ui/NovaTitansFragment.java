/*
 * Adjusts the shared web fragment's look from its arguments, which the hosting activity builds
 * from intent extras and Uri query parameters. The title bar is painted white, status-bar handling
 * is turned on unless statusBar is false, and the back button group is hidden when showback is
 * false. In debug builds, URLs are rewritten through ReplaceUrlUtils before they load.
 */
package com.dianping.base.web.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.Environment;
import com.dianping.base.web.NovaTitansBaseFragment;
import com.dianping.base.widget.TitleBar;
import com.dianping.utils.ReplaceUrlUtils;
import com.jla.web_dppos.R;

public class NovaTitansFragment extends NovaTitansBaseFragment {

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (view.findViewById(R.id.web_title_bar) != null) {
        view.findViewById(R.id.web_title_bar).setBackgroundColor(getResources().getColor(R.color.white));
    }
    // A missing statusBar argument counts as true, so status bar handling is on by default.
    if (getArguments().getBoolean("statusBar", true)) {
        TitleBar.compatStatusBar(getActivity(), (ViewGroup) view.findViewById(R.id.lay_web_parent));
        TitleBar.setStatusBarIconColor(getActivity(), 0);
        if (view.findViewById(R.id.statusBar) != null) {
            view.findViewById(R.id.statusBar).setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
    // The button group is hidden only when showback is explicitly false and the view exists in the
    // layout.
    if (!getArguments().getBoolean("showback", true) && view.findViewById(R.id.button_ll) != null) {
        view.findViewById(R.id.button_ll).setVisibility(View.GONE);
    }
  }

  @Override
  protected String replaceUrlByDebug(String str) {
      return ReplaceUrlUtils.replaceH5Url(str);
  }


  @Override
  public void loadUrl(String url) {
    // Null or empty URLs are dropped, and only debug environments rewrite the URL before the base
    // class loads it.
    if(!TextUtils.isEmpty(url)) {
      super.loadUrl(Environment.isDebug() ? ReplaceUrlUtils.replaceH5Url(url) : url);
    }
  }
}
