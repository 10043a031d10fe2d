/*
 * Constants that pair each timeout id with its delay. The id names the kind of timeout, and the
 * matching _INTERVAL constant holds its length, written as seconds times 1000.
 */
package com.sankuai.xm.login.manager.channel;

public class TimeoutConst{
    //连接超时
    public static final int TIMEOUT_CONNECT = 1 ;
    public static final int TIMEOUT_CONNECT_INTERVAL = 10 * 1000 ;

    //通道交换超时
    public static final int TIMEOUT_EXCHANGE = 2;
    public static final int TIMEOUT_EXCHANGE_INTERVAL = 10 * 1000 ;

    //登录超时
    public static final int TIMEOUT_LOGIN = 3;
    public static final int TIMEOUT_LOGIN_INTERVAL = 8 * 1000 ;

    //注销超时
    public static final int TIMEOUT_LOGOFF = 4 ;
    public static final int TIMEOUT_LOGOFF_INTERVAL = 3* 1000 ;

    //心跳超时
    public static final int TIMEOUT_PING = 5 ;
    public static final int TIMEOUT_PING_INTERVAL = 5 * 1000 ;

    //快速发送三个ping
    public static final int TIMEOUT_QUICK_FIRST_PING = 7;
    public static final int TIMEOUT_QUICK_FIRST_PING_INTERVAL = 5 * 1000 ;
    public static final int TIMEOUT_QUICK_SECOND_PING = 8;
    public static final int TIMEOUT_QUICK_SECOND_PING_INTERVAL = 4 * 1000 ;
    public static final int TIMEOUT_QUICK_THIRD_PING = 9;
    public static final int TIMEOUT_QUICK_THIRD_PING_INTERVAL = 3 * 1000 ;
}
