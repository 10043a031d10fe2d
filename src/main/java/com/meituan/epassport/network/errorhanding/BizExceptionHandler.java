/*
 * Classifies any throwable from a request into a BizApiException that holds a numeric code and a
 * display text. Server errors keep their own code. Transport and parse failures get the local
 * category codes 1000 to 1005, which can coincide with server codes such as 1001, so the cause
 * must be checked to tell them apart.
 */
package com.meituan.epassport.network.errorhanding;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class BizExceptionHandler {

  /**
   * 解析的异常类型是未知错误
   */
  private static final int UNKNOWN = 1000;
  /**
   * 解析的异常类型是json解析异常
   */
  private static final int PARSE_ERROR = 1001;
  /**
   * 解析的异常类型是网络连接异常
   */
  private static final int CONNECT_ERROR = 1002;
  /**
   * 解析的异常类型是网络异常
   */
  private static final int BAD_NETWORK = 1003;
  /**
   * 解析的异常类型是网络请求超时
   */
  private static final int CONNECT_TIMEOUT = 1004;
  /**
   * 解析的异常类型是证书验证失败
   */
  private static final int SSL_ERROR = 1005;

  /**
   * 错误返回码 未授权
   */
  public static final int UNAUTHORIZED = 401;
  /**
   * 错误返回码 禁止访问
   */
  public static final int FORBIDDEN = 403;
  /**
   * 错误返回码 资源不可用
   */
  public static final int NOT_FOUND = 404;
  /**
   * 错误返回码 请求超时
   */
  public static final int REQUEST_TIMEOUT = 408;
  /**
   * 错误返回码 内部服务器错误
   */
  public static final int INTERNAL_SERVER_ERROR = 500;
  /**
   * 错误返回码 网关错误
   */
  public static final int BAD_GATEWAY = 502;
  /**
   * 错误返回码 服务不可用
   */
  public static final int SERVICE_UNAVAILABLE = 503;
  /**
   * 错误返回码 网关超时
   */
  public static final int GATEWAY_TIMEOUT = 504;

  public static BizApiException handleException(Throwable e) {
    BizApiException ex;
    if (e instanceof HttpException) {
      HttpException httpException = (HttpException) e;
      ex = new BizApiException(e, BAD_NETWORK);
      // The switch has only a default branch, so every HTTP status, 401 or 503 alike, gets
      // BAD_NETWORK and the same text.
      switch (httpException.code()) {
        default:
          ex.setShowMessage("服务器异常，请稍后重试");

          break;
      }
      return ex;
    } else if (e instanceof ServerException) {
      ServerException resultException = ((ServerException) e);
      ex = new BizApiException(resultException, resultException.getErrorCode());
      // Codes 1006, 1007 and 2015 get the fixed call-service text, matching
      // BizErrorHelper.getErrorMsg.
      if (resultException.code == 1006
          || resultException.code == 1007
          || resultException.code == 2015) {
        ex.setShowMessage("请拨打商服电话");
      } else {
        ex.setShowMessage(resultException.getErrorMsg());
      }
      return ex;

    } else if (e instanceof JsonParseException
        || e instanceof JSONException
        || e instanceof ParseException) {
      ex = new BizApiException(e, PARSE_ERROR);
      ex.setShowMessage("数据解析错误");
      return ex;
    } else if (e instanceof ConnectException
        || e instanceof SocketException
        || e instanceof UnknownHostException) {
      ex = new BizApiException(e, CONNECT_ERROR);
      ex.setShowMessage("网络连接失败，请检查设置");
      return ex;
    } else if (e instanceof SocketTimeoutException) {
      ex = new BizApiException(e, CONNECT_TIMEOUT);
      ex.setShowMessage("网络请求超时，请稍后重试");
      return ex;
    } else if (e instanceof SSLHandshakeException) {
      ex = new BizApiException(e, SSL_ERROR);
      ex.setShowMessage("网络连接失败，请检查系统日期、时间是否正确");
      return ex;
    } else {
      // Anything unmatched ends here with UNKNOWN, including null, because instanceof is false for
      // null.
      ex = new BizApiException(e, UNKNOWN);
      ex.setShowMessage("登录失败，请退出应用，重新登录");
      return ex;
    }
  }
}
