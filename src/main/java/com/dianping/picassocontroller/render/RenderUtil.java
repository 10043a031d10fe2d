/*
 * Refreshes an existing PicassoView from a model on the UI thread by looking up the view wrapper
 * registered for the model's type.
 */
package com.dianping.picassocontroller.render;

import android.support.annotation.UiThread;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoVCHost;

public class RenderUtil {
    @UiThread
    public static void render(PicassoVCHost hostWrapper, PicassoView pv, PicassoModel pm) {
        BaseViewWrapper viewWrapper = PicassoViewMap.getViewWrapper(Integer.valueOf(pm.type));
        // Models whose type has no registered wrapper are skipped without rendering.
        if (viewWrapper != null) {
            viewWrapper.refreshView(pv, pm, hostWrapper.getPicassoView());
        }
    }
}
