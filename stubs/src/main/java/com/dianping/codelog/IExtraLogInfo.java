// Stand-in for the code-log SDK's app info callback.
package com.dianping.codelog;

import org.json.JSONObject;

public interface IExtraLogInfo {
    String getAppId();

    String getUnionId();

    JSONObject getOptionalData();
}
