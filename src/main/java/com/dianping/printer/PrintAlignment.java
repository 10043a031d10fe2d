/*
 * Horizontal alignment; its ordinal is passed to the print helpers.
 */
package com.dianping.printer;

public enum PrintAlignment {
    LEFT,MIDDLE,RIGHT;           
}
