/*
 * Builds a user-agent-style string "dp/<package name>/<version name>" from the running
 * application's package name and the version name that Environment reports.
 */
package com.dianping.base.util.web;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;

public class Utils {
    public static String ua() {
        String packageName = DPApplication.instance().getPackageName();
        String versionName = Environment.versionName();

        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append("dp/")
                .append(packageName)
                .append("/")
                .append(versionName);

        return uaBuilder.toString();
    }
}
