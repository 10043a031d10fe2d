/*
 * Holds app-wide context values (coordinates, chosen and located city, user, login flag, network
 * status, tokens, platform type, device id, phone number) in one lazily created instance. Each
 * synchronized setter first writes the value into the shared MainBoardBundle under a fixed string
 * key, then copies it into a field for direct reads. The constructor asks the bundle for one
 * Observable per key for seven of those keys, and getData reads any entry back by its raw key. The
 * union ID is not stored at all; it is fetched on demand from a callback the app registers.
 */
package com.dianping.mainboard;

import android.location.Location;

import rx.Observable;

public class MainBoard{

    /**
     * Bundle keys; getData callers must pass the same literal strings (for example "cityId"),
     * since the constants are private.
     */
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String CITYID = "cityId";
    private static final String CITYNAME = "cityName";
    private static final String CITYSPELLNAME = "citySpellName";
    private static final String USERID = "userId";
    private static final String USERNAME = "userName";
    private static final String USERAVATER = "userAvatar";
    private static final String ISLOGIN = "isLogin";
    private static final String MAGICNUMBER = "magicNumber";
    private static final String NETWORKSTATUS = "networkStatus";
    private static final String TOKEN = "token";
    private static final String PUSHTOKEN = "pushToken";
    private static final String LOCATION = "location";
    private static final String LOCATEDCITYID = "locatedCityId";
    private static final String LOCATEDCITYNAME = "locatedCityName";
    private static final String LOCATEDCITYSPELLNAME = "locatedCitySpellName";
    private static final String PLATFORMTYPE = "platformType";
    private static final String DPID = "dpID";
    private static final String PHONENUMBER = "phoneNumber";

    /**
     * Codes for networkStatus; setNetworkStatus stores any int without checking it against these.
     */
    public static final int NETWORKSTATUSUNAVAILABLE = 0;
    public static final int NETWORKSTATUSWIFI = 1;
    public static final int NETWORKSTATUSCELLULAR = 2;

    /**
     * Numbering continues past the three status codes above; nothing in this class limits
     * networkStatus to either group.
     */
    public static final int NETWORKREACHABILITYMOBILE2G = 3;
    public static final int NETWORKREACHABILITYMOBILE3G = 4;
    public static final int NETWORKREACHABILITYMOBILE4G = 5;

    /**
     * Codes for platformType; setPlatformType accepts any int.
     */
    public static final int PLATFORMTYPEDP = 0;
    public static final int PLATFORMTYPEMT = 1;
    public static final int PLATFORMTYPEMTTRAVEL = 88;

    private static MainBoard instance;

    /**
     * Fields mirror the last value given to the matching setter. Writing one directly changes only
     * the field, not the bundle entry, so getData and the field can then disagree.
     */
    public double lng;
    public double lat;
    public long cityId;
    public String cityName;
    /**
     * Private, unlike the other mirrors, and read only through the synchronized getter below.
     */
    private String citySpellName;
    public long userId;
    public String userName;
    public String userAvatar;
    public boolean isLogin;
    public int magicNumber;
    public int networkStatus;
    public String token;
    public String pushToken;
    public Location location;
    public long locatedCityId;
    public String locatedCityName;
    private String locatedCitySpellName;
    public int platformType;
    public String dpID;
    public String phoneNumber;

    private MainBoardBundle bundle;

    /**
     * Set without the instance lock, unlike the other setters.
     */
    private UnionIDInterface unionIDInterface;

    public interface UnionIDInterface {
        public String getUnionID();
    }

    /**
     * Returns null until setUnionIDInterface has been given a non-null callback.
     */
    public String getUnionID() {
        if (unionIDInterface != null) {
            return unionIDInterface.getUnionID();
        }
        return null;
    }

    /**
     * Obtained once in the constructor, one per key; lat, lng, the city names, user name and the
     * other keys have no signal field here.
     */
    public Observable<Long> cityIdSignal;
    public Observable<Long> userIdSignal;
    public Observable<Integer> networkStatusSignal;
    public Observable<Location> locationSignal;
    public Observable<String> tokenSignal;
    public Observable<String> dpIDSignal;
    public Observable<String> pushTokenSignal;

    /**
     * The bundle must be fetched first because every getObservable call below goes through it.
     */
    private MainBoard() {
        bundle = MainBoardBundle.getInstance();
        cityIdSignal = bundle.getObservable(CITYID);
        userIdSignal = bundle.getObservable(USERID);
        networkStatusSignal = bundle.getObservable(NETWORKSTATUS);
        locationSignal = bundle.getObservable(LOCATION);
        tokenSignal = bundle.getObservable(TOKEN);
        dpIDSignal = bundle.getObservable(DPID);
        pushTokenSignal = bundle.getObservable(PUSHTOKEN);
    }

