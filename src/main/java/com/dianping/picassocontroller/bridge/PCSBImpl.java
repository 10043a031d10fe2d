/*
 * Entry point for script bridge calls: exec unpacks five positional values (host id, module,
 * method, argument, callback id), resolves the host and forwards to
 * AnnotationUtil.invokeBridgeMethod. A short array or any thrown exception is printed and answered
 * with false.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.AnnotationUtil;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

public class PCSBImpl extends JavaScriptInterface {

    /**
     * 执行js的bridge调用，入口全部走这里
     */
    @Override
    public Value exec(Value[] values) {
        Value ret;
        try {
            String id = values[0].string();
            PCSHost host = PCSHostManager.getHost(id);
            String module = values[1].string();
            String method = values[2].string();
            Value value = values[3];
            String callbackId = values[4].string();
            ret = AnnotationUtil.invokeBridgeMethod(host, module, method, value, callbackId);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new Value(false);
        }
        return ret;
    }
}
