/*
 * Resolves an android Location into an AddressResult. It first checks the shared
 * LocationAddressCache and, on a miss, sends an HTTP GET through the injected HttpClient with this
 * object as the response handler. getFromNet builds the URL from latitude, longitude and a
 * provider-derived tag, then caches whatever handleResponse returns. handleResponse turns the JSON
 * body into an AddressResult and maps server errors and parse failures to numeric error codes.
 * Transport failures surface as exceptions, which getFromNet turns into error codes instead.
 */
package com.meituan.android.common.locate;

import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the geo coder service.
 */
@Deprecated
public class GeoCoderImpl implements GeoCoder, ResponseHandler<AddressResult> {
    public static final String MEITUAN_URL
            = "https://api.example/group/v1/city/latlng/";
    private final HttpClient httpClient;
    /**
     * Holds the query flag of the latest getFromNet call; every request overwrites it before
     * building the URL.
     */
    private int tag = 0;

    public GeoCoderImpl(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public AddressResult getAddress(Location location) throws IOException {
        // A null location returns null rather than an AddressResult with an error code, so callers
        // must check for null.
        if (location == null) {
            LogUtils.d("GeoCoderImpl getAddress location is null");
            return null;
        }
        // The cache matches locations within a tolerance, so a nearby fix with similar accuracy
        // reuses the earlier result without any network call.
        AddressResult addressResult = LocationAddressCache.getInstance().getAddress(location);
        if (addressResult == null) {
            addressResult = getFromNet(location);
        }
        return addressResult;
    }

    private AddressResult getFromNet(Location location) throws IOException {
        AddressResult addressResult = new AddressResult();
        // Providers "network" and "gps" give tag 1 and any other provider gives 0; e.g. a gps fix
        // at 39.9, 116.4 requests the base URL plus "39.9,116.4?tag=1".
        if ("network".equals(location.getProvider())
                || "gps".equals(location.getProvider())) {
            tag = 1;
        } else {
            tag = 0;
        }
        String url = MEITUAN_URL + location.getLatitude() + "," + location.getLongitude()
                + "?tag=" + tag;

        try {
            addressResult = httpClient.execute(new HttpGet(url), this);
            // Only a result returned by handleResponse reaches the cache, including one carrying
            // an error code parsed from the body; a thrown failure skips caching, so the next call
            // for that spot goes to the network again.
            LocationAddressCache.getInstance().putAddress(location, addressResult);
        } catch (IOException ioe) {
            addressResult.setErrorCode(2);
        } catch (Throwable e) {
            addressResult.setErrorCode(1);
        }
        return addressResult;
    }

    @Override
    public AddressResult handleResponse(HttpResponse response) throws ClientProtocolException,
            IOException {
        LogUtils.d("Enter handle");
        AddressResult addressResult = null;
        if (response == null || response.getEntity() == null) {
            throw new IOException("entity is null");
        }

        try {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != 200) {
                // This IOException is caught by the Throwable clause below and rethrown as a new
                // IOException that keeps only the message.
                throw new IOException("status is not 200");
            }
            JSONObject jsonRoot = new JSONObject(EntityUtils.toString(response.getEntity()));
            /*
             * analysis json.
             */
            if (jsonRoot.has("code") && jsonRoot.getInt("code") != 200) { 
                // A body "code" other than 200 gives error code 3 with no other fields; it is
                // checked before "error", so a body holding both takes this branch.
                addressResult = new AddressResult();
                addressResult.setErrorCode(3);
            } else if (jsonRoot.has("error")) { 
                addressResult = new AddressResult();
                JSONObject errorJson = jsonRoot.getJSONObject("error");
                // A missing error code defaults to 3 and a missing message to an empty string.
                addressResult.setErrorCode(errorJson.has("code")
                        ? errorJson.getInt("code") : 3);
                addressResult.setDetail(
                        errorJson.has("message") ? errorJson.getString("message") : "");
            } else {
                // data
                JSONObject data = jsonRoot.getJSONObject("data");
                addressResult = new AddressResult();
                String city;
                // An empty city falls back to province; getString throws when a key is absent, so
                // a missing city, district or detail becomes error code 3 through the
                // JSONException catch.
                if (TextUtils.isEmpty(data.getString("city"))) {
                    city = data.getString("province");
                } else {
                    city = data.getString("city");
                }
                if (city != null) {
                    int tmp = city.lastIndexOf("市");
                    // Text from the last occurrence of the suffix character onward is dropped, but
                    // only when it is not the first character; e.g. a three-character name with it
                    // at index 2 keeps substring(0, 2), while a name made of that character alone
                    // stays whole.
                    if (tmp > 0 && tmp < city.length()) {
                        city = city.substring(0, tmp);
                    }
                }
                addressResult.setCity(city);
                addressResult.setDistrict(data.getString("district"));
                addressResult.setDetail(data.getString("detail"));
                // A missing id becomes -2, and a missing isOpen counts as open; an explicit false
                // sets error code 4 but keeps the parsed fields.
                addressResult.setCityId(data.optInt("id", -2));
                boolean isOpen = data.optBoolean("isOpen", true);
                if (!isOpen) {
                    addressResult.setErrorCode(4);
                }
            }
        } catch (JSONException e) {
            LogUtils.d("getFromNet JSONException: " + e.getMessage());
            addressResult = new AddressResult();
            addressResult.setErrorCode(3);
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
        return addressResult;
    }

}
