package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.common.utils.ProcessUtils;

/**
 * Entry of the log pipeline. Logs go to KiteFly; a tag whose Horn "babel" config says direct is
 * sent at once, the others are cached and sent in batches. Logs of a process blacklisted by the
 * "uploader" config are not kept in the local pickup files.
 */
public class Babel {
    private static volatile BabelDeploer sDeploer;
    private static volatile Context sContext;

    private Babel() {
    }

    public static synchronized void init(Context context) {
        if (context == null || sDeploer != null) return;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        KiteFly.init(sContext);
        sDeploer = new BabelDeploer(sContext);
        BabelFlusher.flush();
    }

    public static void log(Log log) {
        if (log == null) return;
        BabelDeploer deploer = sDeploer;
        Context context = sContext;
        if (deploer == null || context == null) {
            // Not initialised yet: KiteFly keeps the log until it is.
            KiteFly.log(log);
            return;
        }
        if (log.status == 2 && !BabelFlusher.needPickup(ProcessUtils.getCurrentProcessName(context))) {
            return;
        }
        if (deploer.needDirect(log.tag)) {
            KiteFly.logDirect(log);
        } else {
            KiteFly.log(log);
        }
    }
}
