/*
 * Holds integer status codes as public static final constants, grouped by prefix: HTTP_, CODE_,
 * TUNNEL_, UTN_ and WNS_. The class has no methods or state, so callers simply compare a received
 * code against these fields. CODE_CIP_CANCEL (599) is the only positive value; all the rest are
 * negative, so a plain "code < 0" test would not match it.
 */
package com.dianping.nvnetwork;

public class ErrorCode {

  /**
   * Request-cancel code, kept apart from the other HTTP_ values, which sit in the -102 to -106
   * range.
   */
  public static final int HTTP_CODE_CANCEL = -304;
  
  /**
   * The HTTP_ send and read stages use the consecutive values -102 to -106, not in field order:
   * -102 cannot send, -103 and -104 the two timeouts, -105 sending, -106 reading the stream.
   */
  public static final int HTTP_CODE_SENDING_REQUEST = -105;
  public static final int HTTP_CODE_CANNOT_SEND_REQUEST = -102;
  public static final int HTTP_CODE_SENDING_REQUEST_CONNECTION_TIMEOUT = -103;
  public static final int HTTP_CODE_SENDING_REQUEST_SOCKET_TIMEOUT = -104;
  public static final int HTTP_CODE_READ_STREAM = -106;
  
  
  
  /**
   * CODE_ values cover refusal, inner errors, cancel and timeout states, and a content length
   * overflow, mostly in the -170 to -173 range.
   */
  public static final int CODE_ERROR_REFUSE = -389;
  public static final int CODE_ERROR_INNER = -170;
  public static final int CODE_CANCEL_STATUS = -171;
  public static final int CODE_CIP_TIMEOUT = -172;
  /**
   * Unlike every neighbouring constant this cancel code is positive.
   */
  public static final int CODE_CIP_CANCEL = 599;
  public static final int CODE_ERROR_CONTENT_LENGTH_OVERFLOW = -173;

  /**
   * Base TUNNEL_ codes run from -150 to -168, with gaps left at -153, -159, -161 and -163 to -166.
   */
  public static final int TUNNEL_CODE_NO_CONNECTED = -150;
  public static final int TUNNEL_CODE_EXIT = -150;
  public static final int TUNNEL_CODE_TIMEOUT = -151;
  public static final int TUNNEL_CODE_BREAK = -152;
  public static final int TUNNEL_CODE_SEND_FAIL = -154;
  public static final int TUNNEL_CODE_SEND_FULL = -155;
  public static final int TUNNEL_CODE_READ_FAIL = -156;
  public static final int TUNNEL_CODE_WAIT_TIME = -157;
  public static final int TUNNEL_CODE_PING_TIMEOUT = -158;
  public static final int TUNNEL_CODE_SERVER_ERROR = -160;
  public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;
  public static final int TUNNEL_CODE_SERVER_FULL = -167;
  public static final int TUNNEL_CODE_SERVER_NOT_SUPPORTED = -168;
  /**
   * The TUNNEL_CODE_ERROR_ group and the two codes below fill -140 to -148 without gaps.
   */
  public static final int TUNNEL_CODE_ERROR_B2EXPIRED = -140;
  public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147;
  public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;
  public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;
  public static final int TUNNEL_CODE_ERROR_DECODING = -148;
  public static final int TUNNEL_CODE_ERROR_TIMEOUT = -143;
  public static final int TUNNEL_CODE_ERROR_B2NOEXIST = -142;

  public static final int TUNNEL_CODE_NO_SECURE = -146;

  public static final int TUNNEL_CODE_ERROR_EXCEPTION = -144;

  // 未知错误
  public static final int UTN_CODE_UNKNOWN = -189;

  // 不可用
  public static final int UTN_CODE_TUNNEL_NOT_AVAILABLE = -181;

  // 服务端返回不认识的数据格式
  public static final int UTN_CODE_MALFORMED_RESPONSE = -182;

  // 客户端超时(发送)
  public static final int UTN_CODE_TIMEOUT_SEND = -185;

  // 客户端超时(接收)
  public static final int UTN_CODE_TIMEOUT_RECV = -186;

  // 服务端超时
  public static final int UTN_CODE_TIMEOUT_SERVER = -188;

  /*
   * ---------------------------------------------------------------------------
   * wns错误
   */
  
  public static final int WNS_CODE_RESULT_NO_APP_ROUTE = -250;

  /**
   * WNS_ codes use the consecutive block -250 to -258, one value per constant.
   */
  public static final int WNS_CODE_RESULT_APP_TIMEOUT = -251;

  public static final int WNS_CODE_RESULT_APP_SHUNDOWN = -252;

  public static final int WNS_CODE_RESULT_APP_DECODER_FAIL = -253;

  public static final int WNS_CODE_RESULT_SDK_VERIFY_FAIL = -254;

  public static final int WNS_CODE_RESULT_CMD_INVALID = -255;

  public static final int WNS_CODE_RESULT_NO_CMD = -256;

  public static final int WNS_CODE_STATUS_CODE_ERROR = -257;

  public static final int WNS_CODE_NOT_INIT_OR_START = -258;
}
