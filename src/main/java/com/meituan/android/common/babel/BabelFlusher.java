/*
 * Listens to the "uploader" remote config, keeps its "pick" settings in a static entity, and
 * passes the whole payload to KiteFly.flush. needPickup reads that entity to decide whether a
 * given process should pick up data. flush must be called first, because until an update parses
 * successfully the entity keeps its initial defaults.
 */
package com.meituan.android.common.babel;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.utils.Logw;

import org.json.JSONArray;
import org.json.JSONObject;

class BabelFlusher {

    /**
     * Replaced as a whole on each successful update, never edited in place.
     */
    private static BabelPickupEntity pickupEntity = new BabelPickupEntity();

    static void flush() {
        Horn.register("uploader", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                Logw.d("FLY_DEBUG", "enable:" + b);
                Logw.d("FLY_DEBUG", "result:" + s);
                if (b && !TextUtils.isEmpty(s)) {
                    // Filled in fully before the swap below, so needPickup never sees a
                    // half-parsed blacklist.
                    BabelPickupEntity epickupEntity = new BabelPickupEntity();
                    try {
                        JSONObject hornobj = new JSONObject(s);
                        // If "pick" or its "blacklist" array is missing, the calls below throw.
                        // The old entity is then kept and KiteFly.flush is skipped.
                        JSONObject pick = hornobj.optJSONObject("pick");

                        epickupEntity.toggle = pick.optBoolean("toggle");
                        JSONArray blacklistArray = pick.getJSONArray("blacklist");
                        epickupEntity.blacklist.clear();
                        for (int i = 0; i < blacklistArray.length(); i++) {

                            epickupEntity.blacklist.add(blacklistArray.getString(i));
                        }

                        pickupEntity = epickupEntity;
                        // Runs only after the payload parsed without error.
                        KiteFly.flush(s);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A process gets pickup only if it is not blacklisted and the toggle is on. If the entity is
     * null or an error occurs, the answer is true.
     */
    static boolean needPickup(String process) {
        try {
            if (pickupEntity != null) {
                return !pickupEntity.blacklist.contains(process) && pickupEntity.toggle;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

}
