package com.dianping.dpposwed;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never puts the indicators
 * into the TabWidget, where the tab screens look them up. These empty shadows let the platform's
 * TabHost and TabSpec run as they are. They apply to every test
 * (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
