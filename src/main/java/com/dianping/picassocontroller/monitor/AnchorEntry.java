/*
 * Records wall-clock timestamps for named stages in a concurrent map, adding "_prepare", "_start"
 * and "_end" suffixes to each stage name. A stage is measured by calling start, optionally
 * preceded by prepare, and then end or endAndReport, which compute elapsed times from the stored
 * marks. If setHook has been called, each finished stage is posted as a message to a handler and
 * delivered to the hook on that handler's thread. endAndReport also sends the cost to
 * CatMonitorService. All marks can be exported with toJSONObject.
 */
package com.dianping.picassocontroller.monitor;

import android.os.Handler;
import android.os.Message;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 记录各阶段耗时打点
 */
public class AnchorEntry {
    /**
     * Static, so ids from wrapUniqueId and wrapInvokeMethodProcess keep rising across all
     * instances in the process.
     */
    private static AtomicInteger sUniqueId = new AtomicInteger();

    /**
     * Maps suffixed stage names to milliseconds; a repeated mark for the same key overwrites the
     * earlier time.
     */
    private Map<String, Long> timeAnchors = new ConcurrentHashMap<>();

    public static final String ENTRY_POINT = "entry_point";
    public static final String INIT_ALL = "init_all";
    public static final String INIT_INJECT = "init_inject";
    public static final String INIT_MODULE_JS = "init_module_js";
    public static final String INIT_MAPPING = "init_mapping";
    public static final String INIT_MATRIX_JS = "init_matrix_js";

    public static final String VC_LOAD = "vc_load";
    public static final String VC_LAYOUT = "vc_layout";
    public static final String VC_LAYOUT_CHILD = "vc_layout_child";
    public static final String VC_JS_LAYOUT_CHILD = "vc_js_layout_child_";
    public static final String VC_PMODEL = "vc_pmodel";
    public static final String VC_COMPUTE = "vc_compute";

    public static final String CONTROLLER_CREATE = "controller_create";
    public static final String CONTROLLER_DESTROY = "controller_destroy";
    public static final String CONTROLLER_INVOKE_PREFIX = "controller_invoke";

    //上报数据时保留几项入参;0表示全不要，-1表示全部要
    public int numOfKeepingArguments = 2;
    public AnchorEntry() {
        markAnchor(ENTRY_POINT);
    }

    /**
     * this() runs first, so putAll then replaces the fresh entry_point with the copied one,
     * keeping the original start of the timeline.
     */
    public AnchorEntry(AnchorEntry other) {
        this();
        timeAnchors.putAll(other.timeAnchors);
    }

    private static class AnchorBean {
        String name;
        int cost;
        long prepare;
    }
    /**
     * Holds the entry only weakly, so a queued message does not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class SafeHandler extends Handler {
        final WeakReference<AnchorEntry> ref;

        SafeHandler(AnchorEntry t) {
            super();
            ref = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            AnchorEntry t = ref.get();
            if(t != null) {
                if (t.hook != null && msg.obj instanceof AnchorBean) {
                    t.hook.onAnchor(((AnchorBean) msg.obj).name, ((AnchorBean) msg.obj).cost, ((AnchorBean) msg.obj).prepare);
                }
            }
        }
    }
    private SafeHandler safeHandler;
    private AnchorHook hook;

    /**
     * The handler is created here with no looper argument, so it binds to the calling thread's
     * looper and onAnchor runs on that thread; it must be called before end for the hook to fire.
     */
    public void setHook(AnchorHook hook) {
        this.safeHandler = new SafeHandler(this);
        this.hook = hook;
    }

    private void markAnchor(String name) {
        long time = System.currentTimeMillis();
        timeAnchors.put(name, time);
    }

    /**需要放在end前执行*/
    public void prepare(String name) {
        markAnchor(name + "_prepare");
    }

    /**需要放在end前执行*/
    public void start(String name) {
        markAnchor(name + "_start");
    }

    /**
     * Worked example: prepare at 100, start at 130 and end at 200 give a prepare cost of 30 and a
     * total cost of 100 measured from prepare; without a prepare mark the cost is 200 - 130 = 70.
     */
    public void end(String name) {
        markAnchor(name + "_end");
        Long prepareTime = timeAnchors.get(name + "_prepare");
        Long startTime = timeAnchors.get(name + "_start");
        Long endTime = timeAnchors.get(name + "_end");
        long prepareCost = 0;
        int cost;
        if (prepareTime != null) {
            prepareCost = startTime - prepareTime;
            cost = (int) (endTime - prepareTime);
        } else {
            cost = (int) (endTime - startTime);
        }

        if (safeHandler != null) {
            AnchorBean anchorBean = new AnchorBean();
            anchorBean.name = name;
            anchorBean.cost = cost;
            anchorBean.prepare = prepareCost;

            Message.obtain(safeHandler, 0, anchorBean).sendToTarget();
        }

    }

    /**endAndReport 会上报到 cat*/
    public void endAndReport(String name, String cmdName, int code) {
        markAnchor(name + "_end");
        Long prepareTime = timeAnchors.get(name + "_prepare");
        Long startTime = timeAnchors.get(name + "_start");
        Long endTime = timeAnchors.get(name + "_end");
        long prepareCost = 0;
        int cost;
        if (prepareTime != null) {
            prepareCost = startTime - prepareTime;
            cost = (int) (endTime - prepareTime);
        } else {
            cost = (int) (endTime - startTime);
        }

        if (safeHandler != null) {
            AnchorBean anchorBean = new AnchorBean();
            anchorBean.name = name;
            anchorBean.cost = cost;
            anchorBean.prepare = prepareCost;

            Message.obtain(safeHandler, 0, anchorBean).sendToTarget();
        }

        // Unlike end, this reports the total cost under cmdName with the given code, whether or
        // not a hook is set.
        CatMonitorService.instance(PicassoEnvironment.globalContext).doMonitor(cmdName, cost, code);
    }

    public boolean hasEnd(String name) {
        return timeAnchors.get(name + "_end") != null;

    }


    public String wrapUniqueId(String name) {
        return name + "@" + sUniqueId.incrementAndGet();
    }

    public String wrapInvokeMethodProcess(String funcName, Object...args) {
        StringBuilder sb = new StringBuilder(CONTROLLER_INVOKE_PREFIX);
        sb.append(":").append(funcName);

        // With no arguments, or with numOfKeepingArguments set to 0, the args section is omitted
        // and only the id suffix is added.
        if (args != null && args.length > 0 && numOfKeepingArguments != 0) {
            sb.append(",").append("args: ");

            int numOfKeep;
            if (numOfKeepingArguments == -1) {
                numOfKeep = args.length;
            } else {
                numOfKeep = Math.min(args.length, numOfKeepingArguments);
            }

            for (int i = 0; i < numOfKeep; i++) {
                sb.append(args[i]).append(",");
            }
        }

        sb.append("@").append(sUniqueId.incrementAndGet());
        return sb.toString();
    }

    public JSONObject toJSONObject() {
        JSONBuilder builder = new JSONBuilder();
        for (String key: timeAnchors.keySet()) {
            builder.put(key, timeAnchors.get(key));
        }

        return builder.toJSONObject();
    }
}
