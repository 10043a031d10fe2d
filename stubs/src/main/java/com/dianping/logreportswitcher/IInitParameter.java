// Stand-in for the log-report switch SDK's init parameters.
package com.dianping.logreportswitcher;

public interface IInitParameter {
    String getAppId();

    String getUnionId();

    boolean isDebug();
}
