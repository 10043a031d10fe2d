/*
 * Pairs a url string with a content string as package-visible fields.
 */
package com.dianping.monitor.impl;

public class CatSendModel {
	String url;
	String catContent;
}
