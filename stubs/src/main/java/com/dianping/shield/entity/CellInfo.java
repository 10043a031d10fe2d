// Stand-in for the Shield framework's cell address: section and row of an agent's cell of a type.
package com.dianping.shield.entity;

public class CellInfo {

    public int section;
    public int row;
    public CellType cellType = CellType.NORMAL;

    public CellInfo() {
    }

    public CellInfo(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public CellInfo(int section, int row, CellType cellType) {
        this(section, row);
        this.cellType = cellType;
    }
}
