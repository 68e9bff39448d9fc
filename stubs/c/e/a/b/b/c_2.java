// Stand-in for the photo-filter library's contrast filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.c_2.
package c.e.a.b.b;

/** Contrast: stretches each channel away from mid grey (128) by the given factor. */
public class c_2 extends PixelFilter {
    private final float contrast;

    public c_2(float contrast) {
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
