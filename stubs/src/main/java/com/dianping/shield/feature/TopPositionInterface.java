// Stand-in for the Shield feature interface: cells that hover at the top while scrolled past.
package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;

public interface TopPositionInterface {

    enum AutoStartTop {
        SELF, ALWAYS
    }

    enum AutoStopTop {
        NONE, MODULE, SECTION, CELL
    }

    interface OnTopStateChangeListener {
        void onTopStageChanged(CellType cellType, int section, int row, TopLinearLayoutManager.TopState state);
    }

    class TopPositionInfo {
        public AutoStartTop startTop = AutoStartTop.SELF;
        public AutoStopTop stopTop = AutoStopTop.NONE;
        public int zPosition;
        public int offset;
        public OnTopStateChangeListener onTopStateChangeListener;
    }

    TopPositionInfo getTopPositionInfo(CellType cellType, int section, int row);
}
