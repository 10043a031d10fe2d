// Stand-in for the XPBinder agent contract: a view whose scroll offsets drive bindings.
package com.dianping.xpbinderagent;

public interface IXpBinderScrollFactory {

    int getXPBinderScrollX();

    int getXPBinderScrollY();
}
