/*
 * Maps integer request-type codes to server path strings and builds full request addresses from
 * them. Callers pass one of the TYPE_URL_* codes to getUrl, which looks the code up in URLMap and
 * prefixes the HTTP host read from SettingFactory at call time. The codes and paths are
 * independent constants; only URLMap ties a code to a path, so a code resolves through getUrl only
 * when it has a put entry there. The one mutable piece of shared state is URL_HOST, which each
 * getUrl call overwrites before using it.
 */
package com.sankuai.xm.im.http;

import com.sankuai.xm.login.setting.SettingFactory;

import java.util.HashMap;

/**
 * 历史消息地址
 */
public class HttpConst {

    /**
     * Type codes are keys into URLMap, not array indexes, so gaps between values are harmless.
     * Each value must stay unique across the whole class, because a second put with the same key
     * in the map initializer silently replaces the earlier path.
     */
    public static final int TYPE_URL_GET_MSG_CHAT_LIST = 1;
    public static final int TYPE_URL_GET_PUB_MSG_CHAT_LIST = 2;
    public static final int TYPE_URL_DEL_CHAT = 3;
    public static final int TYPE_URL_DEL_PUB_CHAT = 4;
    public static final int TYPE_URL_DEL_CHAT_SYNC = 5;
    public static final int TYPE_URL_DEL_CHAT_ALL_IM = 6;
    public static final int TYPE_URL_DEL_CHAT_ALL_PUB = 7;
    public static final int TYPE_URL_DEL_CHAT_ALL_BY_CHANNEL_IM = 8;
    public static final int TYPE_URL_DEL_CHAT_ALL_BY_CHANNEL_PUB = 9;

    public static final int TYPE_URL_GET_MSG_KEFU_C_CHAT_LIST = 10;

    public static final int TYPE_URL_GET_OFFLINE_MSG = 11;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_TIME = 12;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_ID = 13;
    public static final int TYPE_URL_GET_OFFLINE_GRP_MSG = 14;
    public static final int TYPE_URL_GET_SYNC_GRP_MSG = 15;
    public static final int TYPE_URL_REMOVE_MESSAGE = 16;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_MIDS = 17;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_SINGLE_MID = 18;
    public static final int TYPE_URL_GET_HISTORY_MSG_BY_TIME_RANGE = 19;

    public static final int TYPE_URL_PULL_CONTEXT_MSGS_BY_MSG_ID = 20;
    public static final int TYPE_URL_QUERY_MEDIA_MSG = 21;

    public static final int TYPE_URL_GRP_JOIN_JTS_GET = 22;

    /**
     * Numbering in this block is not in declaration order: 67 is declared right after 61, 64 to 66
     * follow it, and 70 to 72 appear before 68 and 69. Check every declared value, not just the
     * last one written, before choosing a new code.
     */
    public static final int TYPE_URL_GET_OFFLINE_PUB_MSG = 51;
    public static final int TYPE_URL_GET_HISTORY_PUB_MSG_BY_TIME = 52;
    public static final int TYPE_URL_GET_BC_MSG_BY_TIME = 53;
    public static final int TYPE_URL_GET_SINGLE_BC_MSG = 54;
    public static final int TYPE_URL_GET_KF_HISTORY_MSG_BY_TIME = 55;
    public static final int TYPE_URL_GET_HISTORY_PUB_MSG_BY_MSG_ID = 56;
    public static final int TYPE_URL_GET_KF_HISTORY_MSG_BY_MSG_ID = 57;
    public static final int TYPE_URL_GET_BC_MSG_BY_MSG_ID = 58;
    public static final int TYPE_URL_GET_KF_B_MSG_BY_ID = 59;
    public static final int TYPE_URL_GET_KF_B_MSG_BY_RANGE = 60;
    public static final int TYPE_URL_GET_KF_C_V1_MSG_BY_ID = 61;

