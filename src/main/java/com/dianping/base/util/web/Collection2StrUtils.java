/*
 * Joins strings with a separator, and splits a string back into an array, list or set. Null and
 * size-zero arrays and collections count as empty: joining them gives "", and splitting an empty
 * source gives null rather than an empty container. Splitting goes through String.split, so split
 * is read as a regular expression.
 */
package com.dianping.base.util.web;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Collection2StrUtils {
	
	/**
	 * 
	 * toStr({"aa","bb","cc"},":")返回： aa:bb:cc
	 * 
	 * @param source
	 * @param split
	 * @return
	 */
	public static String toStr(Collection<String> source, String split) {
		if (isEmpty(source)) {
			return "";
		}

		StringBuffer bfBuffer = new StringBuffer();
		for (String item : source) {
			bfBuffer.append(item).append(split);
		}
		// Every item, the last included, is followed by split. For example {"aa","bb"} with ":"
		// builds "aa:bb:", and the cut leaves "aa:bb". A null split is appended as "null" and
		// String.valueOf also measures it as 4 characters, so the cut still matches.
		String retValueString = bfBuffer.toString();
		// Cuts the trailing separator, whatever its length.
		return retValueString.substring(0, retValueString.length() - String.valueOf(split).length());
	}
	
	public static String toStr(String[] source, String split) {
		if (isEmpty(source)) {
			return "";
		}
		
		return toStr(Arrays.asList(source), split);
	}

	public static String[] toArr(String source, String split) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}
		
		// String.split drops trailing empty parts, so "a,b," split on "," gives two elements.
		return source.split(split);
	}

	public static ArrayList<String> toArrayList(String source, String split) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		ArrayList<String> retList = new ArrayList<String>();
		toCollection(retList, source, split);

		return retList;
	}

	public static Set<String> toSet(String source, String split) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}

		// HashSet drops repeated parts and keeps no order, so "a,b,a" gives a set of two.
		Set<String> set = new HashSet<String>();
		toCollection(set, source, split);

		return set;
	}

	/**
	 * 将source按split拆分后加入collection
	 * 
	 * @param collection
	 * @param source
	 * @param split
	 */
	private static void toCollection(Collection<String> collection,
			String source, String split) {
		// toArr returns null only for an empty source, and both callers reject that case before
		// calling here.
		collection.addAll(Arrays.asList(toArr(source, split)));
	}

	public static boolean isEmpty(Collection<?> collection) {
		if (collection == null || collection.size() == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(Object[] arr) {
		if (arr == null || arr.length == 0) {
			return true;
		}
		return false;
	}
}
