/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.dianping.jscore;

public class JSRuntimeException extends RuntimeException {
  public JSRuntimeException(String msg) {
    super(msg);
  }
}
