/*
 * Snaps a batch of locations to roads by sending them to a map-matching service and parsing the
 * reply into a RoadMatchResult. getRoadMatchResult encodes the points, then uses the Retrofit
 * IRoadMatchApi when the factory supplied a Retrofit instance, and otherwise an Apache HttpClient
 * POST with this class as its ResponseHandler. Both paths hand the JSON text to handleJsonString.
 * The call blocks until the reply arrives. It returns null on a transport error, an HTTP failure
 * or a parse error, and when neither client is available.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.meituan.android.common.locate.remote.IRoadMatchApi;
import com.meituan.android.common.locate.remote.MtRetrofitFactory;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoadMatchProvider implements ResponseHandler<RoadMatchResult> {


    private Context context;
    private static final String TAG = "RoadMatchProvider ";
    private HttpClient client;
    /**
     * Replaced in the constructor only when a non-empty key is passed.
     */
    private String key = "YOUR_ROAD_MATCH_KEY";

    /**
     * String forms sent as the mode parameter; the MODE enum picks among them.
     */
    public static final String RIDING = "RIDING";
    public static final String WALKING = "WALKING";
    public static final String DRIVING = "DRIVING";
    private Retrofit retrofit;
    private IRoadMatchApi roadMatchApi;
    private static final String url = "https://roadmatch.example/mapmatch?";


    public enum MODE {
        RIDING, WALKING, DRIVING
    }

    public RoadMatchProvider(Context context, HttpClient client, String mKey) {
        this.context = context;
        this.client = client;
        if (!TextUtils.isEmpty(mKey)) {
            key = mKey;
        }
        // If the factory returns null, roadMatchApi stays null and requests go through client
        // instead.
        retrofit = MtRetrofitFactory.getRoadMatchRetrofit();
        if (retrofit != null) {
            roadMatchApi = retrofit.create(IRoadMatchApi.class);
        }
    }

    /**
     * 批量投点
     */
    public RoadMatchResult getRoadMatchResult(List<Location> locationList, MODE mode) {
        StringBuilder coordinates = new StringBuilder();
        StringBuilder timestamps = new StringBuilder();
        StringBuilder radiuses = new StringBuilder();

        // Builds three parallel lists with one entry per valid point: two points give coordinates
        // "lon1,lat1;lon2,lat2", timestamps "t1;t2" and radiuses "acc1;acc2". Null and invalid
        // points are skipped. A null or empty list still sends a request with empty strings.
        if (locationList != null && locationList.size() != 0) {
            int size = locationList.size();
            for (int i = 0; i < size; i++) {
                Location l = locationList.get(i);
                if (l != null && LocationUtils.isValidLatLon(l)) {
                    // The separator goes before every entry except the first, so no list starts or
                    // ends with ";".
                    if (coordinates.length() != 0) {
                        coordinates.append(";");
                        timestamps.append(";");
                        radiuses.append(";");
                    }
                    coordinates.append(l.getLongitude()).append(",").append(l.getLatitude());
                    timestamps.append(l.getTime());
                    radiuses.append(l.getAccuracy());
                }
            }
        }

        String strMode = WALKING;
        // mode must be non-null, because switching on a null enum throws; WALKING is the fallback
        // for any value other than RIDING or DRIVING.
        switch (mode) {
            case RIDING:
                strMode = RIDING;
                break;
            case DRIVING:
                strMode = DRIVING;
                break;
            default:
                strMode = WALKING;
                break;

        }
        // Retrofit is tried first. client is used only when no API was created, not as a retry
        // after a Retrofit failure.
        if (roadMatchApi != null) {
            Response<ResponseBody> response = null;
            Call<ResponseBody> call = roadMatchApi.sendWithPlain(key, coordinates.toString(), timestamps.toString(),
                    radiuses.toString(), strMode);
            try {
                response = call.execute();
            } catch (IOException e) {
                LogUtils.d(TAG + "retrofit uploadNaviInfo exception: " + e.getMessage());
            }
            // An IOException leaves response null, which returns null here.
            if (response == null) {
                return null;
            }
            if (response.isSuccessful()) {
                LogUtils.d(TAG + "getRoadMatchResult success ");
                return onResponseGot(response);
            } else {
                // An unsuccessful HTTP response falls through to the final return null.
                LogUtils.d(TAG + "getRoadMatchResult failed " + response.message());
            }
        } else if (client != null) {
            // The parameters go in the URL query of the POST, and no request body is set.
            StringBuilder sb = new StringBuilder();
            sb.append(url).append("key=").append(key);
            sb.append("&coordinates=").append(coordinates);
            sb.append("&timestamps=").append(timestamps);
            sb.append("&radiuses=").append(radiuses);
            sb.append("&mode=").append(strMode);
            HttpPost post = new HttpPost(sb.toString());
            try {
                // client.execute passes the response to handleResponse below and returns its
                // result.
                return client.execute(post, this);
            } catch (IOException e) {
                LogUtils.d(TAG + "getRoadMatchResult exception: " + e.getMessage());
            }
        }

        return null;
    }

    private RoadMatchResult handleJsonString(String jsonStr) {
        RoadMatchResult roadMatchResult = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            roadMatchResult = new RoadMatchResult();
            String statusCode = jsonObject.optString("status", "");
            // Only status "200" parses the payload; any other status gives a result holding just
            // msg.
            if ("200".equals(statusCode)) {
                roadMatchResult.msg = jsonObject.optString("msg", "");
                // getJSONObject throws when "result" is missing. A missing tracepoints or
                // matchings array makes optJSONArray return null, so the length call throws. The
                // catch below turns each of these into a null result instead of a partial one.
                JSONObject result = jsonObject.getJSONObject("result");
                JSONArray traceArray = result.optJSONArray("tracepoints");
                int traceNum = traceArray.length();
                for (int i = 0; i < traceNum; i++) {
                    JSONObject traceObj = traceArray.optJSONObject(i);
                    // Null trace entries are skipped.
                    if (traceObj != null) {
                        RoadMatchResult.TracePoint trace = new RoadMatchResult.TracePoint();
                        trace.coordinates_index = traceObj.optInt("coordinates_index");
                        trace.matchings_index = traceObj.optInt("matchings_index");
                        trace.name = traceObj.optString("name");
                        JSONArray tmp = traceObj.optJSONArray("location");
                        trace.lat = tmp.getDouble(0);
                        trace.lon = tmp.getDouble(1);

                        roadMatchResult.tracePoints.add(trace);
                    }

                }

                JSONArray matchArray = result.optJSONArray("matchings");
                int matchNum = matchArray.length();
                for (int i = 0; i < matchNum; i++) {
                    JSONObject matchObj = matchArray.optJSONObject(i);
                    // A null matching entry throws on the next line and discards the whole result.
                    RoadMatchResult.Matching m = new RoadMatchResult.Matching();
                    m.confidence = matchObj.optDouble("confidence");
                    m.distance = matchObj.optDouble("distance");
                    m.duration = matchObj.optDouble("duration");
                    m.coordinates = new ArrayList<double[]>();
                    JSONArray coorArray = matchObj.optJSONArray("coordinates");
                    int size = coorArray.length();
                    for (int j = 0; j < size; j++) {
                        JSONArray coorObj = coorArray.optJSONArray(j);
                        // Each coordinate is stored as a two-element array in the order the
                        // service returns it.
                        double[] tmp = new double[]{coorObj.getDouble(0), coorObj.getDouble(1)};
                        m.coordinates.add(tmp);
                    }

                    roadMatchResult.matchings.add(m);
                }

            } else {
                roadMatchResult.msg = jsonObject.optString("msg", "");
            }

        } catch (Exception e) {
            LogUtils.d(TAG + "handleJsonString exception: " + e.getMessage());
            roadMatchResult = null;
        }
        return roadMatchResult;
    }

    private RoadMatchResult onResponseGot(Response<ResponseBody> response) {
        // Reached only for successful responses.
        String jsonStr = response.body().string();
        LogUtils.d(TAG + "onResponseGot " + jsonStr);
        return handleJsonString(jsonStr);
    }

    @Override
    public RoadMatchResult handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
        RoadMatchResult roadMatchResult = null;
        try {
            // Any read or parse failure returns null, so no IOException reaches the caller,
            // despite the method signature.
            String jsonStr = EntityUtils.toString(httpResponse.getEntity());
            LogUtils.d(TAG + "handleResponse String: " + jsonStr);
            roadMatchResult = handleJsonString(jsonStr);
        } catch (Exception e) {
            LogUtils.d(TAG + "handleResponse " + "exception: " + e.getMessage());
        }
        return roadMatchResult;
    }
}
