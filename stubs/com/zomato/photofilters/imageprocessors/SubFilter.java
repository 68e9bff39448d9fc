// Stand-in for the filter type of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** One photo filter: returns the given picture with the filter applied. */
public interface SubFilter {
    Bitmap process(Bitmap bitmap);
}
