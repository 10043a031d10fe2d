package com.dianping.diting.page;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.diting.DTUserInfo;

/**
 * Page view (PV) and page disappear (PD) events, automatic or forced, scoped by the page info key
 * of the given context.
 */
public abstract class PageStatistics {

    private static volatile PageStatistics mInstance;

    /**
     * Creates the PageStatisticsImpl lazily on first use. Later calls return the same instance.
     */
    public static PageStatistics getInstance() {
        if (mInstance == null) {
            synchronized (PageStatistics.class) {
                if (mInstance == null) {
                    mInstance = new PageStatisticsImpl();
                }
            }
        }
        return mInstance;
    }

    public abstract void autoPV(@NonNull Context context);

    public abstract void autoPD(@NonNull Context context);

    public abstract void setCid(@NonNull Context content, String tag);

    public abstract void setPageInfo(@NonNull Context context, DTUserInfo userInfo);

    public abstract void setAutoModeEnable(@NonNull Context context, boolean enable);

    public abstract void forcePV(@NonNull Object refContext, @NonNull String cid, DTUserInfo userInfo);

    public abstract void forcePD(@NonNull Object refContext, String cid, DTUserInfo userInfo);
}
