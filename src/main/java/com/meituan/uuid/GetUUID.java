package com.meituan.uuid;

import android.content.Context;
import android.text.TextUtils;

/**
 * The device's uuid: the one stored by UUIDHelper, or a new one made and stored on first use.
 */
public class GetUUID {
    private static final GetUUID INSTANCE = new GetUUID();
    private volatile String mUUID;

    public static GetUUID getInstance() {
        return INSTANCE;
    }

    public String getUUID(Context context) {
        if (!TextUtils.isEmpty(mUUID) || context == null) return mUUID;
        synchronized (this) {
            if (TextUtils.isEmpty(mUUID)) {
                String uuid = UUIDHelper.getUUIDFromLocal(context);
                if (!UUIDHelper.checkUUIDValid(uuid)) {
                    uuid = UUIDHelper.registerFromServer(context);
                }
                mUUID = uuid;
            }
            return mUUID;
        }
    }
}