    public static final int TYPE_URL_GET_KF_C_V1_MSG_BY_ID_CHANNEL = 67;


    public static final int TYPE_URL_GET_OFFLINE_KF_MSG = 64;
    public static final int TYPE_URL_GET_KF_B_SERVING_CHAT_LIST = 65;
    public static final int TYPE_URL_GET_KF_B_DONE_CHAT_LIST = 66;

    public static final int TYPE_URL_GET_IM_MSG_SEND_RES = 70;
    public static final int TYPE_URL_GET_PUB_MSG_SEND_RES = 71;
    public static final int TYPE_URL_GET_KF_MSG_SEND_RES = 72;

    public static final int TYPE_URL_GET_LAST_IM_NORMAL_MESSAGE = 68;
    public static final int TYPE_URL_GET_LAST_PUB_NORMAL_MESSAGE = 69;

    /**
     * Codes 200 to 202 and 301 to 302 sit in ranges apart from the message codes but share the
     * same map, so they must not collide with any value above.
     */
    public static final int TYPE_URL_OFFLINE_SYNC_READ = 200;
    public static final int TYPE_URL_OFFLINE_PUB_SYNC_READ = 201;
    public static final int TYPE_URL_OFFLINE_KF_SYNC_READ = 202;

    public static final int TYPE_URL_RECEIPT_INFO = 301;
    public static final int TYPE_URL_RECEIPT_COUNT = 302;

    /**
     * Every path is relative and begins with a slash, because getUrl joins it directly to the host
     * with no separator of its own. A new path written without the leading slash would fuse with
     * the host name.
     */
    public static final String URL_GET_MSG_CHAT_LIST = "/msg/api/chat/v3/chatlist";
    public static final String URL_GET_MSG_PUB_CHAT_LIST = "/pubread/v1/user/chat/getPubList/byAppId/limit";
    public static final String URL_DEL_CHAT = "/msg/api/chat/v1/remove/chatlist";
    public static final String URL_DEL_PUB_CHAT = "/pubread/v1/user/chat/remove";
    public static final String URL_DEL_CHAT_SYNC = "/fusion/message/v1/chat/delete/channel";
    public static final String URL_DEL_CHAT_ALL_IM = "/msg/api/chat/v1/delete/chatlist/all";
    /**
     * This is the same string as URL_DEL_CHAT_ALL_IM, so types 6 and 7 resolve to one address.
     * Editing either constant does not change the other.
     */
    public static final String URL_DEL_CHAT_ALL_PUB = "/msg/api/chat/v1/delete/chatlist/all";

    public static final String URL_DEL_CHAT_ALL_BY_CHANNEL_IM = "/msg/api/chat/v3/chatlist/channel/deleteall";
    public static final String URL_GET_MSG_KEFU_C_CHAT_LIST = "/kefu/api/info/v1/getChatlist/byAppId";

    public static final String URL_GET_OFFLINE_MSG = "/msg/api/chat/v1/offline/1v1";
    public static final String URL_GET_HISTORY_MSG_BY_TIME = "/msg/api/chat/v3/history/channel/bytime";
    public static final String URL_GET_HISTORY_MSG_BY_ID = "/msg/api/chat/v3/history/channel/byid";
    public static final String URL_GET_OFFLINE_GRP_MSG = "/msg/api/chat/v1/offline/group";
    public static final String URL_GET_SYNC_GRP_MSG = "/msg/api/chat/v1/sync/group";
    public static final String URL_REMOVE_MESSAGE = "/msg/api/chat/v1/remove/message";
    public static final String URL_GET_HISTORY_MSG_BY_MIDS = "/msg/api/chat/v3/history/channel/initial";
    public static final String URL_GET_HISTORY_MSG_BY_SINGLE_MID = "/msg/api/chat/v1/message/single";
    public static final String URL_GET_HISTORY_MSG_BY_TIME_RANGE = "/msg/api/chat/v3/history/channel/byrange";

