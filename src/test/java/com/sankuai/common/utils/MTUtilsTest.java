package com.sankuai.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Grouping of typed text (phone numbers, card numbers) by SegmentEditTextWatcher.
 */
public class MTUtilsTest {

    @Test
    public void groupsBySegments() {
        assertEquals("138 1234 5678", MTUtils.segmentation("13812345678", new int[]{3, 4, 4}, " "));
    }

    @Test
    public void dropsExistingSeparatorsFirst() {
        assertEquals("138 1234 5", MTUtils.segmentation("1381 2345", new int[]{3, 4, 4}, " "));
    }

    @Test
    public void restBeyondSegmentsIsOneGroup() {
        assertEquals("12-34-5678", MTUtils.segmentation("12345678", new int[]{2, 2}, "-"));
    }

    @Test
    public void shortTextHasNoTrailingSeparator() {
        assertEquals("13", MTUtils.segmentation("13", new int[]{3, 4, 4}, " "));
    }
}
