package com.dianping.ppbind.internal;

/**
 * Turns a bound property name as scripts write it into the name of a PropertyEnum constant.
 */
public interface IPropertyNameHelper {

    String propertyConvert(String expressionName);
}
