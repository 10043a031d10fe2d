// Stand-in for the Shield feature interface: exposure of section headers and footers.
package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;

public interface ExtraCellExposedInterface {

    int maxExtraExposeCount(int section, CellType cellType);

    long extraCellExposeDuration(int section, CellType cellType);

    long extraCellStayDuration(int section, CellType cellType);

    ExposeScope getExtraCellExposeScope(int section, CellType cellType);

    void onExtraCellExposed(int section, CellType cellType, int exposeCount);
}
