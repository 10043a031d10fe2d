/*
 * Exposes a "timer" bridge module whose methods schedule one-shot or repeating callbacks and
 * cancel them, delegating to PCSHostWrapper.setTimer or clearTimer; hosts of any other PCSHost
 * type are ignored.
 */
package com.dianping.picassocontroller.module;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

@PCSBModule(name = "timer")
@Keep
public class TimerModule {
    /**
     * Schedules a single firing after timerArgument.time; the false flag marks it as
     * non-repeating, and the callback id is returned even when no timer was set.
     */
    @PCSBMethod(name = "setTimeout")
    @Keep
    public String setTimeout(PCSHost vc, TimerArgument timerArgument, PCSCallback callback) {
        if (vc instanceof PCSHostWrapper) {
            ((PCSHostWrapper) vc).setTimer(timerArgument.time, callback, false);
        }

        return callback.getCallbackId();
    }

    /**
     * Same as setTimeout, but passes true so the host repeats the callback.
     */
    @PCSBMethod(name = "setInterval")
    @Keep
    public String setInterval(PCSHost vc, TimerArgument timerArgument, PCSCallback callback) {
        if (vc instanceof PCSHostWrapper) {
            ((PCSHostWrapper) vc).setTimer(timerArgument.time, callback, true);
        }

        return callback.getCallbackId();
    }

    @PCSBMethod(name = "clearTimer")
    @Keep
    public void clearTimer(PCSHost vc, TimerArgument timerArgument, PCSCallback callback) {
        if (vc instanceof PCSHostWrapper) {
            ((PCSHostWrapper) vc).clearTimer(timerArgument.handleId);
        }
    }


    @PCSModel
    @Keep
    public static class TimerArgument {
        public long time;
        public String handleId;
    }
}
