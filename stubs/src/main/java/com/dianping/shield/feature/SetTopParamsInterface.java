// Stand-in for the Shield feature interface: the sticky-top offset of a section.
package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.SetTopFunctionInterface;
import com.dianping.agentsdk.pagecontainer.SetTopParams;

public interface SetTopParamsInterface extends SetTopInterface {

    SetTopParams getSetTopParams(int section);

    default SetTopFunctionInterface getSetTopFunctionInterface() {
        return null;
    }
}
