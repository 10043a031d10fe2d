/*
 * Serves cached cards for users, groups, public accounts and service agents, and otherwise fetches
 * them over HTTP. queryUIInfo answers from VCardDBProxy when it can. Otherwise it parks the
 * callback under its key, and only the first caller for that key posts a request. That request's
 * VCardCallback stores each returned card, hands it to every parked callback for its id and, for
 * groups, tells GroupController; ids left out, and all ids of a failed request, are failed
 * instead.
 */
package com.sankuai.xm.ui.controller.vcard;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.ui.HttpConst;
import com.sankuai.xm.ui.IMKit;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.controller.db.CommonDBProxy;
import com.sankuai.xm.ui.controller.group.GroupController;
import com.sankuai.xm.ui.controller.vcard.db.VCardDBProxy;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名片控制器：先查本地缓存，没有时向服务端请求。
 * Requests of one type made within 500 ms are merged into one call, so callbacks are kept here by
 * "infoId-type" and answered from whichever response carries that id.
 */
public class VCardController {

    private static final VCardController sInstance = new VCardController();

    /**
     * A key's presence means a request for it is in flight. The map is read and changed only
     * inside synchronized (mPendingCallbacks), so the check-and-insert in queryUIInfo and the
     * removal in takeCallbacks cannot interleave.
     */
    private final ConcurrentHashMap<String, List<Callback<UIInfo>>> mPendingCallbacks = new ConcurrentHashMap<>();

    public static VCardController getInstance() {
        return sInstance;
    }

    private VCardController() {
    }

