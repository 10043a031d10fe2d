package com.dianping.web.zeus.jshandler;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;

/**
 * The page tells which module's badge changed ("name") and its count; the change is posted on the
 * event bus as a BadgeInfo, so the screens showing that badge refresh it.
 */
public class SetBadgeJshandler extends BaseJsHandler {

    @Override
    public void exec() {
        String name = mJsBean.argsJson == null ? "" : mJsBean.argsJson.optString("name");
        int count = mJsBean.argsJson == null ? 0 : mJsBean.argsJson.optInt("count");
        EventBus.getDefault().post(new BadgeInfo(name, count));
        jsCallback();
    }

    /** One badge change: the module name and its new count. */
    public static class BadgeInfo {
        public final String name;
        public final int count;

        public BadgeInfo(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
