/*
 * Callback for a geo lookup: a result object on success, or a bare failure notice.
 */
package com.dianping.serviceimpl.location.impl284.dpgeo;

import com.dianping.archive.DPObject;

public interface DPGeoListener {
	void onLocateFinish(DPObject result);
	void onLocateFail();
}
