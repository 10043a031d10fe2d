// Stand-in for the Shield feature interface: listeners of cells entering and leaving a band of the list.
package com.dianping.shield.feature;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;

import java.util.ArrayList;

public interface HotZoneItemListener {

    ArrayList<CellInfo> targetCells();

    HotZoneYRange defineHotZone();

    void scrollReach(CellInfo cellInfo, ScrollDirection scrollDirection);

    void scrollOut(CellInfo cellInfo, ScrollDirection scrollDirection);
}
