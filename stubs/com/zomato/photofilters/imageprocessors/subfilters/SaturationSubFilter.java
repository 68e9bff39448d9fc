// Stand-in for the SaturationSubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Saturation: moves each channel away from the pixel's grey level by the given factor. */
public class SaturationSubFilter extends PixelFilter {
    private final float saturation;

    public SaturationSubFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    int colour(int p) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        float grey = 0.299f * r + 0.587f * g + 0.114f * b;
        return saturate(r, grey) << 16
                | saturate(g, grey) << 8
                | saturate(b, grey);
    }

    private int saturate(int channel, float grey) {
        return Math.max(0, Math.min(255, Math.round(grey + (channel - grey) * saturation)));
    }
}
