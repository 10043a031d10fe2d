/*
 * Identifies an image's format by matching fixed leading byte signatures in order: JPEG, PNG, GIF,
 * BMP, then WebP by its RIFF container and chunk tag. The path overload reads at most HEADER_SIZE
 * bytes and hands them to the byte overload; anything unreadable or unmatched is UNKNOWN.
 */
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells an image's format from its first bytes.
 */
public class ImageTypeHelper {

    public enum ImageType {
        UNKNOWN,
        JPEG,
        PNG,
        /**
         * PNG with an alpha channel.
         */
        PNG_A,
        GIF,
        BMP,
        SIMPLE_WEBP,
        LOSSLESS_WEBP,
        EXTENDED_WEBP_WITH_ALPHA,
        EXTENDED_WEBP,
        ANIMATED_WEBP;

        public boolean hasAlpha() {
            // Only these two types report alpha; PNG, LOSSLESS_WEBP and ANIMATED_WEBP all answer
            // false.
            return this == PNG_A || this == EXTENDED_WEBP_WITH_ALPHA;
        }
    }

    /**
     * Covers the deepest index read, 25 for the PNG colour type.
     */
    private static final int HEADER_SIZE = 32;

    public static ImageType getType(String filePath) {
        if (filePath == null) {
            return ImageType.UNKNOWN;
        }
        byte[] header = new byte[HEADER_SIZE];
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            int read = 0;
            int n;
            // read may return fewer bytes than asked, so the loop goes on until 32 bytes are in or
            // a read returns -1 or 0.
            while (read < HEADER_SIZE && (n = in.read(header, read, HEADER_SIZE - read)) > 0) {
                read += n;
            }
            // Trimming makes the byte overload's length checks count only real bytes, e.g. a
            // 20-byte PNG skips the colour-type test and is reported as PNG.
            if (read < HEADER_SIZE) {
                byte[] shorter = new byte[read];
                System.arraycopy(header, 0, shorter, 0, read);
                header = shorter;
            }
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            return ImageType.UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return getType(header);
    }

    public static ImageType getType(byte[] data) {
        // b3 is read just below, so shorter data can match nothing.
        if (data == null || data.length < 4) {
            return ImageType.UNKNOWN;
        }
        int b0 = data[0] & 0xff, b1 = data[1] & 0xff, b2 = data[2] & 0xff, b3 = data[3] & 0xff;
        if (b0 == 0xff && b1 == 0xd8 && b2 == 0xff) {
            return ImageType.JPEG;
        }
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            // The colour type byte of the IHDR chunk: 4 and 6 carry alpha.
            if (data.length > 25) {
                int colorType = data[25] & 0xff;
                if (colorType == 4 || colorType == 6) {
                    return ImageType.PNG_A;
                }
            }
            return ImageType.PNG;
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F') {
            return ImageType.GIF;
        }
        // Two bytes are enough, so any data starting with BM is taken as BMP.
        if (b0 == 'B' && b1 == 'M') {
            return ImageType.BMP;
        }
        // Needs 16 bytes for byte 15, which picks the WebP variant.
        if (data.length >= 16 && b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P'
                && data[12] == 'V' && data[13] == 'P' && data[14] == '8') {
            if (data[15] == ' ') {
                return ImageType.SIMPLE_WEBP;
            }
            if (data[15] == 'L') {
                return ImageType.LOSSLESS_WEBP;
            }
            // An extended header shorter than 21 bytes falls through to UNKNOWN.
            if (data[15] == 'X' && data.length > 20) {
                int flags = data[20] & 0xff;
                // The animation bit is tested first, so a file with both bits set is
                // ANIMATED_WEBP.
                if ((flags & 0x02) != 0) {
                    return ImageType.ANIMATED_WEBP;
                }
                if ((flags & 0x10) != 0) {
                    return ImageType.EXTENDED_WEBP_WITH_ALPHA;
                }
                return ImageType.EXTENDED_WEBP;
            }
        }
        return ImageType.UNKNOWN;
    }
}
