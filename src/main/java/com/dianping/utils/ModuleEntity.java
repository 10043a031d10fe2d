/*
 * Plain data holder whose public fields describe one module: its id, title, icon, action URL and
 * further display values.
 */
package com.dianping.utils;

public class ModuleEntity {
    //模块id
    public int moduleId;
    //模块title
    public String moduleTitle;
    //模块iconUrl
    public String iconUrl;
    //模块操作url
    public String actionUrl;
    //模块获取路由指标
    public String bid;

    public String gaInfo;
    //待添加模块数量
    public int num;

    public String tabText;

    public String modulePro;

    public int ssType;
}
