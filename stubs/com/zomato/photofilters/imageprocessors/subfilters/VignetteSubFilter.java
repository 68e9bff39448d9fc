// Stand-in for the VignetteSubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Vignette: darkens the picture towards its edges, by up to alpha (0..255) in the corners. */
public class VignetteSubFilter implements SubFilter {
    private final int alpha;

    /**
     * The context is ignored here; the library uses it to load its vignette image.
     */
    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth(), height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        float centerX = width / 2f, centerY = height / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f - centerX) / centerX, dy = (y + 0.5f - centerY) / centerY;
                float keep = 1 - alpha / 255f * Math.min(1f, (dx * dx + dy * dy) / 2);
                int p = pixels[y * width + x];
                pixels[y * width + x] = (p & 0xff000000)
                        | Math.round(((p >> 16) & 0xff) * keep) << 16
                        | Math.round(((p >> 8) & 0xff) * keep) << 8
                        | Math.round((p & 0xff) * keep);
            }
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
