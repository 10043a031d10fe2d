package com.sankuai.common.utils;

/**
 * Text helpers.
 */
public class MTUtils {

    /**
     * Groups the text by the segment lengths, joined with the separator; separators already in the
     * text are dropped first. Characters beyond the segments are appended as one last group.
     * Example: ("13812345678", {3, 4, 4}, " ") gives "138 1234 5678".
     */
    public static String segmentation(String text, int[] segments, String separator) {
        if (text == null || segments == null || segments.length == 0 || separator == null || separator.isEmpty()) {
            return text;
        }
        String raw = text.replace(separator, "");
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (int length : segments) {
            if (pos >= raw.length()) break;
            int end = Math.min(raw.length(), pos + length);
            if (sb.length() > 0) sb.append(separator);
            sb.append(raw, pos, end);
            pos = end;
        }
        if (pos < raw.length()) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(raw.substring(pos));
        }
        return sb.toString();
    }
}
