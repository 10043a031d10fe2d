package com.dianping.picassocontroller.module;

import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

import org.json.JSONObject;

/**
 * The controller's own view for the script: lay out and paint again, send a message to the
 * native side that shows it, close a child controller.
 */
@PCSBModule(name = "vc", stringify = true)
@Keep
public class VCModule {

    @PCSBMethod(name = "needLayout")
    @Keep
    public void needLayout(PCSHost host) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).layout();
        }
    }

    @PCSBMethod(name = "sendMsg")
    @Keep
    public void sendMsg(PCSHost host, JSONObject msg) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).receiveMsg(msg);
        }
    }

    @PCSBMethod(name = "dismissChildVC")
    @Keep
    public void dismissChildVC(PCSHost host, JSONObject argument) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).dismissChildVC(argument.optInt("vcId"));
        }
    }
}
