// Part of the photo-filter stand-in (not served by any registry here): the pixel loop that its
// colour filters share. Own code; the editor never names this class.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** A filter that maps each pixel's colour on its own and keeps the pixel's alpha. */
abstract class PixelFilter implements SubFilter {
    @Override
    public Bitmap process(Bitmap bitmap) {
        // Returns a copy; the library edits the given bitmap in place.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | colour(pixels[i]);
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }

    /** The filtered red, green and blue of the given pixel, as 0xRRGGBB. */
    abstract int colour(int pixel);
}
