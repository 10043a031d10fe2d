/*
 * Holds the base address for the newer verification requests.
 */
package com.dianping.merchant.t.consumereceipt.util;

public class PathUtil {
	/**
	 * [新的验券]
	 */
	public static final String NEW_VERIFY_PATH = "https://api.merchant.example/steward/verify/";

}
