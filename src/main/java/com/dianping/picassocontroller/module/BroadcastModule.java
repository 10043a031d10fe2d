/*
 * Each bridge method takes a BroadcastArgument decoded from the script. Subscribing and
 * unsubscribing are handed to the PCSHostWrapper, and for any other host they do nothing.
 * Publishing goes straight through LocalBroadcastManager for any host.
 */
package com.dianping.picassocontroller.module;

import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

/**
 * Broadcasts for the script: subscribe to an action (channel 0 local, 1 system, else both), stop,
 * and publish an action with its info text to local receivers.
 */
@PCSBModule(name = "broadcast", stringify = true)
@Keep
public class BroadcastModule {

    @PCSBMethod(name = "subscribe")
    @Keep
    public String subscribe(PCSHost host, BroadcastArgument argument, PCSCallback callback) {
        if (host instanceof PCSHostWrapper) {
            ((PCSHostWrapper) host).subscribe(argument.action, callback, argument.channel);
        }
        // The callback id is returned even when the host is not a wrapper and no subscription was
        // made.
        return callback.getCallbackId();
    }

    @PCSBMethod(name = "unSubscribe")
    @Keep
    public void unSubscribe(PCSHost host, BroadcastArgument argument) {
        if (host instanceof PCSHostWrapper) {
            ((PCSHostWrapper) host).unSubscribe(argument.action, argument.handleId);
        }
    }

    @PCSBMethod(name = "publish")
    @Keep
    public void publish(PCSHost host, BroadcastArgument argument) {
        // The action string becomes the intent action, so local receivers registered for that
        // action receive it.
        Intent intent = new Intent(argument.action);
        // The info text is attached unchanged under the "info" extra, and is null when the script
        // left it out.
        intent.putExtra("info", argument.info);
        // Only receivers inside this app's process get the intent, whatever channel a subscriber
        // used.
        LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(intent);
    }

    @PCSModel
    @Keep
    public static class BroadcastArgument {
        public String action;
        public String info;
        public String handleId;
        public int channel;
    }
}
