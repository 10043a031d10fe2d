/*
 * Maps integer request-type codes to relative API paths and builds full request URLs by putting
 * the host from the settings singleton in front. Callers pass one of the TYPE_URL_* codes to
 * getUrl. The static map is filled once when the class loads and is only read after that.
 */
package com.sankuai.xm.ui;

import com.sankuai.xm.login.setting.SettingFactory;

import java.util.HashMap;

public class HttpConst {
    public static final int TYPE_URL_GET_PUB_MENU = 1;            // 获取公共账号菜单
    public static final int TYPE_URL_CLICK_PUB_MENU = 2;          // 点击公共账号菜单
    public static final int TYPE_URL_GET_UINFO = 3;               // 获取单聊用户信息
    public static final int TYPE_URL_GET_PUBINFO = 4;             // 获取公共账号信息
    public static final int TYPE_URL_GET_KFINFO = 5;              // 获取客服信息
    public static final int TYPE_URL_GET_GINFO = 6;               // 获取群信息

    /**
     * The codes jump from 6 to 21, which is fine because map lookups only check key equality.
     */
    public static final int TYPE_URL_GET_GROUP_MEMBER_LIST = 21;  // 获取群成员列表
    public static final int TYPE_URL_GET_GROUP_ANNOUNCEMENT = 22;  // 获取群公告
    public static final String URL_GET_PUB_MENU = "/pubinfo/menu/get";
    public static final String URL_CLICK_PUB_MENU = "/pubinfo/menu/click";
    public static final String URL_GET_UINFO = "/uinfo/api/v1/user/get";
    public static final String URL_GET_PUBINFO = "/pubinfo/info/v1/get/simple";
    public static final String URL_GET_KFINFO = "/kefu/api/info/v1/getBizVCard";
    public static final String URL_GET_GINFO = "/ginfo/api/v1/get";

    public static final String URL_GET_GROUP_MEMBER_LIST = "/ginfo/api/v2/occupant/members";
    public static final String URL_GET_GROUP_ANNOUNCEMENT = "/mtinfo/api/v1/groupAnnouncement/getIndex";

    /**
     * An anonymous HashMap subclass whose instance initializer adds each code-to-path pair.
     */
    private static final HashMap<Integer, String> URLMap = new HashMap<Integer, String>() {
        {
            put(TYPE_URL_GET_PUB_MENU, URL_GET_PUB_MENU);
            put(TYPE_URL_CLICK_PUB_MENU, URL_CLICK_PUB_MENU);
            put(TYPE_URL_GET_UINFO, URL_GET_UINFO);
            put(TYPE_URL_GET_PUBINFO, URL_GET_PUBINFO);
            put(TYPE_URL_GET_KFINFO, URL_GET_KFINFO);
            put(TYPE_URL_GET_GINFO, URL_GET_GINFO);
            put(TYPE_URL_GET_GROUP_MEMBER_LIST, URL_GET_GROUP_MEMBER_LIST);
            put(TYPE_URL_GET_GROUP_ANNOUNCEMENT, URL_GET_GROUP_ANNOUNCEMENT);
        }
    };

    public static String getUrl(int type) {
        // The host is read on every call, so a change in settings applies to the next URL built.
        String URL_HOST = SettingFactory.getInstance().getHttpHost(false);
        // If the type has no entry, the map returns null and concatenation appends the text
        // "null", so getUrl(7) gives the host followed by "null".
        return URL_HOST + URLMap.get(type);
    }
}
