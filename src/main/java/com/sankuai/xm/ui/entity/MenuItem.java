/*
 * Holds one node of a public account's menu tree as plain fields with getters and setters; a group
 * node nests further MenuItems in children.
 */
package com.sankuai.xm.ui.entity;

import java.util.LinkedList;

/**
 * 公共号菜单项：type为"menu"时是带子菜单的分组，其它为带action的菜单项
 */
public class MenuItem {
    private String name;
    private String type;
    private String action;
    /**
     * Null until setChildren is called; the list is stored and returned as is, not copied.
     */
    private LinkedList<MenuItem> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public LinkedList<MenuItem> getChildren() {
        return children;
    }

    public void setChildren(LinkedList<MenuItem> children) {
        this.children = children;
    }
}
