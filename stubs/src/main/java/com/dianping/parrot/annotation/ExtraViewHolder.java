// Stand-in for the chat kit's annotation library: marks a plugin's message view holder.
package com.dianping.parrot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the view holder of a plugin message kind: its type code, the key that links it to its
 * function item, and its layouts (the generate package holds the classes made from it).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ExtraViewHolder {
    String viewType();

    String linkName();

    String sendLayoutIdToString() default "R.layout.item_send_common_message";

    String receiveLayoutIdToString() default "R.layout.item_receive_common_message";
}
