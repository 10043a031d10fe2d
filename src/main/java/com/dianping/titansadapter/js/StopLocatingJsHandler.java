/*
 * Answers a JS bridge request to stop locating by forwarding it to the performer registered with
 * TitansWebManager, replying with an empty TTResult on success or errorCode -1 when no performer
 * is registered.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titansadapter.IJSBPerformer;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;

public class StopLocatingJsHandler extends DelegatedJsHandler<JSONObject,TTResult> {

    @Override
    public void exec() {
        TTResult result = new TTResult();
        // Read once into a local so that the null check and the stopLocating call act on the same
        // performer.
        IJSBPerformer performer = TitansWebManager.getJSBPerformer();
        if (performer != null) {
            performer.stopLocating();
            successCallback(result);
        } else {
            result.errorCode = -1;
            failCallback(result);
        }

    }

    @Override
    public boolean isApiSupported() {
        // The same null test that exec uses, so the API reports itself as supported exactly when
        // exec would succeed.
        return TitansWebManager.getJSBPerformer() != null;
    }

    @Override
    protected String getApiVersion() {
        return "1.2.0";
    }
}
