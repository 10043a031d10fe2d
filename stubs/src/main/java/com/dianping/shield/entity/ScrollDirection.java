// Stand-in for the Shield framework's scroll directions and page moves.
package com.dianping.shield.entity;

public enum ScrollDirection {
    UP, DOWN, PAGE_AHEAD, PAGE_BACK, PAGE_RESUME
}
