/*
 * Tracks the corporation id and name for each account. After a successful login it takes the id
 * from the device data; when the server pushes a bind or unbind it decodes the message instead.
 * Values are saved in shared preferences under keys that end with the uid, and the id is copied
 * into AccountManager when the uid is the current account. Registered corporation listeners get
 * the old and new corporation when a push arrives or when AccountManager reports a changed cid
 * during auth.
 */
package com.sankuai.xm.login.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.ConnectionClient;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.beans.Corporation;
import com.sankuai.xm.login.manager.ConnectionManager;
import com.sankuai.xm.proto.corporation.PCorpBindFinish;
import com.sankuai.xm.proto.corporation.PCorpUnbindFinish;

import java.util.ArrayList;
import java.util.List;

public class CorpPlugin extends AbstractPlugin<ConnectionClient.CorporationListener> {

    private static final String CORP_ID_KEY = "CORP_ID_KEY";
    private static final String CORP_NAME_KEY = "CORP_NAME_KEY";

    public CorpPlugin(Context context, ConnectionManager connectManager) {
        super(PLUGIN_CORP, context, connectManager);
    }

    /**
     * Returns -1 when no id is stored for the uid, whereas getCorporation falls back to 0.
     */
    public int getCorporationId(long uid) {
        String key = CORP_ID_KEY + "_" + uid;
        return ElephantSharedPreference.getInstance().getInt(key, -1);
    }

    /**
     * Acts only when the result code is 0. If checkCidChange returns true, listeners get the
     * stored old corporation and a new one with an empty name, flagged offline. They are notified
     * before it is saved, so getCorporationId still returns the old id inside the callback.
     * Otherwise the cid is written only when nothing is stored yet.
     */
    @Override
    public void onAuth(AuthResult result) {
        int cid = AccountManager.getInstance().parseCid(result.getLastDeviceData());
        long uid = result.getUid();
        if (result.getResultCode() == 0) {
            if (AccountManager.getInstance().checkCidChange(cid)) {
                Corporation oldCorp = getCorporation(uid);
                Corporation newCorp = Corporation.obtain(cid, "");
                notifyCorporationChanged(uid, oldCorp, newCorp, true);
                setCorporation(uid, newCorp);
            } else {
                // A value of -1 means no record exists. For example, the first login for a uid
                // stores the parsed cid, while later logins keep any stored name.
                int oldCid = ElephantSharedPreference.getInstance().getInt(CORP_ID_KEY + "_" + result
                        .getUid(), -1);
                if (oldCid == -1) {
                    Corporation corporation = Corporation.obtain(cid, "");
                    setCorporation(result.getUid(), corporation);
                }
            }
        }
    }

    /**
     * Any other uri is ignored.
     */
    @Override
    public void onData(int uri, byte[] buf) {
        // corp bind / unbind finish notifications
        if (uri == LoginUris.URI_CORP_BIND) {
            onBindCorp(buf);
        } else if (uri == LoginUris.URI_CORP_UNBIND) {
            onUnbindCorp(buf);
        }
    }

    /**
     * Takes a copy of the listeners under the lock and calls them outside it. A callback can
     * therefore register or unregister without changing the list during iteration. offline is true
     * only on the auth path.
     */
    private void notifyCorporationChanged(long uid, Corporation oldCorp, Corporation newCorp, boolean offline) {
        final List<ConnectionClient.CorporationListener> listeners = new ArrayList<>();
        synchronized (mPluginListeners) {
            listeners.addAll(mPluginListeners);
        }
        for (ConnectionClient.CorporationListener listener : listeners) {
            listener.onCorporationChanged(uid, oldCorp, newCorp, offline);
        }
    }

    /**
     * Applies the change only when the pushed uid is the current account. Unlike onAuth, it saves
     * before notifying, so listeners can read the new id.
     */
    public void onBindCorp(byte[] buf) {
        PCorpBindFinish res = new PCorpBindFinish();
        res.unmarshall(buf);
        long uid = res.getUid();
        int corpId = res.getCid();
        String corpName = res.getCname();
        LoginLog.i("CorpPlugin::onBindCorp => uid: " + uid + "  newCorpCid: " + corpId + " cname: " + corpName);
        if (uid == AccountManager.getInstance().getUid()) {
            Corporation oldCorp = getCorporation(uid);
            Corporation newCorp = Corporation.obtain(corpId, corpName);
            setCorporation(uid, newCorp);
            notifyCorporationChanged(uid, oldCorp, newCorp, false);
        } else {
            LoginLog.e("CorpPlugin::onBindCorp => bind corp, uid is not current uid");
        }
    }

    public void onUnbindCorp(byte[] buf) {
        PCorpUnbindFinish res = new PCorpUnbindFinish();
        res.unmarshall(buf);
        long uid = res.getUid();
        int corpId = res.getCid();
        String corpName = res.getCname();
        LoginLog.i("CorpPlugin::onUnbindCorp => uid: " + uid + " lastCorpCid: " + corpId + " cname: " + corpName);
        if (uid == AccountManager.getInstance().getUid()) {
            // The old corporation comes from the pushed message, not from storage, and the new one
            // is the empty no-argument value.
            Corporation newCorp = Corporation.obtain();
            Corporation oldCorp = Corporation.obtain(corpId, corpName);
            setCorporation(uid, newCorp);
            notifyCorporationChanged(uid, oldCorp, newCorp, false);
        } else {
            LoginLog.e("CorpPlugin::onUnbindCorp => bind corp, uid is not current uid");
        }
    }

    /**
     * Preferences are written even when the uid is not the current one; only the AccountManager
     * cid update is skipped in that case.
     */
    private void setCorporation(long uid, Corporation corporation) {
        LoginLog.i("CorpPlugin::setCorporation => uid: " + uid + " cid: " + corporation.getCorpId());
        if (uid == AccountManager.getInstance().getUid()) {
            AccountManager.getInstance().setCid(corporation.getCorpId());
        } else {
            LoginLog.e("CorpPlugin::setCorporation => current SDK uid and uid is not equal.");
        }
        final SharedPreferences.Editor editor = ElephantSharedPreference.getInstance().edit();
        editor.putInt(CORP_ID_KEY + "_" + uid, corporation.getCorpId());
        editor.putString(CORP_NAME_KEY + "_" + uid, corporation.getCorpName());
        ElephantSharedPreference.apply(editor);
    }

    private Corporation getCorporation(long uid) {
        // Falls back to id 0 and an empty name when nothing is stored.
        int corpId = ElephantSharedPreference.getInstance().getInt(CORP_ID_KEY + "_" + uid, 0);
        String corpName = ElephantSharedPreference.getInstance().getString(CORP_NAME_KEY + "_" + uid, "");
        return Corporation.obtain(corpId, corpName);
    }
}
