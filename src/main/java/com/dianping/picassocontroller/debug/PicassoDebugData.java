/*
 * Mutable holder for one pushed debug layout's name, script text and project name.
 */
package com.dianping.picassocontroller.debug;

/***
 * Picasso调试数据
 * 1. layoutFileName
 * 2. content
 * 3. projectName
 */
@Deprecated
public class PicassoDebugData {
    public String agentName;
    public String jsData;
    public String projectName;

}