    /**
     * 查询名片，type为UIInfo.TYPE_*
     */
    public void queryUIInfo(short appType, long infoId, short type, Callback<UIInfo> callback) {
        VCardDBProxy dbProxy = CommonDBProxy.getInstance().getVCardDBProxy();
        // A cache hit answers synchronously and sends no request.
        UIInfo local = dbProxy == null ? null : dbProxy.get(infoId, type);
        if (local != null) {
            if (callback != null) {
                callback.onSuccess(local);
            }
            return;
        }

        // Example: infoId 42 gives "42-" followed by the type's number, so a user and a group that
        // both have id 42 wait under separate keys.
        String key = infoId + "-" + type;
        synchronized (mPendingCallbacks) {
            List<Callback<UIInfo>> callbacks = mPendingCallbacks.get(key);
            // A later caller for the same key only joins the list. A null callback still creates
            // the key, so the request is sent even when nobody waits for it.
            boolean inFlight = callbacks != null;
            if (!inFlight) {
                callbacks = new ArrayList<>();
                mPendingCallbacks.put(key, callbacks);
            }
            if (callback != null) {
                callbacks.add(callback);
            }
            if (inFlight) {
                return;
            }
        }

        HttpJsonRequest request;
        // Each type has its own request class; any type other than group, public account or agent
        // is fetched as a user card.
        switch (type) {
            case UIInfo.TYPE_IM_GROUP:
                request = new GInfoRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_GINFO), infoId);
                break;
            case UIInfo.TYPE_PUB:
                request = new PubInfoRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_PUBINFO), infoId);
                break;
            case UIInfo.TYPE_KF:
                request = new KFInfoRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_KFINFO), infoId);
                break;
            default:
                request = new UInfoRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_UINFO), infoId);
                break;
        }
        // The callback keeps the request so it can read back every id the request ended up
        // carrying, including merged ones.
        request.setCallBack(new VCardCallback(request, type));
        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * 查询消息发送者的名片，优先使用业务方设置的UIInfoProvider
     */
    public void queryUIInfoByMessage(IMMessage message, final Callback<UIInfo> callback) {
        // A provider set for the message's channel replaces both the cache and the server for
        // sender lookups.
        IMKit.UIInfoProvider provider = ListenerManager.getInstance().getUIInfoProvider(message.getChannel());
        if (provider != null) {
            provider.queryUserInfoByMessage(message, new IMClient.OperationCallback<UIInfo>() {
                @Override
                public void onResult(UIInfo result) {
                    if (callback == null) {
                        return;
                    }
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        // A null result from the provider becomes failure code -1.
                        callback.onFailure(-1, "no user info from provider");
                    }
                }
            });
            return;
        }
        // A public account's own messages carry its id as sender; everyone else is a user.
        short type = message.getCategory() == IMConstant.Message.CATEGORY_PUB && message.getFromUid() == message.getChatId()
                ? UIInfo.TYPE_PUB : UIInfo.TYPE_IM_PEER;
        // The sender's id is queried. A public account's message sent by someone other than the
        // account itself is therefore looked up as a user card.
        queryUIInfo(message.getChannel(), message.getFromUid(), type, callback);
    }

    /**
     * Removes and returns the waiters for one key, or null when none are left. Whichever answer
     * comes first takes them, and later lookups for that key find nothing.
     */
    private List<Callback<UIInfo>> takeCallbacks(long infoId, short type) {
        synchronized (mPendingCallbacks) {
            return mPendingCallbacks.remove(infoId + "-" + type);
        }
    }

    /**
     * The ids a request carried, its own and the merged ones.
     */
    private static List<Long> requestedIds(HttpJsonRequest request) {
        // Each request class exposes its ids through its own getter. Any other class is cast to
        // UInfoRequest, matching the default in queryUIInfo.
        List<Long> ids;
        if (request instanceof GInfoRequest) {
            ids = ((GInfoRequest) request).getGidParams();
        } else if (request instanceof PubInfoRequest) {
            ids = ((PubInfoRequest) request).getPubParams();
        } else if (request instanceof KFInfoRequest) {
            ids = ((KFInfoRequest) request).getBidParams();
        } else {
            ids = ((UInfoRequest) request).getUidParams();
        }
        // Copied while holding the list's monitor, so the removals made in onSuccess never touch
        // the request's own list.
        synchronized (ids) {
            return new ArrayList<>(ids);
        }
    }

    /**
     * Gives the JSON field that holds the id, matching the request class chosen for each type in
     * queryUIInfo.
     */
    private static String idKey(short type) {
        switch (type) {
            case UIInfo.TYPE_IM_GROUP:
                return "gid";
            case UIInfo.TYPE_PUB:
                return "pubId";
            case UIInfo.TYPE_KF:
                return "bid";
            default:
                return "uid";
        }
    }

    /**
     * Handles the answer to one request of one type. Waiters are taken out of the map before they
     * are called, so each waiter is answered at most once.
     */
    private class VCardCallback extends HttpJsonCallback {
        private final HttpJsonRequest mRequest;
        private final short mType;

        VCardCallback(HttpJsonRequest request, short type) {
            mRequest = request;
            mType = type;
        }

        /**
         * {"data":[{"uid":1,"name":"...","avatarUrl":"...",...}]}, the id under uid, gid, pubId or bid.
         */
        @Override
        public void onSuccess(JSONObject result) throws Exception {
            // Starts as every requested id; each returned card removes its id, and the ids left
            // over are failed after the loop.
            List<Long> missing = requestedIds(mRequest);
            JSONArray array = result.optJSONArray("data");
            // A missing data array acts like an empty one: every requested id is failed.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                UIInfo info = new UIInfo();
                info.type = mType;
                // optLong gives 0 when the id field is absent, so such a card is stored and
                // delivered under id 0.
                info.infoId = item.optLong(idKey(mType));
                info.name = item.optString("name", null);
                info.avatarUrl = item.optString("avatarUrl", null);
                info.bigAvatarUrl = item.optString("bigAvatarUrl", null);
                // When absent, userType, inGroup and status default to 1, other numbers default to
                // 0, and strings default to null.
                info.userType = (short) item.optInt("userType", 1);
                info.cid = item.optInt("cid");
                info.inGroup = (short) item.optInt("inGroup", 1);
                info.passport = item.optString("passport", null);
                info.mobile = item.optString("mobile", null);
                info.description = item.optString("description", null);
                info.status = (short) item.optInt("status", 1);
                info.menu_feature = item.optInt("menuFeature");

                VCardDBProxy dbProxy = CommonDBProxy.getInstance().getVCardDBProxy();
                if (dbProxy != null) {
                    // The card is stored before the callbacks run, so a caller that queries again
                    // from its callback hits the cache.
                    dbProxy.addOrUpdate(info);
                }
                // A long cannot narrow to remove's int index, so the argument is boxed to Long and
                // the id is removed by value.
                missing.remove(info.infoId);
                // Once the key is gone, a new query for this id starts a new request instead of
                // waiting on this one.
                List<Callback<UIInfo>> callbacks = takeCallbacks(info.infoId, mType);
                if (callbacks != null) {
                    for (Callback<UIInfo> callback : callbacks) {
                        callback.onSuccess(info);
                    }
                }
                // Group cards also reach GroupController's vcard listeners, after the waiters.
                if (mType == UIInfo.TYPE_IM_GROUP) {
                    GroupController.getInstance().notifyGVChange(info.infoId);
                }
            }
            // Ids the server left out fail with -1, so their keys are cleared and their waiters
            // are answered.
            for (Long id : missing) {
                fail(id, -1, "no vcard in response");
            }
        }

        @Override
        public void onFailure(int code, String message) throws Exception {
            UILog.e("VCardController.queryUIInfo, type=" + mType + ", code=" + code + ", " + message);
            // A failed request fails every id it carried, each with the server's code and message.
            for (Long id : requestedIds(mRequest)) {
                fail(id, code, message);
            }
        }

        private void fail(long id, int code, String message) {
            List<Callback<UIInfo>> callbacks = takeCallbacks(id, mType);
            if (callbacks != null) {
                for (Callback<UIInfo> callback : callbacks) {
                    callback.onFailure(code, message);
                }
            }
        }
    }
}
