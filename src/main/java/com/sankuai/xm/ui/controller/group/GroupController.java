/*
 * Keeps group members and announcements for the UI and fans group events out to registered
 * listeners. Reads try the personal database's proxies first and fall back to an authenticated
 * HTTP post. A successful fetch replaces the stored copy, answers the caller's callback, then
 * tells the change listeners, in that order. Group notices reach status listeners through
 * onReceived, and VCardController calls notifyGVChange after storing a group card.
 */
package com.sankuai.xm.ui.controller.group;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.ui.HttpConst;
import com.sankuai.xm.ui.controller.db.PersonalDBProxy;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.ui.controller.group.bean.GroupMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组控制器，统一处理群成员，群公告等变更。
 * Members and announcements are read from the personal database and fetched from the server when
 * asked to update or when nothing is stored yet.
 */
public class GroupController implements IMClient.ReceiveNoticeListener {

    private static final GroupController sInstance = new GroupController();

    /**
     * Copy-on-write lists: each loop walks a snapshot, so a listener may register or unregister,
     * even itself, while a notification is running.
     */
    private final List<OnGroupAnnouncementChangeListener> mGAListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupMemberChangeListener> mGMListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupStatusChangeListener> mGSListeners = new CopyOnWriteArrayList<>();
    private final List<OnGroupVCardChangeListener> mGVListeners = new CopyOnWriteArrayList<>();

    public static GroupController getInstance() {
        return sInstance;
    }

    private GroupController() {
    }

