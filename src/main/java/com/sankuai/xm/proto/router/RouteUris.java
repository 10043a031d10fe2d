/*
 * Integer uri constants for the router service's user-list sync, login and logout packets.
 */
package com.sankuai.xm.proto.router;

public class RouteUris {
    public static final int URI_ROUTE_SYNC_ULIST = 0x40003;

    public static final int URI_ROUTE_USER_LOGIN = 0x40005;

    /**
     * 路由服务的登出
     */
    public static final int URI_ROUTE_USER_LOGOUT = 0x40006;
}
