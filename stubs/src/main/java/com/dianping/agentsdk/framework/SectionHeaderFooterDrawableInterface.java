// Stand-in for the agent SDK's section gap drawables.
package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

public interface SectionHeaderFooterDrawableInterface {

    Drawable getHeaderDrawable(int section);

    Drawable getFooterDrawable(int section);
}
