// Stand-in for the photo-filter library's colour-overlay filter (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.b.b_2.
package c.e.a.b.b;

/** Colour overlay: raises each channel by depth times that channel's factor. */
public class b_2 extends PixelFilter {
    private final int addRed;
    private final int addGreen;
    private final int addBlue;

    public b_2(int depth, float red, float green, float blue) {
        this.addRed = (int) (depth * red);
        this.addGreen = (int) (depth * green);
        this.addBlue = (int) (depth * blue);
    }

    @Override
    int colour(int p) {
        return Math.min(255, ((p >> 16) & 0xff) + addRed) << 16
                | Math.min(255, ((p >> 8) & 0xff) + addGreen) << 8
                | Math.min(255, (p & 0xff) + addBlue);
    }
}
