/*
 * Configures the shared FileAgent singleton: init hands it the context, app id and app version,
 * then maps the environment; setUidAndToken forwards login credentials to the same instance.
 */
package com.sankuai.xm.im.transfer;

import android.content.Context;

import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.login.setting.EnvType;

public class BaseLoadManager {

    public void init(Context context, EnvType env, int appId, String version) {
        FileAgent.getInstance().init(context);
        FileAgent.getInstance().setAppId(appId);
        FileAgent.getInstance().setAppVersion(version);
        // Runs last so the environment is applied to an agent that has already been given its
        // context.
        setEnvironment(env);
    }

    public void setEnvironment(EnvType env) {
        // A null environment falls back to release, as does every value other than staging and
        // develop.
        if (env == null) {
            env = EnvType.ENV_RELEASE;
        }

        switch (env) {
            case ENV_STAGING:
                FileAgent.getInstance().setEnvironment("staging");
                break;
            case ENV_DEVELOP:
                FileAgent.getInstance().setEnvironment("develop");
                break;
            default:
                FileAgent.getInstance().setEnvironment("release");
        }
    }

    public void setUidAndToken(long uid, String token, String uuid) {
        FileAgent.getInstance().setUidAndToken(uid, token, uuid);
    }
}
