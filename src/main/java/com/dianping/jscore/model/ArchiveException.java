/*
 * Checked exception with a message, thrown by Unarchived when archived bytes cannot be decoded.
 */
package com.dianping.jscore.model;

public class ArchiveException extends Exception {
  public ArchiveException(String str) {
    super(str);
  }
}
