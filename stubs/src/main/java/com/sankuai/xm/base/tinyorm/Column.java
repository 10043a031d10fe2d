// Stand-in for the SDK's small ORM library: maps a bean field to a table column.
package com.sankuai.xm.base.tinyorm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * The column name; the field name when empty.
     */
    String name() default "";

    /**
     * The row's key: updates and deletes find the row by it.
     */
    boolean primaryKey() default false;

    /**
     * An integer key the database numbers; left out of inserts while 0.
     */
    boolean autoIncrement() default false;
}
