/*
 * Overrides the push environment hooks with app-specific values: the debug flag, device
 * identifiers, and the notification title, default URL, icons and colour. The banner views read
 * their defaults through Push.environment when a message leaves out a field.
 */
package com.dianping.push;

import android.content.Context;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.Environment;
import com.dianping.base.push.pushservice.PushEnvironment;
import com.dianping.util.DeviceUtils;
import com.dianping.util.network.NetworkUtils;

public class DPPushEnvironment extends PushEnvironment {

	private Context mContext;

	public DPPushEnvironment(Context context) {
		mContext = context;
	}

	@Override
	public boolean isDebug() {
		return Environment.isDebug();
	}

	@Override
	public String getDeviceId() {
		// The device id comes from the IMEI helper and the MAC from the network utilities, so
		// these return whatever those helpers return.
		return DeviceUtils.imei();
	}

	@Override
	public String getMac() {
		return NetworkUtils.mac();
	}

	@Override
	public String getNotificationTitle() {
		return "点评管家";
	}

	@Override
	public String getNotificationUrl() {
		// The default jump target, used when a message has no url.
		return "dpmer://home";
	}

	@Override
	public int getNotificationIcon() {
		// The same drawable serves as the normal, small and white icon.
		return R.drawable.icon_dialog;
	}

    @Override
    public int getNotificationSmallIcon() {
        return R.drawable.icon_dialog;
    }

    @Override
    public int getNotificationWhiteIcon() {
        return R.drawable.icon_dialog;
    }

    @Override
    public int getNotificationIconBgColor() {
        // Returns a colour resource id, not a resolved colour value, so callers must resolve it.
        return R.color.light_red;
    }
}
