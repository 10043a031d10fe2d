// Stand-in for the Shield feature interface: exposure of single rows.
package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

public interface CellExposedInterface {

    int maxExposeCount(int section, int row);

    long exposeDuration(int section, int row);

    long stayDuration(int section, int row);

    ExposeScope getExposeScope(int section, int row);

    void onExposed(int section, int row, int exposeCount);
}
