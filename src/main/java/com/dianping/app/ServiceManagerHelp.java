/*
 * Holds a single static mapi service reference shared across the app package.
 */
package com.dianping.app;

import com.dianping.dataservice.mapi.impl.DefaultMApiService;

public class ServiceManagerHelp {
    public static DefaultMApiService mapi_orig;
}
