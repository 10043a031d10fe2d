// Stand-in for the vendor statistics SDK's (judas) view helper: reads the statistics fields of a view.
package com.dianping.judas.util;

import android.view.View;

import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.widget.view.GAUserInfo;

public class Util {

    /**
     * The view's statistics fields, or null when it is no GAViewDotter.
     */
    public static GAUserInfo getGaUserInfo(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAUserInfo() : null;
    }

    /**
     * The view's element id, or null when it is no GAViewDotter.
     */
    public static String getElementIdByView(View view) {
        return view instanceof GAViewDotter ? ((GAViewDotter) view).getGAString() : null;
    }
}
