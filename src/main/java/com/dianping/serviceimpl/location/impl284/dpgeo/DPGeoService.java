/*
 * Geo service contract: start/stop lifecycle, boolean-returning listener registration, and doRgc
 * on a latitude/longitude pair with point type, device id and retry count.
 */
package com.dianping.serviceimpl.location.impl284.dpgeo;

public interface DPGeoService {
	void start();
	void stop();
	boolean addListener(DPGeoListener geoLis);	
	boolean removeListener(DPGeoListener geoLis);
	void doRgc(double latitude, double longitude, int pointType, String deviceId,
			int retryCount);
}
