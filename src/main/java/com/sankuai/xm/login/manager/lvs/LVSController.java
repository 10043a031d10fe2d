/*
 * Fetches the login server list over HTTP with 5000 ms connect and read timeouts, and turns each
 * valid JSON entry into a PAddr whose IPv4 address is packed by ipToInt. A blank host, a non-OK
 * reply or a non-zero rescode gives an empty list, and an exception is logged and ends the parse.
 */
package com.sankuai.xm.login.manager.lvs;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.setting.SettingFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the LVS service ({http host}/dxlvs/open/v1/lgservers) for the login servers of the app.
 * The answer is JSON {"rescode":0,"data":[{"ip":"a.b.c.d","port":n},...]}; any failure gives an
 * empty list, so the caller falls back to the configured addresses.
 */
public class LVSController {

    private static final String URL_LGSERVERS = "/dxlvs/open/v1/lgservers";
    private static final int TIMEOUT = 5000;

    private final Context mContext;

    public LVSController(Context context) {
        mContext = context;
    }

    public List<PAddr> getAddress() {
        List<PAddr> result = new ArrayList<>();
        String host = SettingFactory.getSetting().getHttpHost(false);
        if (TextUtils.isEmpty(host)) {
            return result;
        }
        HttpRequest request = null;
        try {
            // The app id goes in the appid query parameter.
            request = HttpRequest.get(host + URL_LGSERVERS + "?appid=" + AccountManager.getInstance().getAppId())
                    .connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            if (!request.ok()) {
                return result;
            }
            JSONObject json = new JSONObject(request.body());
            // A missing rescode reads as -1 and is treated like an error.
            if (json.optInt("rescode", -1) != 0) {
                return result;
            }
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                int ip = ipToInt(item.optString("ip"));
                int port = item.optInt("port", 0);
                if (ip != 0 && port > 0) {
                    result.add(new PAddr(ip, (short) port));
                }
            }
        } catch (Exception e) {
            LoginLog.w("LVSController::getAddress => " + e);
        } finally {
            // The connection is closed on every path, early returns included.
            if (request != null) {
                request.disconnect();
            }
        }
        return result;
    }

    /**
     * "a.b.c.d" as the int the addresses carry (a in the low byte, as Address.intToIp reads it); 0
     * when it is no IPv4 address.
     */
    static int ipToInt(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return 0;
        }
        // split drops trailing empty parts, so a trailing dot leaves three parts and gives 0.
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int value = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int b = Integer.parseInt(parts[i]);
                if (b < 0 || b > 255) {
                    return 0;
                }
                // Part i goes into byte i; e.g. parts 1, 2, 3, 4 give 1 + 2*256 + 3*65536 +
                // 4*16777216 = 67305985. A last part above 127 sets the sign bit, so the result is
                // negative but still nonzero and accepted.
                value |= b << (8 * i);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
