// Stand-in for the chat kit's callbacks: "+" panel taps.
package com.dianping.parrot.kit.commons.callback;

import android.app.Activity;

import com.dianping.parrot.kit.commons.interfaces.IFunction;

import java.lang.ref.WeakReference;

/**
 * A tap on a function of the "+" panel, with the chat window it was made in.
 */
public interface IFunctionSelectedListener {
    void onFunctionSelected(IFunction functionItem, WeakReference<Activity> activity);
}
