/*
 * Plugin type codes and the getType method each plugin implements.
 */
package com.sankuai.xm.login.plugins;

public interface IPlugin {

    int PLUGIN_TOKEN = 0;
    int PLUGIN_STAMP = 1;
    int PLUGIN_CORP = 2;

    int getType();

}
