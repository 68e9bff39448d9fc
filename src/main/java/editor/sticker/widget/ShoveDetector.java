package editor.sticker.widget;

import android.content.Context;
import android.view.MotionEvent;

/** Reports how far two fingers move up or down together between touch events. */
public class ShoveDetector {

    /** Callbacks do nothing unless overridden. */
    public abstract static class Listener {
        public boolean onShove(ShoveDetector detector, float dy) {
            return false;
        }
    }

    private final Listener listener;
    private float lastY0, lastY1;
    private boolean tracking;

    public ShoveDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Exactly two fingers are needed; a third finger ends tracking just as a lift does.
        if (event.getPointerCount() != 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return false;
        }
        float y0 = event.getY(0), y1 = event.getY(1);
        float dy0 = y0 - lastY0, dy1 = y1 - lastY1;
        boolean handled = false;
        // Only a shift of both fingers in the same direction is a shove.
        if (tracking && action == MotionEvent.ACTION_MOVE && dy0 * dy1 > 0) {
            // The mean shift: -20 and -20 report -20, while -20 and +20, or one finger standing
            // still, report nothing.
            handled = listener.onShove(this, (dy0 + dy1) / 2);
        }
        // Updated even when nothing is reported, so opposite moves are not saved up.
        lastY0 = y0;
        lastY1 = y1;
        tracking = true;
        return handled;
    }
}
