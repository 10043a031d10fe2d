/*
 * Plain holder of module display data (id, names, icon, red-dot text, action URL, count and text
 * fields) with no behavior of its own.
 */
package com.dianping.entity;

public class ModuleEntity {
	public int moduleId;

	public String moduleName;

	public String iconUrl;
	
	public int ssType;
	
	public String redDotcontent;
	public String actionUrl;
	public String moduleTitle;
	public int num;

	public String elementId;
	public String bidTap;
	public String modulePro;
	public String tabText;
}
