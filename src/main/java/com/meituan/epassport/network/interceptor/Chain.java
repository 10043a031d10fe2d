/*
 * Chain declares a class with no fields or methods.
 */
package com.meituan.epassport.network.interceptor;

public class Chain {
}
