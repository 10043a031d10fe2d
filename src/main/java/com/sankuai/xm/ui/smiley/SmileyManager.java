/*
 * Lazy singleton that resolves the array resource ids of the small and big smiley sets, one array
 * each for texts and icons. Each getter passes the plugin package name and a resource name to
 * ReflectUtils.getArrayResId. Its result is returned unchanged; what it yields for a missing array
 * depends on ReflectUtils.
 */
package com.sankuai.xm.ui.smiley;

import com.sankuai.xm.ui.util.ReflectUtils;

public class SmileyManager {

    private static String SMALL_SMILEY_TEXT = "R.array.xmui_default_smiley_texts_plugin";
    private static String SMALL_SMILEY_ICON = "R.array.xmui_default_smiley_icons_plugin";

    private static String BIG_SMILEY_TEXT = "R.array.xmui_xiaotuan_smiley_texts_plugin";
    private static String BIG_SMILEY_ICON = "R.array.xmui_xiaotuan_smiley_icons_plugin";

    private static String PLUGIN_PACKAGE_NAME = "com.sankuai.xm.smiley";

    private SmileyManager() {
    }

    public static SmileyManager getInstance() {
        return SmileyManagerHolder.sINSTANCE;
    }

    public int getSmallSmileyTextResId() {
        return ReflectUtils.getArrayResId(PLUGIN_PACKAGE_NAME, SMALL_SMILEY_TEXT);
    }

    public int getSmallSmileyIconResId() {
        return ReflectUtils.getArrayResId(PLUGIN_PACKAGE_NAME, SMALL_SMILEY_ICON);
    }

    public int getBigSmileyTextResId() {
        return ReflectUtils.getArrayResId(PLUGIN_PACKAGE_NAME, BIG_SMILEY_TEXT);
    }

    public int getBigSmileyIconResId() {
        return ReflectUtils.getArrayResId(PLUGIN_PACKAGE_NAME, BIG_SMILEY_ICON);
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once, even across threads.
     */
    private static class SmileyManagerHolder {
        static final SmileyManager sINSTANCE = new SmileyManager();
    }

}