    /**
     * This path and the media and join-time paths below lie outside the /msg tree, yet getUrl
     * still prefixes them with the same single host.
     */
    public static final String URL_URL_PULL_CONTEXT_MSGS_BY_MSG_ID = "/search/api/v4/msg/dialog";
    //查询多媒体消息
    public static final String URL_QUERY_MEDIA_MSG = "/fusion/file-msg/v1/files/msg.json";

    public static final String URL_GRP_JOIN_JTS_GET = "/ginfo/api/v1/occupant/jointime";

    public static final String URL_GET_OFFLINE_PUB_MSG = "/msg/api/pub/v1/offline/chat";
    public static final String URL_GET_HISTORY_PUB_MSG_BY_TIME = "/msg/api/pub/v3/history/chat/channel/bytime";
    public static final String URL_GET_BC_MSG_BY_TIME = "/msg/api/pub/v3/history/broadcast/channel/byTime";
    public static final String URL_GET_SINGLE_BC_MSG = "/msg/api/pub/v1/single";
    public static final String URL_GET_KF_HISTORY_MSG_BY_TIME = "/msg/api/pub/v3/history/chat/kf/channel/bytime";
    public static final String URL_GET_HISTORY_PUB_MSG_BY_MSG_ID = "/msg/api/pub/v3/history/chat/channel/byid";
    public static final String URL_GET_KF_HISTORY_MSG_BY_MSG_ID = "/msg/api/pub/v3/history/chat/kf/channel/byid";
    public static final String URL_GET_BC_MSG_BY_MSG_ID = "/msg/api/pub/v3/history/broadcast/channel/byid";

    public static final String URL_GET_KF_B_MSG_BY_ID = "/msg/api/kefu/v1/history/chat/kf/mergebyuid/channel";
    public static final String URL_GET_KF_B_MSG_BY_RANGE = "/msg/api/kefu/v1/history/chat/kf/byrange/channel";
    public static final String URL_GET_KF_C_V1_MSG_BY_ID = "/msg/api/kefu/v1/history/chat/byid";
    public static final String URL_GET_KF_C_V1_MSG_BY_ID_CHANNEL = "/msg/api/kefu/v1/history/chat/byid/channel";

    public static final String URL_GET_OFFLINE_KF_MSG = "/msg/api/kefu/v1/offline/chat";
    public static final String URL_GET_LAST_IM_NORMAL_MESSAGE = "/msg/api/chat/v3/message/previous";
    public static final String URL_GET_LAST_PUB_NORMAL_MESSAGE = "/msg/api/pub/v3/message/previous";
    public static final String URL_GET_KF_B_SERVING_CHAT_LIST = "/kefu/api/chatlist/v1/serving";
    public static final String URL_GET_KF_B_DONE_CHAT_LIST = "/kefu/api/chatlist/v1/done";

    public static final String URL_OFFLINE_SYNC_READ = "/read/api/v2/list";
    public static final String URL_OFFLINE_PUB_SYNC_READ = "/pubread/v3/user/chat/getUnread/byAppId";
    public static final String URL_OFFLINE_KF_SYNC_READ = "/kefu/api/info/v1/getReadTime/byAppId";

    public static final String URL_RECEIPT_INFO = "/receipt/api/v1/list";
    public static final String URL_RECEIPT_COUNT = "/receipt/api/v1/count";

    public static final String URL_GET_IM_MSG_SEND_RES = "/msg/api/chat/v3/message/exist";
    public static final String URL_GET_PUB_MSG_SEND_RES = "/msg/api/pub/v3/message/exist";
    public static final String URL_GET_KF_MSG_SEND_RES = "/msg/api/kefu/v1/message/exist";

    /**
     * getUrl reassigns this from SettingFactory before each read. The returned address therefore
     * always uses the host setting current at the time of the call, not whatever value the field
     * held earlier.
     */
    private static String URL_HOST = "https://api.host.example";

