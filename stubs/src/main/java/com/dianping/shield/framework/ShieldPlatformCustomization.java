// Stand-in for the Shield framework's per-app settings: the platform id and debug flag of the host app.
package com.dianping.shield.framework;

public class ShieldPlatformCustomization {

    public static final ShieldPlatformCustomization INSTANCE = new ShieldPlatformCustomization();

    private int platform;
    private boolean debug;

    public void init(int platform, boolean debug) {
        this.platform = platform;
        this.debug = debug;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isDebug() {
        return debug;
    }
}
