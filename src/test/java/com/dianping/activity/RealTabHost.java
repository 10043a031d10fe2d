package com.dianping.activity;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and never puts the indicators
 * into the TabWidget, where the tab screens look them up. These empty shadows let the platform's
 * TabHost and TabSpec run as they are. Use with {@code @Config(shadows = {RealTabHost.class,
 * RealTabHost.Spec.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
