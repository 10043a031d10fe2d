/*
 * Submits slider behavior data with type 71 and maps the reply to one listener call, in the same
 * order as the captcha callback: next method id first, then response_code, then an empty response
 * code. BehaviorBuilder assembles the behavior string as JSON. It holds an env map (zone, client
 * point, timestamps, count and timeout) and a trajectory array built from point lists.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

public final class SliderVerifyCallback extends BaseCallback {

    private static final String TAG = SliderVerifyCallback.class.getSimpleName();

    private String behavior;
    private String action;

    public SliderVerifyCallback(FragmentActivity context, IFragmentSwitchListener listener, String value, String action) {
        super(context);
        mFragmentSwitchListener = listener;
        behavior = value;
        this.action = action;
    }

    @Override
    public void createCall(String requestCode) {
        HashMap<String, String> body = new HashMap<>();
        body.put("behavior", behavior);
        NetworkHelper.instance().requestForResponseCode(
                TAG
                , 71
                , action
                , requestCode
                , "0"
                , body
                , new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult response) {

                        if (response.data != null) {
                            // 优先看nextId
                            Object nextVerifyMethodId = response.data.get("nextVerifyMethodId");
                            if (nextVerifyMethodId != null) {
                                // A value that yields the fallback -2147483647 counts as no next
                                // id and falls through to response_code.
                                int nextId = Utils.parseInt(nextVerifyMethodId.toString(), -2147483647);
                                if (nextId != -2147483647) {
                                    mFragmentSwitchListener.onFragmentSwitch(requestCode, nextId, null);
                                    return;
                                }
                            }

                            // 没有nextId，再看response_code
                            Object responseCode = response.data.get("response_code");
                            if (responseCode != null) {
                                mFragmentSwitchListener.onYodaResponse(requestCode, responseCode.toString());
                                return;
                            }
                        }

                        // 以上都失败了
                        mFragmentSwitchListener.onYodaResponse(requestCode, "");
                    }

                    @Override
                    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                        mFragmentSwitchListener.onError(requestCode, error);
                    }
                }
        );
    }

    /**
     * Setters can run in any order. A second call for the same key replaces the earlier value in
     * env.
     */
    public static class BehaviorBuilder {

        private Map<String, Object> env = new HashMap<>();
        private Map<String, Object> behavior = new HashMap<>();
        /**
         * setPoint sizes this to the queue length and fills it from index 0 using counter. Empty
         * lists get no entry, so they leave null slots at the end.
         */
        private HashMap<String, Object>[] trajectory;
        private int counter = 0;

        public BehaviorBuilder setZone(float width, float height) {
            float[] zone = {width, height};
            env.put("zone", zone);
            return this;
        }

        public BehaviorBuilder setClient(float x, float y) {
            float[] client = {x, y};
            env.put("client", client);
            return this;
        }

        public BehaviorBuilder setTimestamp(long tStart, long tGo) {
            long[] Timestamp = {tStart, tGo};
            env.put("Timestamp", Timestamp);
            return this;
        }

        public BehaviorBuilder setCount(int count) {
            env.put("count", count);
            return this;
        }

        public BehaviorBuilder setTimeout(int timeout) {
            env.put("timeout", timeout);
            return this;
        }

        public BehaviorBuilder setPoint(Queue<List<float[]>> queue) {
            // A null or empty queue leaves trajectory unset.
            if (queue == null || queue.size() == 0) {
                return this;
            }

            trajectory = new HashMap[queue.size()];

            for (List<float[]> list : queue) {
                int size = list.size();

                if (size > 0) {
                    // Each element of the list must hold at least four floats, since four values
                    // per point are copied.
                    float[][] point = new float[size][4];

                    // 保留三位小数
                    for (int i = 0; i < size; i++) {
                        for (int j = 0; j < 4; j++) {
                            // Truncates toward zero to three decimals: 12.34567 becomes 12345.67,
                            // then 12345, then 12.345, and -1.2345 becomes -1.234.
                            point[i][j] = (int) (list.get(i)[j] * 1000) / 1000f;
                        }
                    }

                    // After the post-increment, counter is read again with -1, so both keys land
                    // in the same map. Each trajectory entry is marked with orientation h.
                    trajectory[counter] = new HashMap<>();
                    trajectory[counter++].put("point", point);
                    trajectory[counter - 1].put("orientation", "h");
                }
            }

            return this;
        }

        /**
         * Puts env and trajectory into the outer map and serializes it with org.json; calling it
         * again overwrites the same two keys.
         */
        public String build() {
            behavior.put("env", env);
            behavior.put("trajectory", trajectory);
            return new JSONObject(behavior).toString();
        }
    }
}
