/*
 * Holds four side margins, each starting at Integer.MIN_VALUE so an unassigned side can be told
 * apart from a zero margin.
 */
package com.dianping.picassomodule.objects;

/**
 * Description: cell margin
 */
public class Margin {
    public int left = DEFAULT_VALUE;
    public int right = DEFAULT_VALUE;
    public int top = DEFAULT_VALUE;
    public int bottom = DEFAULT_VALUE;
    public static final int DEFAULT_VALUE = Integer.MIN_VALUE;
}
