package editor.sticker.widget;

import android.content.Context;
import android.view.MotionEvent;

/** Reports how far the focus point (the mean of the fingers down) moves between touch events. */
public class MoveDetector {

    /** Callbacks do nothing unless overridden. */
    public abstract static class Listener {
        public boolean onMove(MoveDetector detector, float dx, float dy) {
            return false;
        }
    }

    private final Listener listener;
    private float focusX, focusY;

    public MoveDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the listener's answer for a move, and false for every other event.
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // A finger going up no longer counts towards the focus point.
        int skipped = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // When a finger goes up, the focus is the mean of the fingers that remain. With fingers at
        // (0, 0) and (100, 0), lifting the second leaves the focus at (0, 0), so the next move
        // does not jump 50 px.
        float sumX = 0, sumY = 0;
        int fingers = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipped) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                fingers++;
            }
        }
        if (fingers == 0) {
            return false;
        }
        float x = sumX / fingers, y = sumY / fingers;
        boolean handled = false;
        // Fingers going from (0, 0) and (100, 0) to (10, 20) and (110, 20) move the focus from
        // (50, 0) to (60, 20), reported as (10, 20).
        if (action == MotionEvent.ACTION_MOVE) {
            handled = listener.onMove(this, x - focusX, y - focusY);
        }
        // Pointer changes only set the new focus point, so adding a finger is not a move.
        focusX = x;
        focusY = y;
        return handled;
    }
}
