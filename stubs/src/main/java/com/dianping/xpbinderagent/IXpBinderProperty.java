// Stand-in for the XPBinder agent contract: a view that takes bound properties it names itself.
package com.dianping.xpbinderagent;

import java.util.Map;

public interface IXpBinderProperty {

    void setxpbProperty(Map<String, Object> properties);
}
