// Stand-in for the BrightnessSubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Brightness: adds the given amount to each colour channel. */
public class BrightnessSubFilter extends PixelFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    int colour(int p) {
        return clamp(((p >> 16) & 0xff) + brightness) << 16
                | clamp(((p >> 8) & 0xff) + brightness) << 8
                | clamp((p & 0xff) + brightness);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
