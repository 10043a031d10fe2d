/*
 * Integer constants 0 through 4 for map types: raw GPS and four map providers.
 */
package com.dianping.serviceimpl.location.impl284.constants;

public class MapType {
	public static final int MAP_TYPE_GPS = 0;
	public static final int MAP_TYPE_GOOGLE = 1;
	public static final int MAP_TYPE_MAPBAR = 2;
	public static final int MAP_TYPE_BAIDU = 3;
	public static final int MAP_TYPE_AMAP = 4;
}