    public static final MainBoard getInstance() {
        return MainBoardHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when the holder class is first initialized, on the
     * first getInstance call, and class initialization runs once even under concurrent calls.
     */
    private static class MainBoardHolder {
        private static final MainBoard INSTANCE = new MainBoard();
    }

    /**
     * Every setter has the same order: bundle first, then field, both under the instance lock; if
     * the bundle put throws, the field keeps its old value.
     */
    public synchronized void setLat(double latitude) {
        bundle.putDouble(LAT, latitude);
        lat = latitude;
    }

    public synchronized void setLng(double longitude) {
        bundle.putDouble(LNG, longitude);
        lng = longitude;
    }

    public synchronized void setCityId(long cityid) {
        bundle.putLong(CITYID, cityid);
        cityId = cityid;
    }

    public synchronized void setLocatedCityId(long locatedcityid) {
        bundle.putLong(LOCATEDCITYID, locatedcityid);
        locatedCityId = locatedcityid;
    }

    public synchronized void setCityName(String newCityName) {
        bundle.putString(CITYNAME, newCityName);
        cityName = newCityName;
    }

    public synchronized void setCityspellName(String newCitySpellName) {
        bundle.putString(CITYSPELLNAME, newCitySpellName);
        citySpellName = newCitySpellName;
    }

    public synchronized void setLocatedCityName(String newLocatedCityName) {
        bundle.putString(LOCATEDCITYNAME, newLocatedCityName);
        locatedCityName = newLocatedCityName;
    }

    public synchronized void setLocatedCitySpellName(String newLocatedCitySpellName) {
        bundle.putString(LOCATEDCITYSPELLNAME, newLocatedCitySpellName);
        locatedCitySpellName = newLocatedCitySpellName;
    }

    public synchronized void setUserId(long newUserId) {
        bundle.putLong(USERID, newUserId);
        userId = newUserId;
    }

    public synchronized void setUserName(String newUserName) {
        bundle.putString(USERNAME, newUserName);
        userName = newUserName;
    }

    public synchronized void setUserAvatar(String newUserAvater) {
        bundle.putString(USERAVATER, newUserAvater);
        userAvatar = newUserAvater;
    }

    public synchronized void setIsLogin(boolean newIsLogin) {
        bundle.putBoolean(ISLOGIN, newIsLogin);
        isLogin = newIsLogin;
    }

    public synchronized void setNetworkStatus(int newNetworkStatus) {
        bundle.putInt(NETWORKSTATUS, newNetworkStatus);
        networkStatus = newNetworkStatus;
    }

    public synchronized void setMagicNumber(int newMagicNumber) {
        bundle.putInt(MAGICNUMBER, newMagicNumber);
        magicNumber = newMagicNumber;
    }

    public synchronized void setToken(String newToken) {
        bundle.putString(TOKEN, newToken);
        token = newToken;
    }

    public synchronized void setPushToken(String newToken) {
        bundle.putString(PUSHTOKEN, newToken);
        pushToken = newToken;
    }

    /**
     * Location is stored through putParcelable rather than a typed put like the other values.
     */
    public synchronized void setLocation(Location newLocation) {
        bundle.putParcelable(LOCATION, newLocation);
        location = newLocation;
    }

    public synchronized void setPlatformType(int newPlatformType) {
        bundle.putInt(PLATFORMTYPE, newPlatformType);
        platformType = newPlatformType;
    }

    public synchronized void setDpID(String newDpID) {
        bundle.putString(DPID, newDpID);
        dpID = newDpID;
    }

    public synchronized void setPhoneNumber(String newPhoneNumber) {
        bundle.putString(PHONENUMBER, newPhoneNumber);
        phoneNumber = newPhoneNumber;
    }
    public void setUnionIDInterface(UnionIDInterface unionIDInterface) {
        this.unionIDInterface = unionIDInterface;
    }
    /**
     * Returns whatever the bundle holds under the key, so a value set through a setter can be read
     * back here as an Object.
     */
    public synchronized Object getData(String key) {
        return bundle.getData(key);
    }
    public synchronized String getCitySpellName() {
        return citySpellName;
    }
    public synchronized String getLocatedCitySpellName() {
        return locatedCitySpellName;
    }
}
