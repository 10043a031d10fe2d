// Interface of the vendor statistics SDK (judas) for screens that report which of their views were seen.
package com.dianping.judas.interfaces;

import android.view.View;

import com.dianping.widget.view.GAUserInfo;

import java.util.List;
import java.util.Map;

public interface GAActivityInfo {

    /**
     * A copy of the screen's statistics fields, to be filled for one event.
     */
    GAUserInfo getCloneUserInfo();

    String getPageName();

    /**
     * The views to report when seen, each with its key "_page_element_index".
     */
    Map<View, String> getGAViews();

    /**
     * The request id first, then the keys already reported under it.
     */
    List<String> getGAViewMarked();

    boolean needShowGAView();

    int getGAHeaderHeight();

    int getGAFooterHeight();

    int getGAScreenHeight();
}
