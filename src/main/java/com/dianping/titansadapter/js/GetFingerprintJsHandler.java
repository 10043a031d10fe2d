/*
 * Bridge handler for the device fingerprint: exec reads the call's arguments into a
 * GetFingerprintTitans model and passes it with this handler to the app's performer, which answers
 * through it. Without a registered performer the call fails with a TTFingerprint whose errorCode
 * is -1, matching isApiSupported returning false.
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titansadapter.IJSBPerformer;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;

/**
 * Answers the device fingerprint for the business named in args ("business").
 */
public class GetFingerprintJsHandler extends DelegatedJsHandler<GetFingerprintTitans, TTFingerprint> {

    @Override
    public void exec() {
        IJSBPerformer performer = TitansWebManager.getJSBPerformer();
        if (performer != null) {
            GetFingerprintTitans param = new GetFingerprintTitans();
            // The arguments are parsed only when a performer exists, so an unsupported call never
            // reads them.
            param.readFromJSON(jsBean().argsJson);
            performer.getFingerprint(param, this);
        } else {
            TTFingerprint result = new TTFingerprint();
            result.errorCode = -1;
            failCallback(result);
        }
    }

    @Override
    public boolean isApiSupported() {
        return TitansWebManager.getJSBPerformer() != null;
    }
}
