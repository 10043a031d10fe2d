// Listener interface of the vendor location library.
package com.dianping.locationservice;

public interface LocationListener {

    /**
     * Called on every status change of the service, located or not.
     */
    void onLocationChanged(LocationService sender);
}