    /**
     * Built once when the class loads, through an anonymous HashMap subclass whose instance
     * initializer runs the puts. Keys are boxed Integer codes, so getUrl's int argument is
     * autoboxed for the lookup. Registering a new endpoint needs a type constant, a path constant
     * and a put here; a code with no put cannot be resolved.
     */
    private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {
        {
            put(TYPE_URL_GET_MSG_CHAT_LIST, URL_GET_MSG_CHAT_LIST);
            put(TYPE_URL_GET_PUB_MSG_CHAT_LIST, URL_GET_MSG_PUB_CHAT_LIST);
            put(TYPE_URL_DEL_CHAT, URL_DEL_CHAT);
            put(TYPE_URL_DEL_PUB_CHAT, URL_DEL_PUB_CHAT);
            put(TYPE_URL_DEL_CHAT_SYNC, URL_DEL_CHAT_SYNC);
            put(TYPE_URL_DEL_CHAT_ALL_IM, URL_DEL_CHAT_ALL_IM);
            put(TYPE_URL_DEL_CHAT_ALL_PUB, URL_DEL_CHAT_ALL_PUB);
            put(TYPE_URL_DEL_CHAT_ALL_BY_CHANNEL_IM, URL_DEL_CHAT_ALL_BY_CHANNEL_IM);
            put(TYPE_URL_GET_MSG_KEFU_C_CHAT_LIST, URL_GET_MSG_KEFU_C_CHAT_LIST);

            // Entries need not follow the constant order; for example, 20 is put before 19 below.
            // This has no effect, because HashMap lookup does not depend on insertion order.
            put(TYPE_URL_GET_OFFLINE_MSG, URL_GET_OFFLINE_MSG);
            put(TYPE_URL_GET_HISTORY_MSG_BY_TIME, URL_GET_HISTORY_MSG_BY_TIME);
            put(TYPE_URL_GET_HISTORY_MSG_BY_ID, URL_GET_HISTORY_MSG_BY_ID);
            put(TYPE_URL_GET_OFFLINE_GRP_MSG, URL_GET_OFFLINE_GRP_MSG);
            put(TYPE_URL_GET_SYNC_GRP_MSG, URL_GET_SYNC_GRP_MSG);
            put(TYPE_URL_REMOVE_MESSAGE, URL_REMOVE_MESSAGE);

            put(TYPE_URL_GET_HISTORY_MSG_BY_MIDS, URL_GET_HISTORY_MSG_BY_MIDS);
            put(TYPE_URL_GET_HISTORY_MSG_BY_SINGLE_MID, URL_GET_HISTORY_MSG_BY_SINGLE_MID);
            put(TYPE_URL_PULL_CONTEXT_MSGS_BY_MSG_ID, URL_URL_PULL_CONTEXT_MSGS_BY_MSG_ID);
            put(TYPE_URL_GET_HISTORY_MSG_BY_TIME_RANGE, URL_GET_HISTORY_MSG_BY_TIME_RANGE);
            put(TYPE_URL_QUERY_MEDIA_MSG, URL_QUERY_MEDIA_MSG);
            put(TYPE_URL_GRP_JOIN_JTS_GET, URL_GRP_JOIN_JTS_GET);
            put(TYPE_URL_GET_OFFLINE_PUB_MSG, URL_GET_OFFLINE_PUB_MSG);
            put(TYPE_URL_GET_HISTORY_PUB_MSG_BY_TIME, URL_GET_HISTORY_PUB_MSG_BY_TIME);
            put(TYPE_URL_GET_BC_MSG_BY_TIME, URL_GET_BC_MSG_BY_TIME);
            put(TYPE_URL_GET_SINGLE_BC_MSG, URL_GET_SINGLE_BC_MSG);
            put(TYPE_URL_GET_KF_HISTORY_MSG_BY_TIME, URL_GET_KF_HISTORY_MSG_BY_TIME);
            put(TYPE_URL_GET_HISTORY_PUB_MSG_BY_MSG_ID, URL_GET_HISTORY_PUB_MSG_BY_MSG_ID);
            put(TYPE_URL_GET_KF_HISTORY_MSG_BY_MSG_ID, URL_GET_KF_HISTORY_MSG_BY_MSG_ID);
            put(TYPE_URL_GET_BC_MSG_BY_MSG_ID, URL_GET_BC_MSG_BY_MSG_ID);
            put(TYPE_URL_GET_KF_B_MSG_BY_ID, URL_GET_KF_B_MSG_BY_ID);
            put(TYPE_URL_GET_KF_B_MSG_BY_RANGE, URL_GET_KF_B_MSG_BY_RANGE);
            put(TYPE_URL_GET_KF_C_V1_MSG_BY_ID, URL_GET_KF_C_V1_MSG_BY_ID);
            put(TYPE_URL_GET_KF_C_V1_MSG_BY_ID_CHANNEL, URL_GET_KF_C_V1_MSG_BY_ID_CHANNEL);
            put(TYPE_URL_GET_OFFLINE_KF_MSG, URL_GET_OFFLINE_KF_MSG);
            put(TYPE_URL_GET_IM_MSG_SEND_RES, URL_GET_IM_MSG_SEND_RES);
            put(TYPE_URL_GET_PUB_MSG_SEND_RES, URL_GET_PUB_MSG_SEND_RES);
            put(TYPE_URL_GET_KF_MSG_SEND_RES, URL_GET_KF_MSG_SEND_RES);

            // Read-sync and receipt entries are stored alongside the message entries and are
            // resolved by getUrl in exactly the same way.
            put(TYPE_URL_OFFLINE_SYNC_READ, URL_OFFLINE_SYNC_READ);
            put(TYPE_URL_OFFLINE_PUB_SYNC_READ, URL_OFFLINE_PUB_SYNC_READ);
            put(TYPE_URL_OFFLINE_KF_SYNC_READ, URL_OFFLINE_KF_SYNC_READ);
            put(TYPE_URL_RECEIPT_INFO, URL_RECEIPT_INFO);

            put(TYPE_URL_RECEIPT_COUNT, URL_RECEIPT_COUNT);
            put(TYPE_URL_GET_KF_B_SERVING_CHAT_LIST, URL_GET_KF_B_SERVING_CHAT_LIST);
            put(TYPE_URL_GET_KF_B_DONE_CHAT_LIST, URL_GET_KF_B_DONE_CHAT_LIST);
            put(TYPE_URL_GET_LAST_IM_NORMAL_MESSAGE, URL_GET_LAST_IM_NORMAL_MESSAGE);
            put(TYPE_URL_GET_LAST_PUB_NORMAL_MESSAGE, URL_GET_LAST_PUB_NORMAL_MESSAGE);

        }
    };


    /**
     * Builds the full address as the host followed by the mapped path. For example,
     * TYPE_URL_RECEIPT_COUNT (302) with host H looks up /receipt/api/v1/count and returns
     * H/receipt/api/v1/count. For a type with no entry, HashMap.get returns null and string
     * concatenation renders it as the text null, giving Hnull rather than throwing. Callers
     * therefore get no exception for an unknown code and must pass only codes registered in
     * URLMap.
     */
    public static String getUrl(int type) {
        // The host is fetched again on every call, so a changed host setting takes effect on the
        // next request without rebuilding URLMap. The field is written before the return statement
        // reads it, so the concatenation below always uses the host fetched in this call.
        URL_HOST = SettingFactory.getInstance().getHttpHost(false);
        // Plain string concatenation adds no separator and no encoding, so the host must be a
        // usable prefix with no trailing slash for the result to contain exactly one slash between
        // host and path.
        return URL_HOST + URLMap.get(type);
    }
}
