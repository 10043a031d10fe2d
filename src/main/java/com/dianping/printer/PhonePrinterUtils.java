/*
 * Writes ESC/POS commands to a PrintOutputStream, each public method sending one complete command
 * or text block. Small commands go through write, which packs int arguments into bytes. Text is
 * wrapped in alignment and size commands, and a picture is encoded as one raster command in a
 * memory buffer before a single write. No printer state is tracked, so the alignment set by one
 * call stays in effect for the next call.
 */
package com.dianping.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * ESC/POS commands of the receipt printer: reset, aligned text in normal or double size (GBK),
 * raster pictures, paper feed and cut. A failed write throws to the caller.
 */
public class PhonePrinterUtils {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private PhonePrinterUtils() {
    }

    private static void write(PrintOutputStream out, int... values) throws IOException {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value keeps only its low 8 bits.
            bytes[i] = (byte) values[i];
        }
        writeBytes(out, bytes);
    }

    private static void writeBytes(PrintOutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
    }

    public static void initPrinter(PrintOutputStream out) throws IOException {
        write(out, ESC, '@');
    }

    /**
     * alignment: 0 left, 1 middle, 2 right.
     */
    private static void align(PrintOutputStream out, int alignment) throws IOException {
        // Out-of-range values are clamped, so -1 becomes left and 5 becomes right.
        write(out, ESC, 'a', (byte) Math.max(0, Math.min(2, alignment)));
    }

    public static void printNormalText(PrintOutputStream out, String text, int alignment) throws IOException {
        printText(out, text, alignment, (byte) 0x00);
    }

    /**
     * Double width and height.
     */
    public static void printBigText(PrintOutputStream out, String text, int alignment) throws IOException {
        printText(out, text, alignment, (byte) 0x11);
    }

    private static void printText(PrintOutputStream out, String text, int alignment, byte size) throws IOException {
        align(out, alignment);
        write(out, GS, '!', size);
        try {
            // The text is encoded as GBK; if that charset is missing, the platform default
            // encoding is used instead.
            writeBytes(out, checkPrintText(text).getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            writeBytes(out, checkPrintText(text).getBytes());
        }
        // Resets the character size so that later text prints at normal size.
        write(out, GS, '!', (byte) 0x00);
    }

    /**
     * The picture as a raster image (GS v 0), dark pixels printed.
     */
    public static void printBitmap(PrintOutputStream out, Bitmap bmp, int alignment) throws IOException {
        if (bmp == null) {
            return;
        }
        align(out, alignment);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Eight pixels per byte, rounded up: a width of 100 gives 13 bytes, and the last 4 bits of
        // each line are padding.
        int bytesPerLine = (width + 7) / 8;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(GS);
        data.write('v');
        data.write('0');
        data.write(0);
        // The width in bytes and the height in dots are each sent low byte first.
        data.write(bytesPerLine & 0xFF);
        data.write((bytesPerLine >> 8) & 0xFF);
        data.write(height & 0xFF);
        data.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < bytesPerLine; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width) {
                        int pixel = bmp.getPixel(x, y);
                        // A weighted grey: pixel (200, 100, 50) gives (6000 + 5900 + 550) / 100 =
                        // 124, below 128, so it prints if its alpha is over 127.
                        int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                        if (Color.alpha(pixel) > 127 && gray < 128) {
                            // The leftmost pixel of each group goes in the highest bit.
                            b |= 0x80 >> bit;
                        }
                    }
                }
                data.write(b);
            }
        }
        writeBytes(out, data.toByteArray());
    }

    public static void feedPaper(PrintOutputStream out, int lines) throws IOException {
        // The line count is clamped to 0 to 255, because the command takes a single byte.
        write(out, ESC, 'd', (byte) Math.max(0, Math.min(255, lines)));
    }

    public static void cutPaper(PrintOutputStream out) throws IOException {
        write(out, GS, 'V', (byte) 1);
    }

    /**
     * size times the character, e.g. a dashed line.
     */
    public static String getPlaceHolderBySize(int size, char c) {
        StringBuilder builder = new StringBuilder();
        // A size of zero or less gives an empty string.
        for (int i = 0; i < size; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * The text to print: "" for null.
     */
    public static String checkPrintText(String text) {
        return text == null ? "" : text;
    }

    /**
     * Whether the character takes half the width of a Chinese character (an ASCII character).
     */
    public static boolean isLetter(char c) {
        // Every char below 0x80 counts, including control characters.
        return c < 0x80;
    }
}
