/*
 * Returns a new random UUID as its standard 36-character hyphenated string.
 */
package com.dianping.base.util.uuid;

import java.util.UUID;

/**
 * 产生UUID工具类
 */
public class UUIDUtil {

	/**
	 * 产生UUID方法
	 * 
	 * @return UUID
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

}
