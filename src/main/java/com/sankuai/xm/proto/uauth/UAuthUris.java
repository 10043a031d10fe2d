package com.sankuai.xm.proto.uauth;

/**
 * Each response uri is its request uri plus one, e.g. 6488065 and 6488066; every value must stay
 * distinct from the others.
 */
public class UAuthUris {
    // 报文uri
    public final static int URI_UAUTH_USER_PASS_REQ  = 6488065;  //XMPP_UAuth 密码认证请求
    public final static int URI_UAUTH_USER_PASS_RES  = 6488066;  //XMPP_UAuth 密码认证响应

    public final static int URI_UAUTH_XSID_REQ       = 6488067;  //XMPP_UAuth xsid认证请求
    public final static int URI_UAUTH_XSID_RES       = 6488068;  //XMPP_UAuth xsid认证响应

    public final static int URI_UAUTH_LOGOUT_REQ     = 6488069;  //XMPP_UAuth 退出请求
    public final static int URI_UAUTH_LOGOUT_RES     = 6488070;  //XMPP_UAuth 退出响应
    public final static int URI_UAUTH_CLEAR_TOKEN_REQ= 6488071;  //XMPP_UAuth 删除token请求

    /**
     * Visitor request and response, used by PUAuthVisitorRes.
     */
    public final static int URI_UAUTH_VISITOR_REQ     = 6488072;
    public final static int URI_UAUTH_VISITOR_RES     = 6488073;
}
