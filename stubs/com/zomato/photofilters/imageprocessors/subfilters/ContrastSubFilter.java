// Stand-in for the ContrastSubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Contrast: stretches each channel away from mid grey (128) by the given factor. */
public class ContrastSubFilter extends PixelFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    int colour(int p) {
        return stretch((p >> 16) & 0xff) << 16
                | stretch((p >> 8) & 0xff) << 8
                | stretch(p & 0xff);
    }

    private int stretch(int channel) {
        return Math.max(0, Math.min(255, Math.round((channel - 128) * contrast + 128)));
    }
}
