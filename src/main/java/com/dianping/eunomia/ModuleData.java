package com.dianping.eunomia;

/**
 * 新版的每个模块对象
 */

public class ModuleData {

    public String       name;   //模块

    /**
     * Zero means no type, and only items with a nonzero type reach ModuleMapHelper.
     */
    public int          type;   //bean类型

    public String       url;    //如果是picasso则是模板的下载地址
}
