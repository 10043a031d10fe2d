// Stand-in for the XPBinder agent contract: receives values a view pushes into bindings, and state changes.
package com.dianping.xpbinderagent;

import java.util.Map;

public interface IEventChangeValue {

    void putValue(Map<String, Object> values);

    void fireState(Map<String, Object> params);
}
