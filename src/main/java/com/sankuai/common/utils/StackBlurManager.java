/*
 * Blurs a copy of the wrapped bitmap with a stack blur: a horizontal pass writes per-channel
 * arrays, then a vertical pass over those arrays writes the result back into the pixel array. Each
 * pass slides a window of 2 * radius + 1 pixels along a line and keeps running sums in a ring
 * buffer, so the cost per pixel does not grow with the radius.
 */
package com.sankuai.common.utils;

import android.graphics.Bitmap;

/**
 * Stack blur (Mario Klingemann's algorithm) of a bitmap, in Java.
 */
public class StackBlurManager {
    /**
     * Source bitmap; it is only read.
     */
    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /**
     * A new blurred bitmap; the source is left unchanged. A radius below 1 gives a copy.
     */
    public Bitmap process(int radius) {
        // Copied as mutable ARGB_8888 so getPixels and setPixels act on 32-bit pixels and the
        // source stays untouched.
        Bitmap bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    static void blur(int[] pix, int w, int h, int radius) {
        // div is the window width; with radius 2 it is 5.
        int wm = w - 1, hm = h - 1, wh = w * h, div = radius + radius + 1;
        int[] r = new int[wh], g = new int[wh], b = new int[wh], a = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        int divsum = (div + 1) >> 1;
        // divsum equals the sum of the triangular weights, (radius + 1) squared; with radius 2 the
        // weights are 1,2,3,2,1, so divsum is 9.
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        // Lookup table replacing division: dv[i] is i / divsum. With radius 2 the largest weighted
        // sum is 255 * 9 = 2295, below the table size of 2304.
        for (int i = 0; i < 256 * divsum; i++) dv[i] = i / divsum;
        // Ring buffer of the window's channel values; each entry holds red, green, blue and alpha.
        int[][] stack = new int[div][4];
        int r1 = radius + 1;
        int yi = 0, yw = 0;
        for (int y = 0; y < h; y++) {
            int rsum = 0, gsum = 0, bsum = 0, asum = 0, rin = 0, gin = 0, bin = 0, ain = 0, rout = 0, gout = 0, bout = 0, aout = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices past either end of the row are clamped to its first or last pixel, so
                // edges repeat.
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p >> 16) & 0xff; sir[1] = (p >> 8) & 0xff; sir[2] = p & 0xff; sir[3] = (p >>> 24);
                // Weight falls linearly from radius + 1 at the centre to 1 at the window's ends.
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs; gsum += sir[1] * rbs; bsum += sir[2] * rbs; asum += sir[3] * rbs;
                // rin sums the right half, which will gain weight as the window moves; rout sums
                // the centre and left half, which will lose it.
                if (i > 0) { rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3]; }
                else { rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3]; }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                // Weighted sum mapped to a channel average through dv.
                r[yi] = dv[rsum]; g[yi] = dv[gsum]; b[yi] = dv[bsum]; a[yi] = dv[asum];
                rsum -= rout; gsum -= gout; bsum -= bout; asum -= aout;
                // Oldest ring entry, the window's left end; it is overwritten with the pixel
                // entering on the right.
                int[] sir = stack[(stackpointer - radius + div) % div];
                rout -= sir[0]; gout -= sir[1]; bout -= sir[2]; aout -= sir[3];
                // Right-edge indices are computed during the first row only and reused; with w 10
                // and radius 2, x 8 gives min(11, 9) = 9.
                if (y == 0) vmin[x] = Math.min(x + radius + 1, wm);
                int p = pix[yw + vmin[x]];
                sir[0] = (p >> 16) & 0xff; sir[1] = (p >> 8) & 0xff; sir[2] = p & 0xff; sir[3] = (p >>> 24);
                rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                rsum += rin; gsum += gin; bsum += bin; asum += ain;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                rin -= sir[0]; gin -= sir[1]; bin -= sir[2]; ain -= sir[3];
                yi++;
            }
            yw += w;
        }
        // Vertical pass: reads the channel arrays of the horizontal pass and writes packed ARGB
        // back into pix.
        for (int x = 0; x < w; x++) {
            int rsum = 0, gsum = 0, bsum = 0, asum = 0, rin = 0, gin = 0, bin = 0, ain = 0, rout = 0, gout = 0, bout = 0, aout = 0;
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi]; sir[1] = g[yi]; sir[2] = b[yi]; sir[3] = a[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs; gsum += g[yi] * rbs; bsum += b[yi] * rbs; asum += a[yi] * rbs;
                if (i > 0) { rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3]; }
                else { rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3]; }
                // Stops advancing at the last row, so images shorter than the window repeat their
                // bottom row.
                if (i < hm) yp += w;
            }
            yi = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // Packs alpha, red, green and blue averages back into one ARGB int.
                pix[yi] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= rout; gsum -= gout; bsum -= bout; asum -= aout;
                int[] sir = stack[(stackpointer - radius + div) % div];
                rout -= sir[0]; gout -= sir[1]; bout -= sir[2]; aout -= sir[3];
                // vmin is reused here as row offsets (row index times w), computed during the
                // first column.
                if (x == 0) vmin[y] = Math.min(y + r1, hm) * w;
                int p = x + vmin[y];
                sir[0] = r[p]; sir[1] = g[p]; sir[2] = b[p]; sir[3] = a[p];
                rin += sir[0]; gin += sir[1]; bin += sir[2]; ain += sir[3];
                rsum += rin; gsum += gin; bsum += bin; asum += ain;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                rout += sir[0]; gout += sir[1]; bout += sir[2]; aout += sir[3];
                rin -= sir[0]; gin -= sir[1]; bin -= sir[2]; ain -= sir[3];
                yi += w;
            }
        }
    }
}
