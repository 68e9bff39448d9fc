// Stand-in for the photo-filter library's saturation filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.d.
package c.e.a.b.b;

import android.graphics.Bitmap;

/** Saturation: moves each channel away from the pixel's grey level by the given factor. */
public class d implements c.e.a.b.a_2 {
    private final float saturation;

    public d(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000)
                    | saturate(r, grey) << 16
                    | saturate(g, grey) << 8
                    | saturate(b, grey);
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }

    private int saturate(int channel, float grey) {
        return Math.max(0, Math.min(255, Math.round(grey + (channel - grey) * saturation)));
    }
}
