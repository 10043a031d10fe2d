/*
 * String keys for the module config code: the stored and in-memory cache names, the cache key for
 * the saved version code, the preference key for the last request time, and the config endpoint
 * URL.
 */
package com.dianping.eunomia;

/**
 * module配置信息相关常量表
 */

public class ModuleConstants {

    protected static final String MODULECONFIGLIST = "moduleconfiglist";

    protected static final String MODULECONFIGLIST_MEMORY = "moduleconfiglistmemory";

    protected static final String VERSION_CODE = "eunomia_versioncode";

    protected static final String MODULE_REQ_TIME = "module_req_time";

    protected static final String MODULE_URL = "https://mapi.dianping.com/mapi/framework/modulesconfig.bin";
}
