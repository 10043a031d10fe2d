/*
 * Numeric result codes returned by protocol operations, kept as short constants grouped by domain:
 * generic success and failure, service errors, IM login and session errors, HTTP status values,
 * group and messaging refusals, delivery-order states, account, EMS and file errors. Each value in
 * this class is distinct, so a code maps to one meaning. As static final primitives they are
 * compile-time constants copied into calling code, so renumbering one needs every user recompiled.
 */
package com.sankuai.xm.protobase;

/**协议返回码
 */
public class ProtoRes {
	
	///通用成功码
	public static final short RES_SUCCESS					= 0; ///成功
	public static final short RES_FAIL						= 1; ///失败
		
	///通用错误码（服务相关）
	public static final short RES_NET_BROKEN				= 100; ///网络错误
	public static final short RES_NO_RESPONSE 				= 101; ///响应超时
	public static final short RES_CANCELING 				= 102; ///取消请求
	/**
	 * Service codes span 99 to 102 and do not overlap the IM block, which starts at 2.
	 */
	public static final short RES_SQL_ERROR 				= 99; ///数据库错误
	
	///IM错误码
	public static final short RES_OVERLOAD 					= 2; ///过载
	public static final short RES_INVAID_ISP 				= 3; ///网络环境较差，无法进行操作
	public static final short RES_NO_GROUP 					= 4; ///用户所属clusterid无效
	public static final short RES_NO_SESSION 				= 5; ///没有Session
	public static final short RES_NO_USER 					= 6; ///用户不存在
	public static final short RES_INVALID_PASSWORD 			= 7; ///密码不合法
	public static final short RES_SESSION_OVERFLOW 			= 8; ///Session溢出
	public static final short RES_BUSY 						= 9; ///服务繁忙

	public static final short RES_REJECT 					= 10; //拒绝
	public static final short RES_INVALID_STREAM 			= 11; //流不存在
	public static final short RES_STREAM_EXIST 				= 12; //流已存在
	public static final short RES_EXISTS 					= 13; //资源已存在
	public static final short RES_SERVER_NOT_READY 			= 14; //服务未准备好
	public static final short RES_NO_UID 					= 15; //TOKEN无UID资源
	public static final short RES_DUPLICATION 				= 16; //请求参数重复
	public static final short RES_INVALID_PARAMS 			= 17; //参数不合法
	public static final short RES_INVALID_CODE 				= 18; //验证码无效
	public static final short RES_INVALID_COOKIE 			= 19; //非法cookie
	public static final short RES_EXPIRE_COOKIE 			= 20; //COOKIE已过期
	public static final short RES_NO_PASSPORT 				= 21;// 没有passport传入
	public static final short RES_NO_PASSWORD 				= 22;// 没有password传入
	public static final short RES_NO_DEVICE_ID 				= 23;// 没有deviceid传入
	public static final short RES_NO_COOKIE 				= 24;// 没有cookie传入
	public static final short RES_AUTH_TIMEOUT 				= 25;// 授权超时
	public static final short RES_ONLINE_SYNC_TIMEOUT		= 26;// 在线数据同步超时
	public static final short RES_NOT_ENCRYPTED 			= 27;// 非TLS加密的请求
	public static final short RES_SAVE_SESSION_FAILED 		= 28;// 数据库保存会话信息失败
	
	/**
	 * 36 stands alone past the 2 to 28 block, and no constant here uses 29 to 35.
	 */
	public static final short RES_APPID_NOT_EXISTS 			= 36;// appid不存在 
	
	/**
	 * HTTP返回码
	 */
	public static final short RES_HTTP_SUCCESS 				= 200;// HTTP成功
	public static final short RES_NOT_FOUND 					= 404;// HTTP未找到结果
	
	/**
	 * 通用群组错误码
	 */
	public static final short RES_FORBIDDEN           	= 1000; // 权限错误
	public static final short RES_FORBIDDEN_FROM      	= 999;  // 禁止切换
	public static final short RES_FORBIDDEN_TO        	= 998;  // 禁止切换
	public static final short RES_FORBIDDEN_BLACK 		= 997;  // 禁止切换
	public static final short RES_IM_SPEED_LIMIT 		= 996;  // IM限频

	public static final short RES_FORBIDDEN_BUDDY 		= 995;  // 非好友
	
	public static final short RES_FORBIDDEN_COMPANY 		= 994;  // 非同一家公司员工
	public static final short RES_IM_CANCEL_TIMEOUT 		= 993;  // 撤回超时
	
	public static final short RES_FORBIDDEN_RECEIPT 	= 992;  // 禁止回执发送者不是消息接收者

	public static final short RES_FORBIDDEN_NOT_IN_GROUP = 991; //不是group的成员
	public static final short RES_FORBIDDEN_INVALID_GROUP = 990; //invalid group id

    public static final short RES_FORBIDDEN_TOO_LONG = 989; // 消息过长

	public static final short RES_FORBIDDEN_SENSITIVE_WORD = 988; // 敏感词

	public static final short RES_FORBIDDEN_INVALID_PACKET = 987; // 无效数据包

	/*************美团外卖*************/
	public static final short RES_FORBIDDEN_WAIMAI_ORDER_COMPLETE =  948;//  外卖的订单已完成

	public static final short RES_FORBIDDEN_WAIMAI_ORDER_CANCEL = 949;//外卖的订单已取消

	public static final short RES_FORBIDDEN_WAIMAI_RIDER_CHANGE = 950;//外卖的骑手已变更

	/*************美团外卖*************/

	/**
	 * 通用错误码 [4000,4999]
	 */
	public static final short RES_ACCOUNT_FORBIDDEN_INVALID_GROUP = 4001;//互切查询-非法  
	public static final short RES_ACCOUNT_FORBIDDEN_NOT_IN_GROUP = 4002; //互切查询-非群成员  
	public static final short RES_ACCOUNT_FORBIDDEN_ROLE_NO_AUTH = 4003; //互切查询-无权限  
	public static final short RES_ACCOUNT_FORBIDDEN_GROUP_AMOUNT_LIMITED = 4004; //互切查询-群配置达到上限  
	public static final short RES_ACCOUNT_FORBIDDEN_ADD_AMOUNT_LIMITED = 4005; //互切查询-新增互切达到上限  
	public static final short RES_ACCOUNT_FORBIDDEN_COMPANY = 4006; //互切查询-非同部门  
	

	/**
	 * EMS 错误码
	 * 员工 [3000,3099]
	 */
	public static final short RES_EMS_EMP_NEED_RESIGN = 3001; //员工需要放弃
	public static final short RES_EMS_ADMIN_NO_RESIGN = 3002; //管理员无需放弃



	/**
	 * 文件错误码 [1000,1999]
	 */
	public static final short RES_FILE_ERROR		  = 1001; // 文件错误
	public static final short RES_FILE_TOO_BIG 		  = 1002; // 文件太大
	public static final short RES_FILE_NOT_SUPPORT 	  = 1003; // 不支持的类型

    /**
     * altoken获取错误
     */
    public static final short RES_ALTOKEN_FAIL        = 401;

}
