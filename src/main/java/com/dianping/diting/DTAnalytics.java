package com.dianping.diting;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dianping.diting.accessibility.DTAccessibilityDelegate;
import com.dianping.diting.expose.ExposeManager;
import com.dianping.diting.page.PageStatistics;
import com.dianping.diting.util.ViewTagUtil;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;

public final class DTAnalytics {

    public static final int EVENT_VIEW = 1;
    public static final int EVENT_CLICK = 2;
    public static final int EVENT_EDIT = 3;
    public static final int EVENT_ORDER = 4;
    public static final int EVENT_PAY = 5;

    private DTAnalytics() {
    }

    /**
     * 上报PV事件
     *
     * @param context
     */
    public static void autoPV(@NonNull Context context) {
        PageStatistics.getInstance().autoPV(context);
    }

    /**
     * 上报PD事件
     *
     * @param context
     */
    public static void autoPD(@NonNull Context context) {
        PageStatistics.getInstance().autoPD(context);
    }

    /**
     * 设置当前页面的cid
     *
     * @param context
     * @param pageCid
     */
    public static void autoPageCid(@NonNull Context context, String pageCid) {
        PageStatistics.getInstance().setCid(context, pageCid);
    }

    /**
     * 设置页面的信息
     *
     * @param context
     * @param info
     */
    public static void setPageInfo(@NonNull Context context, DTUserInfo info) {
        PageStatistics.getInstance().setPageInfo(context, info);
    }

    /**
     * 设置页面是否自动上报
     *
     * @param context
     * @param isEnable
     */
    public static void setAutoModeEnable(@NonNull Context context, boolean isEnable) {
        PageStatistics.getInstance().setAutoModeEnable(context, isEnable);
    }

    /**
     * 上报PV事件
     *
     * @param page
     * @param pageCid
     * @param info
     */
    public static void forcePV(@NonNull Object page, @NonNull final String pageCid, DTUserInfo info) {
        PageStatistics.getInstance().forcePV(page, pageCid, info);
    }

    /**
     * 上报PD事件
     *
     * @param page
     * @param pageCidCorrection
     * @param info
     */
    public static void forcePD(@NonNull Object page, final String pageCidCorrection, DTUserInfo info) {
        PageStatistics.getInstance().forcePD(page, pageCidCorrection, info);
    }

    /**
     * 获取当前上下文环境的Cid
     *
     * @param context
     * @return
     */
    public static String getCid(Object context) {
        return Statistics.getPageName(AppUtil.generatePageInfoKey(context));
    }

    /**
     * 获取当前上下文环境的RefCid
     *
     * @param context
     * @return
     */
    public static String getRefCid(Object context) {
        return Statistics.getRefPageName(AppUtil.generatePageInfoKey(context));
    }

    /**
     * 获取当前上下文环境的RequestId
     *
     * @param context
     * @return
     */
    public static String getRequestid(Object context) {
        return Statistics.getRequestId(AppUtil.generatePageInfoKey(context));
    }

    /**
     * 获取当前上下文环境的RefRequestId
     *
     * @param context
     * @return
     */
    public static String getRefRequestid(Object context) {
        return Statistics.getRefRequestId(AppUtil.generatePageInfoKey(context));
    }

    /**
     * 采集状态事件，不包含Index字段
     *
     * @param page     数据所在的上下文环境
     * @param bid      状态事件的业务类型
     * @param userInfo 附带的业务信息
     * @param logType  事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}, {@link #EVENT_EDIT}, {@link #EVENT_ORDER}, {@link #EVENT_PAY}
     */
    public static void statisticsEvent(@NonNull Object page, @NonNull String bid, DTUserInfo userInfo, int logType) {
        statisticsEvent(page, bid, userInfo, Integer.MAX_VALUE, logType);
    }

    /**
     * 采集状态事件
     *
     * @param page     数据所在的上下文环境
     * @param bid      状态事件的业务类型
     * @param userInfo 附带的业务信息
     * @param index    数据在模块中的索引
     * @param logType  事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}, {@link #EVENT_EDIT}, {@link #EVENT_ORDER}, {@link #EVENT_PAY}
     */
    public static void statisticsEvent(@NonNull Object page, @NonNull String bid, DTUserInfo userInfo, int index, int logType) {
        statisticsEvent(page, bid, userInfo, index, "", logType);
    }

