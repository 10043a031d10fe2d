// Stand-in for the XPBinder agent contract: a view that pushes its own values to a binding listener.
package com.dianping.xpbinderagent;

public interface IXpBinderShootListener {

    void addChangeValueListener(IEventChangeValue listener);

    void removeChangeValueListener(IEventChangeValue listener);
}
