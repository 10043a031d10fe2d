/*
 * Handles a script call that sets a title red dot: it reads index, type and optional context,
 * posts them as an event, also applies them directly when the host is the reputation fragment,
 * then calls back.
 */
package com.web.zeus.jshandler;

import com.dianping.merchant.reputation.ShopReputationFragment;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

public class setTitleRedDotJshandler extends BaseJsHandler {

    @Override
    public void exec() {
        try {
            // A missing index or type throws, skipping the event and callback; a missing context
            // becomes "".
            int index = mJsBean.argsJson.getInt("index");
            int level = mJsBean.argsJson.getInt("type");
            String text = mJsBean.argsJson.optString("context");

            EventBus bus = EventBus.getDefault();
            bus.post(new ShopReputationFragment.TitleRedDotResult(index, level, text));

            if (jsHost() instanceof ShopReputationFragment) {
                ShopReputationFragment host = (ShopReputationFragment) jsHost();
                host.setTitleRedDot(index, level, text);
            }

            jsCallback();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