    /**
     * 采集状态事件
     *
     * @param page          数据所在的上下文环境
     * @param bid           状态事件的业务类型
     * @param userInfo      附带的业务信息
     * @param index         数据在模块中的索引，Integer.MAX_VALUE 表示不带索引
     * @param correctionCid 修正当前页面的cid
     * @param logType       事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}, {@link #EVENT_EDIT}, {@link #EVENT_ORDER}, {@link #EVENT_PAY}
     */
    public static void statisticsEvent(@NonNull Object page, @NonNull String bid, DTUserInfo userInfo, int index, String correctionCid, int logType) {
        String pageKey = AppUtil.generatePageInfoKey(page);
        HashMap<String, Object> val = null;
        String channel = null;
        if (userInfo != null) {
            val = new HashMap<>();
            userInfo.writeToMap(val);
            channel = userInfo.getChannel();
        }

        if (index != Integer.MAX_VALUE) {
            if (val == null) {
                val = new HashMap<>();
            }
            val.put(DTInfoKeys.SECTION_INDEX.toString(), String.valueOf(index));
        }

        Channel _channel;

        if (TextUtils.isEmpty(channel)) {
            _channel = Statistics.getChannel();
        } else {
            _channel = Statistics.getChannel(channel);
        }

        if (logType == EVENT_VIEW) {
            _channel.writeModelView(pageKey, bid, val, correctionCid);
        } else if (logType == EVENT_CLICK) {
            _channel.writeModelClick(pageKey, bid, val, correctionCid);
        } else if (logType == EVENT_EDIT) {
            _channel.writeModelEdit(pageKey, bid, val, correctionCid);
        } else if (logType == EVENT_ORDER) {
            _channel.writeBizOrder(pageKey, bid, val, correctionCid);
        } else if (logType == EVENT_PAY) {
            _channel.writeBizPay(pageKey, bid, val, correctionCid);
        } else {
            throw new IllegalArgumentException("Invalid event type");
        }
    }

    /**
     * 采集页面浏览事件
     *
     * @param activity 能够接受导航的页面
     */
    public static void createExposePage(@NonNull Activity activity) {
        ExposeManager.getInstance().createPage(activity);
    }

    /**
     * 取消页面的浏览采集事件
     *
     * @param activity 页面
     */
    public static void dropExposePage(@NonNull Activity activity) {
        ExposeManager.getInstance().dropPage(activity);
    }

    /**
     * 重置已经浏览过得数据
     *
     * @param activity 可控的页面
     */
    public static void resetExposeHistory(@NonNull Activity activity) {
        ExposeManager.getInstance().resetHistory(activity);
    }

    /**
     * 强行采集页面浏览事件
     *
     * @param activity 可控的页面
     */
    public static void forceExpose(@NonNull Activity activity) {
        ExposeManager.getInstance().expose(activity);
    }

    /**
     * 不带Index将module注册为状态事件View
     *
     * @param host        被注册的View
     * @param bid         状态事件的业务类型
     * @param typeInfo    这个状态事件所对应的业务信息
     * @param elementType 事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}
     */
    public static void registerModuleEvent(@NonNull View host, @NonNull String bid, DTUserInfo typeInfo, int elementType) {
        registerModuleEvent(host, bid, typeInfo, Integer.MAX_VALUE, elementType);
    }

    /**
     * 将module注册为状态事件View
     *
     * @param host      被注册的View
     * @param bid       状态事件的业务类型
     * @param typeInfo  这个状态事件所对应的业务信息
     * @param index     数据在模块中的索引，Integer.MAX_VALUE 表示不带索引
     * @param eventType 事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}
     */
    public static void registerModuleEvent(@NonNull View host, @NonNull String bid, DTUserInfo typeInfo, int index, int eventType) {
        registerModuleEvent(host, bid, typeInfo, index, null, eventType);
    }

    /**
     * 将module注册为状态事件View
     * <p>
     * 点击事件通过AccessibilityDelegate采集，曝光事件交给ExposeManager采集
     *
     * @param host      被注册的View
     * @param bid       状态事件的业务类型
     * @param typeInfo  这个状态事件所对应的业务信息
     * @param index     数据在模块中的索引，Integer.MAX_VALUE 表示不带索引
     * @param ref       当前View所处的页面，不为空时其页面key会被记录到View上
     * @param eventType 事件类型{@link #EVENT_VIEW}, {@link #EVENT_CLICK}
     */
    public static void registerModuleEvent(@NonNull View host, @NonNull String bid, DTUserInfo typeInfo, int index, Object ref, int eventType) {

        if (eventType == EVENT_CLICK) {
            host.setAccessibilityDelegate(new DTAccessibilityDelegate());
        } else if (eventType == EVENT_VIEW) {
            ExposeManager.getInstance().addView(host);
        } else {
            throw new IllegalArgumentException("Invalid event type");
        }

        if (typeInfo != null || index != Integer.MAX_VALUE) {

            DTUserInfo clone = new DTUserInfo();
            clone.update(typeInfo);

            if (index != Integer.MAX_VALUE) {
                clone.put(DTInfoKeys.SECTION_INDEX, String.valueOf(index));
            }

            ViewTagUtil.setViewUserInfo(host, clone);
        }

        if (ref != null) {
            ViewTagUtil.setViewPageKey(host, AppUtil.generatePageInfoKey(ref));
        }

        ViewTagUtil.setViewBid(host, bid, eventType);
    }
}
