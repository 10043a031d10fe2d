// Interface of the vendor location library, as MockLocationService implements it and the screens call it.
package com.dianping.locationservice;

import com.dianping.archive.DPObject;
import com.dianping.model.GPSCoordinate;

public interface LocationService {

    /**
     * -1 failed, 0 stopped, 1 locating, 2 located.
     */
    int status();

    boolean hasLocation();

    /**
     * The last location as a "Location" object (Lat, Lng, OffsetLat, OffsetLng, Accuracy,
     * Address, City, Source), or null without one.
     */
    DPObject location();

    /**
     * The "City" object of the last location, or null.
     */
    DPObject city();

    String address();

    GPSCoordinate realCoordinate();

    GPSCoordinate offsetCoordinate();

    boolean start();

    void stop();

    boolean refresh();

    void selectCoordinate(int type, GPSCoordinate coord);

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);
}
