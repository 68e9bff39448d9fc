// Stand-in for the photo-filter library's colour-overlay filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.b_2.
package c.e.a.b.b;

import android.graphics.Bitmap;

/** Colour overlay: raises each channel by depth times that channel's factor. */
public class b_2 implements c.e.a.b.a_2 {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public b_2(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap a(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        int addRed = (int) (depth * red);
        int addGreen = (int) (depth * green);
        int addBlue = (int) (depth * blue);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000)
                    | Math.min(255, ((p >> 16) & 0xff) + addRed) << 16
                    | Math.min(255, ((p >> 8) & 0xff) + addGreen) << 8
                    | Math.min(255, (p & 0xff) + addBlue);
        }
        out.setPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        return out;
    }
}
