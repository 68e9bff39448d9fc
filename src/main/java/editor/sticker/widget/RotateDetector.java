package editor.sticker.widget;

import android.content.Context;
import android.view.MotionEvent;

/** Reports, in degrees, how the line between the first two fingers turns between touch events. */
public class RotateDetector {

    /** Callbacks do nothing unless overridden. */
    public abstract static class Listener {
        public boolean onRotate(RotateDetector detector, float degrees) {
            return false;
        }
    }

    private final Listener listener;
    private float lastAngle;
    private boolean tracking;

    public RotateDetector(Context context, Listener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // Any finger lifting ends tracking, so the next event records an angle instead of
        // reporting a jump.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return false;
        }
        // Only the first two pointers count; a third is ignored. atan2 gives angles from -180 to
        // 180.
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
        boolean handled = false;
        if (tracking && action == MotionEvent.ACTION_MOVE) {
            // A turn from 170 to -170 gives a raw -340, which becomes +20.
            float degrees = angle - lastAngle;
            // The shorter way round: a turn across +-180 degrees is a small one.
            if (degrees > 180) {
                degrees -= 360;
            } else if (degrees < -180) {
                degrees += 360;
            }
            handled = listener.onRotate(this, degrees);
        }
        // Stored even when nothing is reported, so each move reports only its own turn.
        lastAngle = angle;
        tracking = true;
        return handled;
    }
}
