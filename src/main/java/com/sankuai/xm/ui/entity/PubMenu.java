/*
 * Item of a public account's custom message menu, built with chained setters that each return the
 * same instance; all three fields start out null.
 */
package com.sankuai.xm.ui.entity;

/**
 * 公共账号自定义消息菜单 Bean
 *
 */
public class PubMenu {

    private String type = null;
    private String name = null;
    /**
     * Typed as Object, so readers cast it to whatever was passed to setValue.
     */
    private Object value = null;

    public String getType() {
        return type;
    }

    public PubMenu setType(String type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public PubMenu setName(String name) {
        this.name = name;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public PubMenu setValue(Object value) {
        this.value = value;
        return this;
    }
}
