/*
 * Shows the script's "title" as a toast, long or short depending on "timeout", then calls back.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.JlaShowToastUtil;

public class ToastJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String title = jsBean().argsJson.optString("title");
        // A missing timeout reads as 0 and gives a short toast.
        int timout = jsBean().argsJson.optInt("timeout");
        makeToast(title, timout);
    }

    private void makeToast(String text, int delay) {
        // An empty title shows nothing and sends no callback.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A timeout over 2000 ms picks the long toast: 3000 gives a long one, and 2000 a short
        // one.
        if (delay > 2000) {
            JlaShowToastUtil.showToast((Activity) jsHost().getContext(), text);
        } else {
            JlaShowToastUtil.showShortToast((Activity) jsHost().getContext(), text);
        }

        jsCallback();
    }
}
