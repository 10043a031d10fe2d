// Stand-in for the SDK's environment setting: which server environment the SDK runs against.
package com.sankuai.xm.login.setting;

public enum EnvType {
    ENV_RELEASE, ENV_STAGING, ENV_DEVELOP
}
