// Stand-in for the Shield framework's cell kinds.
package com.dianping.shield.entity;

public enum CellType {
    NORMAL, HEADER, FOOTER, LOADING, LOADING_MORE, EMPTY
}
