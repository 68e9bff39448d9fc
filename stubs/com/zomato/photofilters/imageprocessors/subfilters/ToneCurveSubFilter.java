// Stand-in for the ToneCurveSubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.geometry.Point;

/**
 * Tone curves: a smooth curve (natural cubic spline) through the given points, in ascending
 * input order, maps each level. The rgb curve applies to all three channels, then each channel's
 * own curve; a null curve leaves its channels as they are.
 */
public class ToneCurveSubFilter extends PixelFilter {
    private final int[] rgb;
    private final int[] red;
    private final int[] green;
    private final int[] blue;

    public ToneCurveSubFilter(Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        this.rgb = table(rgb);
        this.red = table(red);
        this.green = table(green);
        this.blue = table(blue);
    }

    @Override
    int colour(int p) {
        return red[rgb[(p >> 16) & 0xff]] << 16
                | green[rgb[(p >> 8) & 0xff]] << 8
                | blue[rgb[p & 0xff]];
    }

    private static int[] table(Point[] points) {
        int[] table = new int[256];
        float[] m = points == null ? null : secondDerivatives(points);
        for (int level = 0; level < 256; level++) {
            table[level] = points == null ? level
                    : Math.max(0, Math.min(255, Math.round(spline(points, m, level))));
        }
        return table;
    }

    /** Second derivatives of the natural spline at each point, zero at both ends. */
    private static float[] secondDerivatives(Point[] p) {
        int n = p.length;
        float[] m = new float[n];
        float[] diagonal = new float[n];
        float[] rhs = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float h0 = p[i].x - p[i - 1].x, h1 = p[i + 1].x - p[i].x;
            diagonal[i] = 2 * (h0 + h1);
            rhs[i] = 6 * ((p[i + 1].y - p[i].y) / h1 - (p[i].y - p[i - 1].y) / h0);
            if (i > 1) {
                float factor = h0 / diagonal[i - 1];
                diagonal[i] -= factor * h0;
                rhs[i] -= factor * rhs[i - 1];
            }
        }
        for (int i = n - 2; i >= 1; i--) {
            m[i] = (rhs[i] - (p[i + 1].x - p[i].x) * m[i + 1]) / diagonal[i];
        }
        return m;
    }

    private static float spline(Point[] p, float[] m, float v) {
        if (v <= p[0].x) {
            return p[0].y;
        }
        for (int k = 0; k < p.length - 1; k++) {
            if (v <= p[k + 1].x) {
                float h = p[k + 1].x - p[k].x, left = p[k + 1].x - v, right = v - p[k].x;
                return m[k] * left * left * left / (6 * h) + m[k + 1] * right * right * right / (6 * h)
                        + (p[k].y / h - m[k] * h / 6) * left + (p[k + 1].y / h - m[k + 1] * h / 6) * right;
            }
        }
        return p[p.length - 1].y;
    }
}
