/*
 * Text size; PhonePrinter fits 32 NORMAL or 16 LARGE characters on a line.
 */
package com.dianping.printer;

public enum PrintTextSize {
    NORMAL,LARGE;        
}
