/*
 * Lets the host's context replace each view that the binding view finder resolves.
 */
package com.dianping.ppbind;

import android.view.View;

public interface IWrapperViewInterceptor {

    View interceptorView(View in);
}
