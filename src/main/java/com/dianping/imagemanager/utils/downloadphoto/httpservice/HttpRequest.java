package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.InputStream;
import java.util.List;

/**
 * request interface.
 */
public interface HttpRequest extends Request {

  /**
   * get http method type.
   * @return http method.
   */
  public String method();

  /**
   * get http headers.
   * @return http headers
   */
  public List<NameValuePair> headers();

  /**
   * add http header.
   * @param headers http headers.
   */
  public void addHeaders(List<NameValuePair> headers);

  /**
   * get post data.
   * @return post data.
   */
  public InputStream input();

  /**
   * timeout of connection.
   * @return connection timeout.
   */
  public long timeout();
}
