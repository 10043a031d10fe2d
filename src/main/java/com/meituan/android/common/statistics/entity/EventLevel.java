/*
 * Ranks event levels from IMMEDIATE at 0 to ALL at 4; toString prints that number, and equals(int)
 * compares a raw number against it.
 */
package com.meituan.android.common.statistics.entity;

/**
 * Possible values for event level
 */
public enum EventLevel {
    IMMEDIATE(0), URGENT(1), HIGH(2), NORMAL(3), ALL(4);

    private int level;

    EventLevel(int level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return String.valueOf(this.level);
    }

    public boolean equals(int level) {
        return level == this.level;
    }

    public int getValue() {
        return this.level;
    }
}
