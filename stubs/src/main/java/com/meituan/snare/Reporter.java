// Stand-in for the snare crash SDK's reporter hook: told of each crash the strategy lets through.
package com.meituan.snare;

public interface Reporter {
    void report(ReportData data);
}
