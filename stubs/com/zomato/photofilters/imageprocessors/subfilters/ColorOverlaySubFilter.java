// Stand-in for the ColorOverlaySubFilter of com.zomato:androidphotofilters, which no registry here
// serves. Own code, written from its use in ImageEditorActivity.setEffect.
package com.zomato.photofilters.imageprocessors.subfilters;

/** Colour overlay: raises each channel by depth times that channel's factor. */
public class ColorOverlaySubFilter extends PixelFilter {
    private final int addRed;
    private final int addGreen;
    private final int addBlue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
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
