// Stand-in for the XPBinder agent contract: a view that hands its inner view to view bindings.
package com.dianping.xpbinderagent;

import android.view.View;

import java.lang.ref.WeakReference;

public interface IXpBinderViewFactory {

    WeakReference<View> getXpbInnerView();
}
