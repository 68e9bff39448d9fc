// Stand-in for the photo-filter library's tone-curve point (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.a.a_2.
package c.e.a.a;

/** A point of a tone curve: input level x maps to output level y, both 0..255. */
public class a_2 {
    public final float x;
    public final float y;

    public a_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
