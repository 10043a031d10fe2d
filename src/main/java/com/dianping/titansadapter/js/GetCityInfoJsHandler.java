/*
 * Bridge handler that asks the app's performer for the city info and lets the performer answer
 * through this handler. With no performer registered, exec fails the call with a TTCityInfo
 * carrying errorCode -1, and isApiSupported reports false for that same case.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titansadapter.IJSBPerformer;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titansmodel.TTCityInfo;

import org.json.JSONObject;

/**
 * Answers the chosen and the located city, as the app's performer gives them.
 */
public class GetCityInfoJsHandler extends DelegatedJsHandler<JSONObject, TTCityInfo> {

    @Override
    public void exec() {
        IJSBPerformer performer = TitansWebManager.getJSBPerformer();
        if (performer != null) {
            // This handler is the performer's callback target.
            performer.getCityInfo(this);
        } else {
            TTCityInfo result = new TTCityInfo();
            result.errorCode = -1;
            failCallback(result);
        }
    }

    @Override
    public boolean isApiSupported() {
        return TitansWebManager.getJSBPerformer() != null;
    }
}
