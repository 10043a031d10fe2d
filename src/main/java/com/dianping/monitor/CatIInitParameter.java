/*
 * Supplies the app id and union id given to the constructor through the IInitParameter getters,
 * and reports non-debug mode.
 */
package com.dianping.monitor;

import com.dianping.logreportswitcher.IInitParameter;

public class CatIInitParameter implements IInitParameter {

    private String appid;
    private String uinionID;

    public CatIInitParameter(String appId, String unionId) {
        this.appid = appId;
        this.uinionID = unionId;
    }

    @Override
    public String getAppId() {
        return this.appid;
    }

    @Override
    public String getUnionId() {
        return this.uinionID;
    }

    @Override
    public boolean isDebug() {
        // Hard-coded false, whatever values were passed to the constructor.
        return false;
    }

}
