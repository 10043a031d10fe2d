package com.dianping.dpposwed;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.LogisticsCenter;
import com.dianping.sharkpush.SharkPushService;

import de.greenrobot.event.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's hook into Robolectric (META-INF/services): before each test's application is created,
 * a fresh local server runs and the app's network layer is pointed at it, so the app's first
 * request, the start ad's prefetch in MerApplication.onCreate, reaches it too.
 */
public class HostHook implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        forgetPushCommands();
        try {
            AppHost.launch();
        } catch (Exception e) {
            throw new IllegalStateException("the local server did not start", e);
        }
    }

    /**
     * Robolectric keeps the app's statics from one test to the next, where a real start is a new
     * process: the push commands that the last test's application registered go, or, in debug
     * mode, the push client refuses the next application's registration of the same commands. The
     * chat kit registers its commands and its message kinds at its first init in a process, so it
     * inits anew, with none of the last test's kinds. The
     * app's event bus starts empty: the last test's screens that were left open don't hear this
     * test's events (an added account, which they would store in the linked accounts with their
     * own, older tokens).
     */
    private static void forgetPushCommands() {
        Object push = ReflectionHelpers.getStaticField(SharkPushService.class, "instance");
        if (push != null) {
            ((Map<?, ?>) ReflectionHelpers.getField(push, "registerCommandSessions")).clear();
        }
        ((AtomicBoolean) ReflectionHelpers.getStaticField(BellKit.class, "isInit")).set(false);
        ReflectionHelpers.setStaticField(BellKit.class, "instance", null);
        for (String models : new String[] {"viewHolderModels", "functionItemModels", "extraBellModels"}) {
            ((List<?>) ReflectionHelpers.getStaticField(LogisticsCenter.class, models)).clear();
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * The network layer's mock redirect acts only in debug mode, which the app turns off at start
     * outside the beta environment; the host keeps it on (robolectric.properties).
     */
    @Implements(NVGlobal.class)
    public static class DebugNetwork {

        @Implementation
        protected static boolean debug() {
            return true;
        }
    }
}
