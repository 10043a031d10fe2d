/*
 * Plain mutable holder of one module's display text, icon and action URLs, tracking info and
 * numbers.
 */
package com.dianping.merchant.wed.common.widget;

public class ModuleEntity {
    public String tabText;
    public String iconUrl;
    public String actionUrl;
    public String gaInfo;
    public int ssType;
    public String elementId ;
    public int moduleId;
    public int num;
    public String moduleTitle;
    public String modulePro;
}
