// Stand-in for the photo-filter library's brightness filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.a_2.
package c.e.a.b.b;

/** Brightness: adds the given amount to each colour channel. */
public class a_2 extends PixelFilter {
    private final int brightness;

    public a_2(int brightness) {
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
