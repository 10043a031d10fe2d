/*
 * Every bar method gets the INavBar through navBar(), which yields null for hosts that are not a
 * PCSHostWrapper or have no bar. It then posts the change to the wrapper's UI thread. Tap
 * listeners read an index tag from the tapped view and report it with sendNext. openScheme and pop
 * act directly on the caller's thread.
 */
package com.dianping.picassocontroller.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.R;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.widget.INavBar;

import org.json.JSONObject;

/**
 * The page's navigation bar and page stack, for the script: title and items of the bar (a tap
 * on an item calls back with its index) and opening or closing pages.
 */
@PCSBModule(name = "navigator", stringify = true)
@Keep
public class NavigatorModule {

    @PCSBMethod(name = "setTitle")
    @Keep
    public void setTitle(final PCSHost host, final NavItemArgument argument, final PCSCallback callback) {
        final INavBar navBar = navBar(host);
        // This null check also covers hosts that are not wrappers, so the cast to PCSHostWrapper
        // below cannot fail.
        if (navBar == null) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The title gets a tap listener too, which reports index 0 unless the bar tags the
                // title view.
                navBar.setTitle(argument, clickListener(callback));
            }
        });
    }

    @PCSBMethod(name = "setLeftItems")
    @Keep
    public void setLeftItems(final PCSHost host, final NavItemArgument[] items, final PCSCallback callback) {
        final INavBar navBar = navBar(host);
        if (navBar == null) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // One listener is built for the whole array, so the only way to tell items apart
                // is each view's index tag.
                navBar.setLeftItems(items, clickListener(callback));
            }
        });
    }

    @PCSBMethod(name = "setRightItems")
    @Keep
    public void setRightItems(final PCSHost host, final NavItemArgument[] items, final PCSCallback callback) {
        final INavBar navBar = navBar(host);
        if (navBar == null) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navBar.setRightItems(items, clickListener(callback));
            }
        });
    }

    @PCSBMethod(name = "setHidden")
    @Keep
    public void setHidden(final PCSHost host, final HiddenArgument argument) {
        final INavBar navBar = navBar(host);
        if (navBar == null) {
            return;
        }
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                navBar.setHidden(argument.hidden);
            }
        });
    }

    @PCSBMethod(name = "openScheme")
    @Keep
    public void openScheme(PCSHost host, OpenArgument argument) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(argument.url)) {
            return;
        }
        // An implicit ACTION_VIEW intent lets the system choose the activity that handles the
        // url's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(argument.url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(host.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        host.getContext().startActivity(intent);
    }

    @PCSBMethod(name = "pop")
    @Keep
    public void pop(PCSHost host) {
        // Closing the page is left to the wrapper's finish(); plain hosts ignore pop.
        if (host instanceof PCSHostWrapper) {
            ((PCSHostWrapper) host).finish();
        }
    }

    private static INavBar navBar(PCSHost host) {
        // Returns null for hosts that are not wrappers, and also when the wrapper has no bar set.
        return host instanceof PCSHostWrapper ? ((PCSHostWrapper) host).getNavBar() : null;
    }

    private static View.OnClickListener clickListener(final PCSCallback callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                // This tag is the only link between a tapped view and its item index.
                Object index = v.getTag(R.id.id_picasso_index);
                try {
                    // A view with no Integer tag reports 0. For example, a view tagged 2 sends
                    // {"index":2}, and an untagged one sends {"index":0}.
                    data.put("index", index instanceof Integer ? (Integer) index : 0);
                } catch (Exception e) {
                    // An int is always accepted.
                }
                // Each tap sends a new data object.
                callback.sendNext(data);
            }
        };
    }

    @PCSModel
    @Keep
    public static class NavItemArgument {
        public String title;
        public String titleColor;
        public double titleSize;
        public String iconUrl;
        public double iconWidth;
        public double iconHeight;
    }

    @PCSModel
    @Keep
    public static class HiddenArgument {
        public boolean hidden;
    }

    @PCSModel
    @Keep
    public static class OpenArgument {
        public String url;
    }
}
