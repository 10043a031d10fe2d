/*
 * Lets a host resolve "binder_customer"-prefixed view tags through its own lookup.
 */
package com.dianping.ppbind;

import android.view.View;

public interface IFinderInterceptor {

    View findByParam(String inTag, Object... externParams);
}
