// Stand-in for the Shield framework's environment: the logger the framework writes to.
package com.dianping.shield.env;

import com.dianping.shield.bridge.ShieldLogger;

public class ShieldEnvironment {

    public static final ShieldEnvironment INSTANCE = new ShieldEnvironment();

    private ShieldLogger shieldLogger = new ShieldLogger() {
    };

    public ShieldLogger getShieldLogger() {
        return shieldLogger;
    }

    public void setShieldLogger(ShieldLogger shieldLogger) {
        this.shieldLogger = shieldLogger;
    }
}
