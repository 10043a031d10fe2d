/*
 * Single-method callback asked to load the next data for an int type.
 */
package com.dianping.merchant.t.iterface;

public interface TuanCommonDataLoader {

	void loadNextData(int type);

}
