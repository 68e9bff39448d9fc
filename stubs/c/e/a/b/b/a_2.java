// Stand-in for the photo-filter library's brightness filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.a_2.
package c.e.a.b.b;

import android.graphics.Bitmap;

/** Brightness: adds the given amount to each colour channel. */
public class a_2 implements c.e.a.b.a_2 {
    private final int brightness;

    public a_2(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | clamp(((p >> 16) & 0xff) + brightness) << 16
                    | clamp(((p >> 8) & 0xff) + brightness) << 8
                    | clamp((p & 0xff) + brightness);
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
