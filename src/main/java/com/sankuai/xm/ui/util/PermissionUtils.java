/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.sankuai.xm.ui.util;

public class PermissionUtils {
}
