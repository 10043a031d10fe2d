/*
 * Models a filter applied over a span of time in milliseconds, holding the span's ends, the
 * GPUImageFilter subclass to use and a colour. A static helper reorders a list by start time in
 * place. The instance methods compare two spans: containment that requires the outer span to be
 * longer, equality of both ends, and whether one end of this span lies strictly inside another
 * span. Nothing checks that startMs is not greater than endMs.
 */
package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.GPUImageFilter;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 区间滤镜模型
 */
public class SectionFilterData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int startMs;
    public int endMs;
    /**
     * Holds the filter type rather than an instance.
     */
    public Class<? extends GPUImageFilter> filterClass;
    public int color;

    public SectionFilterData(int startMs, int endMs, Class<? extends GPUImageFilter> filterClass) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.filterClass = filterClass;
    }

    /**
     * 给滤镜列表排序
     */
    public static void sortSectionFilterDataList(List<SectionFilterData> sectionFilterDatas) {
        // Selection sort: each pass finds the smallest startMs, removes it and appends it to a
        // temporary list. Because the comparison is strict, ties keep their original order; for
        // example, starts [500, 0, 500] come out as 0, then the first 500, then the second. An
        // empty list skips the loop and stays empty.
        List<SectionFilterData> sectionFilterDataList = new LinkedList<>();
        while (sectionFilterDatas.size() > 0) {
            int index = 0;
            SectionFilterData filterData;
            SectionFilterData minList = sectionFilterDatas.get(0);
            for (int i = 1; i < sectionFilterDatas.size(); i++) {
                filterData = sectionFilterDatas.get(i);
                if (filterData.startMs < minList.startMs) {
                    minList = filterData;
                    index = i;
                }
            }
            sectionFilterDatas.remove(index);
            sectionFilterDataList.add(minList);
        }
        // Copies the result back into the caller's list, so the sort happens in place; that list
        // must support remove, clear and addAll.
        sectionFilterDatas.clear();
        sectionFilterDatas.addAll(sectionFilterDataList);
        sectionFilterDataList.clear();
    }

    /**
     * 是否包含
     */
    public boolean isContain(SectionFilterData sectionFilterData) {
        // 包含
        if (this.startMs < sectionFilterData.startMs && this.endMs > sectionFilterData.endMs) {
            return true;
        } else if (this.startMs == sectionFilterData.startMs && this.endMs > sectionFilterData.endMs) {
            return true;
        } else if (this.startMs < sectionFilterData.startMs && this.endMs == sectionFilterData.endMs) {
            return true;
        } else {
            // Equal spans return false here; [0,1000] contains [0,500] and [200,1000], but not
            // another [0,1000].
            return false;
        }
    }

    /**
     * 是否包含于
     */
    public boolean isContainedBy(SectionFilterData sectionFilterData) {
        // 被包含
        if (this.startMs > sectionFilterData.startMs && this.endMs < sectionFilterData.endMs) {
            return true;
        } else if (this.startMs == sectionFilterData.startMs && this.endMs < sectionFilterData.endMs) {
            return true;
        } else if (this.startMs > sectionFilterData.startMs && this.endMs == sectionFilterData.endMs) {
            return true;
        } else {
            // Mirror of isContain: [0,500] is contained by [0,1000], while [0,1000] against
            // [0,1000] returns false.
            return false;
        }
    }

    /**
     * 是否相等
     */
    public boolean isEqual(SectionFilterData sectionFilterData) {
        // 相等
        if (this.startMs == sectionFilterData.startMs && this.endMs == sectionFilterData.endMs) {
            return true;
        }
        return false;
    }

    /**
     * 判断这个SectionFilterData的起点是否落在sectionFilterData区间内
     */
    public boolean isLeftWrappedBy(SectionFilterData sectionFilterData) {
        // Both bounds are exclusive, so a start equal to the other span's start or end returns
        // false; for example, a start of 500 against [0,500] is false.
        if (this.startMs > sectionFilterData.startMs && this.startMs < sectionFilterData.endMs) {
            return true;
        }
        return false;
    }

    /**
     * 判断这个SectionFilterData的终点是否落在sectionFilterData区间内
     */
    public boolean isRightWrappedBy(SectionFilterData sectionFilterData) {
        // Also exclusive: [200,1000] against [0,1000] is false because the ends are equal.
        if ( this.endMs < sectionFilterData.endMs && this.endMs > sectionFilterData.startMs  ) {
            return true;
        }
        return false;
    }

    /**
     * Leaves both times at zero and filterClass null.
     */
    public SectionFilterData(){}
}
