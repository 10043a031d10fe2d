/*
 * Numeric service identifiers as short constants, grouped loosely by range: core infrastructure
 * from 1 to 13, then blocks in the hundreds and thousands for messaging, push, semantics,
 * monitoring and other services. Each value here is distinct.
 */
package com.sankuai.xm.protobase;

public class ProtoSvid 
{
	/**
	 * Values 1 to 13 hold the core infrastructure services, and no constant here uses 7 or 8.
	 */
	public static final short SVID_DEAMON 	= 1;

	public static final short SVID_LVS 		= 2;		//LVS
	
	public static final short SVID_LOGIN 	= 3;		//LOGIN服务
	
	public static final short SVID_ROUTER 	= 4;		//ROUTER服务，给DEAMON及其他服务分配IP
	
	public static final short SVID_BRIDGE 	= 5;		//BRIDGE服务，用于连接要进行转发的MCLIENT
	
	public static final short SVID_ONLINE_W	= 6;		//ONLINE服务，TCP连接，上报在线状态

	public static final short SVID_STATE 	= 9;		//STATE服务，获取开关状态
	
	public static final short SVID_CONSOLEPROXY = 10;	//CONSOLEPROXY

	public static final short SVID_APPMANAGEMENT = 11;	//APPMANAGEMENT服务，配置导出

	public static final short SVID_CALL_SIGNAL= 12;    //呼叫信令服务

	public static final short SVID_MSG_SYNC= 13;   //离线缓存服务

	
	/**
	 * The 400s hold 401 IM, 410 PUB, 415 KEFU and 420 CHATROOM.
	 */
	public static final short SVID_IM 		= 401;		//IM服务，TCP连接，消息和上报状态

	public static final short SVID_PUB		= 410;		//PUB服务，连接发布服务器
	
	/**
	 * Offline messaging uses 201 and 202, push uses 301 and 302, and semantics uses 601 and 602,
	 * each as a consecutive pair.
	 */
	public static final short SVID_MSG		= 201;		//MSG服务，离线消息服务

	public static final short SVID_MSG_LOGIC 		= 202;		//MSG服务，离线消息服务

	public static final short SVID_PUSH		= 301;		//PUSH服务，推送服务

	public static final short SVID_PUSH_PROXY= 302;	//PUSH_PROXY服务，推送服务

	public static final short SVID_MONITOR	= 701;		//监控服务
	
	public static final short SVID_ZNYJ		= 601;		//智能语义
	
	public static final short SVID_ZNYJ_MANAGER		= 602;	//智能语义控制

	/**
	 * Written in hex, this is the largest id here, yet it is still below the short maximum of
	 * 0x7FFF.
	 */
	public static final short SVID_BASE		= 0x7530;	//基础通用配置 用于登录

	public static final short SVID_UAUTH    = 99;

	public static final short SVID_MEITUAN_PUSH = 1201;

	public static final short SVID_MEITUAN_PUSH_SVC = 1202;

	/**
	 * The 1000s cover 1001 to 1003, 1085, 1099 to 1101 and 1201 to 1202, listed out of numeric
	 * order.
	 */
	public static final short SVID_CORP     = 801;
    public static final short SVID_MSESSION = 1002;
    public static final short SVID_MGROUP   = 1003;
    public static final short SVID_MPROXY   = 1001;

	public static final short SVID_VLSAT = 1085;		//klive数据上报服务
    public static final short SVID_VLIVEMGR = 1099;		//APP获取rtmp调度信息
    public static final short SVID_VLIVE    = 1100;		//VLIVE快直播服务
	public static final short SVID_DATA_SVC = 1101;     // 大象数据服务svid

	public static final short SVID_CHATROOM = 420;             // 聊天室sdk

	public static final short SVID_KEFU = 415;             // 美团客服服务svid
}
