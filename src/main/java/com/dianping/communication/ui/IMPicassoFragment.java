/*
 * Picasso screen for IM whose script is loaded from a URL parameter and rendered at the fragment
 * root's measured size, in dp.
 */
package com.dianping.communication.ui;

import android.graphics.Point;
import android.text.TextUtils;

import com.dianping.base.PicassoFragment;
import com.dianping.parrot.kit.utils.PicassoJsHelper;
import com.dianping.utils.PXUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPicassoFragment extends PicassoFragment {
    @Override
    public void fetchJS() {
        picassoUrl = getParam("url");
        // With no "url" parameter nothing is loaded and no error is reported.
        if (!TextUtils.isEmpty(picassoUrl)) {
            String jsContent = PicassoJsHelper.getJsFile(picassoUrl);
            // An empty script from PicassoJsHelper is reported through fetchJSError rather than
            // rendered.
            if (TextUtils.isEmpty(jsContent)) {
                fetchJSError();
            } else {
                initPicassoVC(new Point(PXUtils.px2dip(getActivity(), mFrameRoot.getMeasuredWidth()), PXUtils.px2dip(getActivity(), mFrameRoot.getMeasuredHeight())), jsContent, getIntentData());
            }
        }
    }

    @Override
    protected JSONObject getIntentData() {
        // Prefers the "imBaseInfo" argument, falls back to "messageid" parsed as JSON, and returns
        // an empty object when neither is present or parsing fails.
        if (getArguments() != null) {
            String data = getArguments().getString("imBaseInfo");
            String messageid = getArguments().getString("messageid");
            try {
                if (!TextUtils.isEmpty(data)) {
                    return new JSONObject(data);
                } else if (!TextUtils.isEmpty(messageid)) {
                    return new JSONObject(messageid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
