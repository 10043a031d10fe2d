// Stand-in for the chat kit's annotation library: marks a plugin's send function.
package com.dianping.parrot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the "+" panel function of a plugin message kind, linked by key to its view holder.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ExtraFunctionItem {
    String linkName();
}
