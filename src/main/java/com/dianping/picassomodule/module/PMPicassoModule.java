/*
 * Forwards script painting and event calls to the host wrapper that owns the matching layout. Each
 * method checks the host's concrete wrapper type, then posts the wrapper's painting or sendEvent
 * call to the UI thread with the raw JSON argument. A call whose host does not match the method's
 * expected type is dropped silently, with no callback and no error.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMContainerHostWrapper;
import com.dianping.picassomodule.utils.PMFragmentHostWrapper;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.utils.PMScrollTabHostWrapper;
import com.dianping.picassomodule.utils.PMTabHostWrapper;

import org.json.JSONObject;

@PCSBModule(name = "modulePainting", stringify = true)
public class PMPicassoModule {

    @PCSBMethod
    public void painting(final PCSHost host, final JSONObject argument, PCSCallback callback) {
        // painting accepts any PMHostWrapper, while the other painting methods below accept only
        // their own narrower wrapper types.
        if (host instanceof PMHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMHostWrapper) host).painting(argument);
                }
            });
        }
    }

    @PCSBMethod
    public void paintingTab(final PCSHost host, final JSONObject argument, PCSCallback callback) {
        // paintingTab serves both tab wrapper kinds. The plain tab wrapper is checked first, so a
        // host that matched both kinds would be painted as PMTabHostWrapper.
        if (host instanceof PMTabHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMTabHostWrapper) host).painting(argument);
                }
            });
        } else if (host instanceof PMScrollTabHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMScrollTabHostWrapper) host).painting(argument);
                }
            });
        }
    }

    @PCSBMethod
    public void paintingContainer(final PCSHost host, final JSONObject argument, PCSCallback callback) {
        // Only PMContainerHostWrapper hosts are painted here.
        if (host instanceof PMContainerHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMContainerHostWrapper) host).painting(argument);
                }
            });
        }
    }

    @PCSBMethod
    public void paintingModulesVC(final PCSHost host, final JSONObject argument, PCSCallback callback) {
        // Only PMFragmentHostWrapper hosts are painted here.
        if (host instanceof PMFragmentHostWrapper) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMFragmentHostWrapper) host).painting(argument);
                }
            });
        }
    }

    @PCSBMethod
    public void sendEvent(final PCSHost host, final JSONObject argument, PCSCallback callback) {
        // The type check is against PicassoModuleHostInterface, but posting casts the host to
        // PCSHostWrapper, so the host must be both.
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoModuleHostInterface) host).sendEvent(argument);
                }
            });
        }
    }

}
