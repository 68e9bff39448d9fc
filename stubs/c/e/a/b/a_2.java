// Stand-in for the photo-filter library's filter type (not served by any registry here).
// Own code, written from ImageEditorActivity.setEffect, which names it c.e.a.b.a_2.
package c.e.a.b;

import android.graphics.Bitmap;

/** One photo filter: returns the given picture with the filter applied. */
public interface a_2 {
    Bitmap a(Bitmap bitmap);
}