    /**
     * 获取群成员列表。update为false时先读本地，本地没有再从服务端拉取
     */
    public void getGroupMemberList(final SessionId sessionId, boolean update, final Callback<List<GroupMember>> callback) {
        final long gid = sessionId.getChatId();
        final GMemberDBProxy dbProxy = PersonalDBProxy.getInstance().getGroupMemberDBProxy();
        // Without a member proxy there is nothing to read locally, so the list is fetched at once.
        if (update || dbProxy == null) {
            queryGroupMembers(gid, callback);
            return;
        }
        // An empty stored list counts as nothing stored, as does a failed read. Both fall back to
        // the server, so a group with no stored members is refetched on every call.
        dbProxy.getList(gid, new Callback<List<GroupMember>>() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                if (members == null || members.isEmpty()) {
                    queryGroupMembers(gid, callback);
                } else if (callback != null) {
                    callback.onSuccess(members);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                queryGroupMembers(gid, callback);
            }
        });
    }

    /**
     * Posts one authenticated request for gid's members. On success, the parsed list replaces the
     * stored one before the caller and then the member listeners are told.
     */
    private void queryGroupMembers(final long gid, final Callback<List<GroupMember>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        ElephantAuthRequest request = new ElephantAuthRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_GROUP_MEMBER_LIST), params,
                new HttpJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws Exception {
                        // {"data":{"members":[{"uid":1,"role":"owner"},...]}}
                        List<GroupMember> members = new ArrayList<>();
                        JSONObject data = result.optJSONObject("data");
                        // A missing data object or members array yields an empty list, not a
                        // failure.
                        JSONArray array = data == null ? null : data.optJSONArray("members");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws on a non-object entry. The exception leaves
                                // onSuccess before anything is stored or any callback runs.
                                JSONObject item = array.getJSONObject(i);
                                GroupMember member = new GroupMember();
                                member.setGid(gid);
                                // optLong gives 0 when uid is absent. Because setGid ran first,
                                // setUid completes the key: with gid 7 the key is "7_0", and after
                                // setUid(42) it becomes "7_42".
                                member.setUid(item.optLong("uid"));
                                // role stays null when the server omits it.
                                member.setRole(item.optString("role", null));
                                members.add(member);
                            }
                        }
                        GMemberDBProxy dbProxy = PersonalDBProxy.getInstance().getGroupMemberDBProxy();
                        if (dbProxy != null) {
                            // An empty answer clears the stored list; replaceList is used only for
                            // a non-empty one.
                            if (members.isEmpty()) {
                                dbProxy.deleteList(gid);
                            } else {
                                dbProxy.replaceList(gid, members);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(members);
                        }
                        // Listeners hear the new list after the caller does, even when the list is
                        // empty.
                        for (OnGroupMemberChangeListener listener : mGMListeners) {
                            listener.onGroupMemberChange(gid, members);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) throws Exception {
                        UILog.e("GroupController.queryGroupMembers, gid=" + gid + ", code=" + code + ", " + message);
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * 获取群公告。update为false时先读本地，本地没有再从服务端拉取
     */
    public void getGroupAnnouncement(SessionId sessionId, boolean update, final Callback<GroupAnnouncement> callback) {
        final long gid = sessionId.getChatId();
        GAnnouncementDBProxy dbProxy = PersonalDBProxy.getInstance().getGAnnouncementDBProxy();
        // With update false and a proxy, a stored announcement answers the callback before this
        // method returns, and no request is sent. dbProxy.get waits for the database thread, so
        // this runs on the caller's thread.
        if (!update && dbProxy != null) {
            GroupAnnouncement local = dbProxy.get(gid);
            if (local != null) {
                if (callback != null) {
                    callback.onSuccess(local);
                }
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        ElephantAuthRequest request = new ElephantAuthRequest(HttpConst.getUrl(HttpConst.TYPE_URL_GET_GROUP_ANNOUNCEMENT), params,
                new HttpJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws Exception {
                        // {"data":{"content":"...","cts":1500000000000}}
                        JSONObject data = result.optJSONObject("data");
                        GroupAnnouncement announcement = new GroupAnnouncement();
                        announcement.setGid(gid);
                        // Missing data leaves the content null and the stamp 0.
                        announcement.setContent(data == null ? null : data.optString("content", null));
                        announcement.setStamp(data == null ? 0 : data.optLong("cts"));
                        // A stored announcement keeps its read mark while its time is unchanged.
                        GAnnouncementDBProxy dbProxy = PersonalDBProxy.getInstance().getGAnnouncementDBProxy();
                        if (dbProxy != null) {
                            GroupAnnouncement old = dbProxy.get(gid);
                            // Example: stored stamp 100 and read, fetched stamp 100, so it stays
                            // read. If the fetched stamp is 200, it becomes unread, so a changed
                            // announcement shows as new again.
                            announcement.setRead(old != null && old.isRead() && old.getStamp() == announcement.getStamp());
                            // null writes every column, including the read mark just computed.
                            dbProxy.addOrUpdate(announcement, null);
                        }
                        if (callback != null) {
                            callback.onSuccess(announcement);
                        }
                        // Listeners are told after the caller, even when the content is null.
                        notifyGAChange(gid, announcement);
                    }

                    @Override
                    public void onFailure(int code, String message) throws Exception {
                        UILog.e("GroupController.getGroupAnnouncement, gid=" + gid + ", code=" + code + ", " + message);
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
        HttpScheduler.getInstance().post(request, 0);
    }

    /**
     * 标记群公告已读
     */
    public void updateGroupAnnouncementRead(SessionId sessionId) {
        long gid = sessionId.getChatId();
        GAnnouncementDBProxy dbProxy = PersonalDBProxy.getInstance().getGAnnouncementDBProxy();
        GroupAnnouncement announcement = dbProxy == null ? null : dbProxy.get(gid);
        // Nothing is done without a stored, unread announcement, so repeated calls notify
        // listeners once per unread announcement.
        if (announcement == null || announcement.isRead()) {
            return;
        }
        announcement.setRead(true);
        // Only is_read is written; the stored content and stamp keep their values.
        dbProxy.addOrUpdate(announcement, new String[]{"is_read"});
        // Listeners receive the same object that was just marked read.
        notifyGAChange(gid, announcement);
    }

    private void notifyGAChange(long gid, GroupAnnouncement announcement) {
        for (OnGroupAnnouncementChangeListener listener : mGAListeners) {
            listener.onGroupAnnouncementChange(gid, announcement);
        }
    }

    /**
     * 群vcard变更时由VCardController调用
     */
    public void notifyGVChange(long gid) {
        for (OnGroupVCardChangeListener listener : mGVListeners) {
            listener.onGVCardChange(gid);
        }
    }

    /**
     * 群通知：群聊(category 2)的通知说明该群发生了变化，收件方uid即群id
     */
    @Override
    public void onReceived(List<IMNotice> notices) {
        if (notices == null) {
            return;
        }
        for (IMNotice notice : notices) {
            // Null entries and notices of other categories are skipped. Each group notice calls
            // every status listener once, so two notices for one group notify twice.
            if (notice != null && notice.getCategory() == IMConstant.Message.CATEGORY_GROUP) {
                for (OnGroupStatusChangeListener listener : mGSListeners) {
                    listener.onGroupStatusChange(notice.getToUid());
                }
            }
        }
    }

    /**
     * Null and already registered listeners are ignored, checked with equals, so a listener is
     * called at most once per event. The same holds in the other three register methods.
     */
    public void registerGAChangeListener(OnGroupAnnouncementChangeListener listener) {
        if (listener != null && !mGAListeners.contains(listener)) {
            mGAListeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not registered, or null, leaves the list unchanged.
     */
    public void unregisterGAChangeListener(OnGroupAnnouncementChangeListener listener) {
        mGAListeners.remove(listener);
    }

    public void registerGMChangeListener(OnGroupMemberChangeListener listener) {
        if (listener != null && !mGMListeners.contains(listener)) {
            mGMListeners.add(listener);
        }
    }

    public void unregisterGMChangeListener(OnGroupMemberChangeListener listener) {
        mGMListeners.remove(listener);
    }

    public void registerGSChangeListener(OnGroupStatusChangeListener listener) {
        if (listener != null && !mGSListeners.contains(listener)) {
            mGSListeners.add(listener);
        }
    }

    public void unregisterGSChangeListener(OnGroupStatusChangeListener listener) {
        mGSListeners.remove(listener);
    }

    public void registerGVChangeListener(OnGroupVCardChangeListener listener) {
        if (listener != null && !mGVListeners.contains(listener)) {
            mGVListeners.add(listener);
        }
    }

    public void unregisterGVChangeListener(OnGroupVCardChangeListener listener) {
        mGVListeners.remove(listener);
    }
}
